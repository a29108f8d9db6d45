/*
 * Holds the numeric vocabulary of the crypto engine: status codes, SGD_ algorithm identifiers,
 * packed ALG_ bit-field identifiers, flag masks, key-type codes, and packet and buffer sizes. The
 * ALG_ identifiers are built by OR-ing shifted fields, so a composite can be split again with the
 * MASK_ constants, as in (alg & MASK_ALG_HASH) == ALG_HASH_SM3. In that layout a category nibble
 * sits in bits 28-31, a MAC kind in bits 11-13, a hash in bits 7-10, a cipher in bits 3-6 and a
 * block mode in the lowest bits. Most entries are final compile-time constants, while the status
 * codes and a few sizes are plain mutable statics set during class initialisation.
 */
package net.pellenix.javakgc.base.sm9.engine;

public class XCipherConstant {
    /**
     * Not final, so any code may reassign it; its starting value of -1 matches
     * DEFAULT_KGC_SERVICE_KEY below.
     */
    public static int KEYINDEX = -1;

    /**
     * SDR_ status codes are mutable statics rather than compile-time constants, so they cannot
     * serve as switch case labels; SDR_OK is 0 whereas GM_SUCCESS below is 1, so a result must be
     * checked against the family of the call that produced it.
     */
    public static int SDR_OK = 0;
    public static int SDR_SKOPERR = 12;
    public static int GM_CALC_FAILED = 80;

    public static int SDR_PROTECTION = 37;// 导出的私钥被保护
    public static int SDR_INARGERR = 29;// 输入参数错误
    public static int SDR_PKOPERR = 11;

    /**
     * Hash identifiers use one bit each in the low byte, from SM3 0x01 up to MD5 0x80; the cipher
     * identifiers below reuse the same low-byte values as modes but add an algorithm bit at 0x100
     * or above, so the whole values stay distinct.
     */
    public static final int SGD_SM3 = 0x00000001;
    public static final int SGD_SHA1 = 0x00000002;
    public static final int SGD_SHA256 = 0x00000004;
    public static final int SGD_SHA512 = 0x00000008;
    public static final int SGD_SHA384 = 0x00000010;
    public static final int SGD_SHA224 = 0x00000020;
    public static final int SGD_MD5 = 0x00000080;

    /**
     * The low byte is the mode (0x01 ECB, 0x02 CBC, 0x04 CFB, 0x08 OFB, 0x10 MAC, 0x20 CTR) and
     * 0x100 selects SM1; the 3DES and AES groups follow the same layout with 0x800 and 0x400.
     */
    public static final int SGD_SM1_ECB = 0x00000101;
    public static final int SGD_SM1_CBC = 0x00000102;
    public static final int SGD_SM1_CFB = 0x00000104;
    public static final int SGD_SM1_OFB = 0x00000108;
    public static final int SGD_SM1_MAC = 0x00000110;
    public static final int SGD_SM1_CTR = 0x00000120;

    public static final int SGD_3DES_ECB = 0x00000801;
    public static final int SGD_3DES_CBC = 0x00000802;
    public static final int SGD_3DES_CFB = 0x00000804;
    public static final int SGD_3DES_OFB = 0x00000808;
    public static final int SGD_3DES_MAC = 0x00000810;
    public static final int SGD_3DES_CTR = 0x00000820;

    public static final int SGD_AES_ECB = 0x00000401;
    public static final int SGD_AES_CBC = 0x00000402;
    public static final int SGD_AES_CFB = 0x00000404;
    public static final int SGD_AES_OFB = 0x00000408;
    public static final int SGD_AES_MAC = 0x00000410;
    public static final int SGD_AES_CTR = 0x00000420;

    public static final int SGD_RSA = 0x00010000;
    public static final int SGD_SM2_1 = 0x00020200;
    public static final int SGD_SM2_2 = 0x00020400;
    public static final int SGD_SM2_3 = 0x00020800;
    public static final int SGD_SM9_3 = 0x00110400;
    public static final int SGD_ECDSA = 0x00021000;
    public static final int SGD_SMS4_ECB = 0x00000401;
    public static final int SGD_SMS4_CBC = 0x00000402;
    public static final int SGD_SMS4_CFB = 0x00000404;
    public static final int SGD_SMS4_OFB = 0x00000408;
    public static final int SGD_SMS4_MAC = 0x00000410;
    public static final int SGD_SM9_8 = 0x00040800;

    public static final int MSGFORMAT_SEC_WITH_PADDING = 4;

    /**
     * * 缺省设置 * * * *
     */
    public static final int ECPUCMP = 4; // Point Representation Id
    public static final int ECPLSBC = 2; // Curve Least Significant Bit Count
    public static final int ECPXY = 8;
    /**
     * Sum 4 + 2 + 8 = 14; because the three parts are distinct single bits, the sum equals their
     * bitwise OR.
     */
    public static final int ECPOPRM = ECPUCMP + ECPLSBC + ECPXY; // Point Representation Id

    /**
     * Separate bits 0x80 and 0x40, so both can be requested together as 0xC0.
     */
    public static final int NOKMAC = 0x80; // No K_MAC generation
    public static final int NOHASH = 0x40;

    /**
     * Bit flags 1, 2 and 4 that combine by OR, e.g. output plus sign gives 3.
     */
    public static final int USER_KEY_OUTPUT = 0x00000001;
    public static final int USER_KEY_SIGN = 0x00000002;
    public static final int USER_KEY_STORE_ID = 0x00000004;

    /**
     * Plain codes 1 to 4, not bits, so each value names exactly one key type.
     */
    public static final int SM9_KEY_TYPE_SIGN_MASTER_PUBKEY = 1;// 签名主公钥
    public static final int SM9_KEY_TYPE_ENC_MASTER_PUBKEY = 2;// 加密主公钥
    public static final int SM9_KEY_TYPE_SIGN_ID = 3;// 签名私钥
    public static final int SM9_KEY_TYPE_ENC_ID = 4;// 加密私钥

    /**
     * 32767 is Short.MAX_VALUE, the largest signed 16-bit value, so the -1 default below stays
     * apart from every index from 0 up to this limit.
     */
    public static final int MAX_KEY_INDEX_LIMIT = 32767;// 有效密钥索引值取值范围最大值
    public static final int DEFAULT_KGC_SERVICE_KEY = -1;// KGC服务节点初始密钥索引号

    /**
     * These codes run upward from 0x01; the earlier SDR_PKOPERR 11, SDR_SKOPERR 12, SDR_INARGERR
     * 29 and SDR_PROTECTION 37 fill gaps in this run, so a new code must avoid those values too.
     */
    public static int SDR_UNKNOWERR = 0x00000001; // 未知错误
    public static int SDR_NOTSUPPORT = 0x0000002; // 不支持的接口调用
    public static int SDR_COMMFAIL = 0x00000003; // 与设备通信失败
    public static int SDR_HARDFAIL = 0x00000004; // 运算模块无响应
    public static int SDR_OPENDEVICE = 0x000005; // 打开设备失败
    public static int SDR_OPENSESSION = 0x00000006; // 创建会话失败
    public static int SDR_PARDENY = 0x00000007; // 无私钥使用权限
    public static int SDR_KEYNOTEXIST = 0x00000008; // 不存在的密钥调用
    public static int SDR_ALGNOTSUPPORT = 0x00000009; // 不支持的算法调用
    public static int SDR_ALGMODNOTSUPPORT = 0x0000000A; // 不支持的算法模式调用
    public static int SDR_SIGNERR = 0x0000000D; // 外部签名错误
    public static int SDR_VERIFYERR = 0x0000000E; // 外部验证签名错误
    public static int SDR_SYMOPERR = 0x0000000F; // 加解密错误
    public static int SDR_STEPERR = 0x00000010; // 多步运算采用非法步骤（如不是先DigestUpdate()再DigestFinal()就可检测）
    public static int SDR_FILESIZEERR = 0x00000011; // 文件长度超出限制
    public static int SDR_FILENOEXIST = 0x00000012; // 指定的文件不存在
    public static int SDR_FILEOFSERR = 0x00000013; // 文件起始位置错误
    public static int SDR_KEYTYPEERR = 0x00000014; // 密钥类型错误
    public static int SDR_KEYERR = 0x00000015; // 密钥错误
    public static int SDR_ENCDATAERR = 0x00000016; // ECC解密验证错误
    public static int SDR_RANDERR = 0x00000017; // 随机数生成错误
    public static int SDR_PRKRERR = 0x00000018; // 私钥使用权限获取失败
    public static int SDR_MACERR = 0x00000019; // MAC运算失败
    public static int SDR_FILEEXISTS = 0x0000001A; // 指定文件已存在
    public static int SDR_FILEWERR = 0x0000001B; // 文件写入失败
    public static int SDR_NOBUFFER = 0x0000001C; // 存储空间不足
    public static int SDR_OUTARGERR = 0x0000001E; // 输出参数错误
    public static int SDR_DATASIZEERR = 0x00000020; // 输入数据大小错误
    public static int SDR_FILEOPERR = 0x00000021; // 文件操作失败
    public static int SDR_MEMERR = 0x00000022; // 分配内存失败
    public static int SDR_PARAMERR = 0x00000023; // 参数错误
    public static int SDR_COMBLOCKED = 0x00000024; // 与密码机链接的通道被锁定。密钥源连接密码机，如果并发超限，应该返回该错误。

    public static int SDR_HARDACCESS = 0x00000026; // 受保护区域硬件访问失败

    public static int SDR_TMPRBLOCKED = 0x00000027; // 密码机资源被锁定。KMS两个不同的密钥源连接密码机的一个临时节点并发超限后，
                                                    // 第一个返回上一个错误，第二个应该返回该错误。

    public static int GM_DECRYPTFAILED = -55; // 解密失败

    /**
     * GM_SUCCESS is 1, the same number as SDR_UNKNOWERR, and GM_DECRYPTFAILED is negative, so GM_
     * and SDR_ results cannot be judged by one comparison.
     */
    public static int GM_SUCCESS = 0x00000001;// 成功

    /**
     * Boxed Integer rather than int; 1111 lies outside the default Integer cache of -128 to 127,
     * so == against another Integer can compare references and give false; compare with equals or
     * unbox first.
     */
    public static final Integer port = 1111;

    /* bit0: 0/1: binary data/file path/filetype */

    public static final int ENV_OP_DATA_FILE = 0x00000001;
    /**
     * Data-kind flags occupy bits 0-4 (0x01 to 0x10) and may be combined by OR.
     */
    public static final int ENV_OP_DATA_EML = 0x00000002;
    // 文件名
    public static final int ENV_OP_DATA_FILENAME = 0x00000004;
    // Zero Copy Data
    public static final int ENV_OP_DATA_ZDM = 0x00000008;
    // long
    public static final int ENV_OP_DATA_LONG = 0x00000010;

    /* bit8 */
    public static final int ENV_OP_SYN = 0x00000100;
    /**
     * SYN is bit 8 (0x100) and ASYN bit 9 (0x200), outside the data-kind bits, so a mode and a
     * data kind share one word, e.g. FILE | ASYN = 0x201.
     */
    public static final int ENV_OP_ASYN = 0x00000200; // asyn or sync

    /* common */
    // Big Memory
    public static final int ENV_OP_DATA_BIGMEM = 0x00000010;
    public static final int ENV_OP_RETN_MEM = 0x00000020;
    /**
     * 1 << 30 is 0x40000000; ALG_THRESHOLD_SM2 and ALG_THRESHOLD_SM9_PCS below set this bit and
     * add bit 20 or bit 21.
     */
    public static final int ALG_THRESHOLD = 1 << 30;
    public static final int THRESHOLD_ALG_SM2 = 1 << 20;
    // bit10(1<<10) return after operation
    public static final int AFTER_ENV_OP_RETURN = 0x00000400;
    public static final int AFTER_ENV_OP_SMTP = 0x00000800;

    /* data type */
    public static final int PKCS7_ENVELOPED_DATA = 3;
    public static final int PKCS7_DATA = 1;

    /**
     * 8 * 1024 = 8192 bytes.
     */
    public static final int MAX_MSG_SIZE = 8 * 1024;
    public static final int RESERVED_MSG_HEAD_LEN = 0x100;
    // [szMsgID, uiCheckSum, uiPktType, uiSubType, uiMsgLen]
    public static final int PROTECTED_MSG_HEADER_LEN = 20;
    public static final int PROTECTED_MSG_HEADER_FIXED_DATA_LEN = 16;
    public static final int CRYPTO_ENGINE_SESSION_ID_LENGTH = 8;

    /**
     * 4 * 1024 = 4096 bytes for both SM2 and SM9 plaintext.
     */
    public static final int SM2_MAX_PLAIN_LEN = 4 * 1024;
    public static final int SM9_MAX_PLAIN_LEN = 4 * 1024;

    /**
     * 0x78 covers bits 3-6 and holds cipher codes such as 10 << 3 = 0x50 for SM4; 0x780 covers
     * bits 7-10 and holds hash codes such as 0x7 << 7 = 0x380 for SM3; neither mask reaches the
     * block-mode bits 0-2.
     */
    public static final int MASK_ALG_CIPHER = 0x00000078;
    public static final int MASK_ALG_HASH = 0x00000780;

    /**
     * Each hash code is a 4-bit value shifted left by 7 and so lands inside MASK_ALG_HASH;
     * SHA3_512 is 0xD << 7 = 0x680, and 0x680 & 0x780 gives 0x680 back.
     */
    public static final int ALG_HASH_SM3 = (0x7 << 7);
    public static final int ALG_HASH_SHA1 = (0x1 << 7);
    public static final int ALG_HASH_SHA224 = (0x2 << 7);
    public static final int ALG_HASH_SHA256 = (0x3 << 7);
    public static final int ALG_HASH_SHA384 = (0x4 << 7);
    public static final int ALG_HASH_SHA512 = (0x5 << 7);
    public static final int ALG_HASH_MD5 = (0x6 << 7);
    public static final int ALG_HASH_SHA3_256 = (0x9 << 7);
    public static final int ALG_HASH_SHA3_384 = (0xB << 7);
    public static final int ALG_HASH_SHA3_512 = (0xD << 7);

    /**
     * Block modes sit below the cipher field (ECB 3 here, CBC 1 and CTR 2 further down), so
     * ALG_CIPHER_SM4 | ECB = 0x53, and masking with MASK_ALG_CIPHER returns 0x50 without the mode.
     */
    public static final int ALG_CIPHER_BLOCK_ECB = 3;
    public static final int ALG_CIPHER_SCB2 = 5 << 3;
    public static final int ALG_CIPHER_3DES = 1 << 3;
    public static final int ALG_CIPHER_SM4 = 10 << 3;
    public static final int ALG_CIPHER_AES128 = 2 << 3;

    // 32-1 19 MAC
    public static final int ALG_MAC = 0x3 << 30;
    // bit31:28
    public static final int MASK_ALG_CATEGORY = 0xF << 28;
    // bit11-13
    public static final int ALG_EMAC = 1 << 11;
    /**
     * MAC kinds are 1 to 6 shifted left by 11, inside MASK_ALG_MAC = 0x3800; ALG_MAC = 0x3 << 30
     * sets the top two bits (0xC0000000), which makes every ALG_MAC_ value a negative int, so test
     * membership with & rather than with < or >.
     */
    public static final int ALG_RMAC = 2 << 11;
    public static final int ALG_HMAC = 3 << 11;
    public static final int ALG_GMAC = 4 << 11;
    public static final int ALG_CMAC = 5 << 11;
    public static final int ALG_KMAC = 6 << 11;
    public static final int MASK_ALG_MAC = 7 << 11;
    /**
     * Example: ALG_MAC_HMAC_SM3 = 0xC0000000 | 0x1800 | 0x380 = 0xC0001B80; masking it with
     * MASK_ALG_MAC_CTG (0xF0003800) gives 0xC0001800, which equals ALG_MAC_HMAC.
     */
    public static final int ALG_MAC_EMAC = ALG_MAC | ALG_EMAC;
    public static final int ALG_MAC_RMAC = ALG_MAC | ALG_RMAC;
    public static final int ALG_MAC_HMAC = ALG_MAC | ALG_HMAC;
    public static final int ALG_MAC_GMAC = ALG_MAC | ALG_GMAC;
    public static final int ALG_MAC_CMAC = ALG_MAC | ALG_CMAC;
    public static final int ALG_MAC_KMAC = ALG_MAC | ALG_KMAC;
    public static final int MASK_ALG_MAC_CTG = MASK_ALG_CATEGORY | MASK_ALG_MAC;

    /**
     * MAC variants built on a block cipher put the cipher code in bits 3-6, while the HMAC and
     * KMAC variants below put a hash code in bits 7-10 instead.
     */
    public static final int ALG_MAC_EMAC_AES128 = ALG_MAC_EMAC | ALG_CIPHER_AES128;
    public static final int ALG_MAC_RMAC_AES128 = ALG_MAC_RMAC | ALG_CIPHER_AES128;
    public static final int ALG_MAC_CMAC_AES128 = ALG_MAC_CMAC | ALG_CIPHER_AES128;

    public static final int ALG_MAC_EMAC_SM4 = ALG_MAC_EMAC | ALG_CIPHER_SM4;
    public static final int ALG_MAC_RMAC_SM4 = ALG_MAC_RMAC | ALG_CIPHER_SM4;
    public static final int ALG_MAC_CMAC_SM4 = ALG_MAC_CMAC | ALG_CIPHER_SM4;

    public static final int ALG_MAC_EMAC_SCB2 = ALG_MAC_EMAC | ALG_CIPHER_SCB2;
    public static final int ALG_MAC_RMAC_SCB2 = ALG_MAC_RMAC | ALG_CIPHER_SCB2;
    public static final int ALG_MAC_CMAC_SCB2 = ALG_MAC_CMAC | ALG_CIPHER_SCB2;

    public static final int ALG_MAC_EMAC_3DES = ALG_MAC_EMAC | ALG_CIPHER_3DES;
    public static final int ALG_MAC_RMAC_3DES = ALG_MAC_RMAC | ALG_CIPHER_3DES;
    public static final int ALG_MAC_CMAC_3DES = ALG_MAC_CMAC | ALG_CIPHER_3DES;

    public static final int ALG_MAC_HMAC_SHA1 = ALG_MAC_HMAC | ALG_HASH_SHA1;
    public static final int ALG_MAC_HMAC_SHA256 = ALG_MAC_HMAC | ALG_HASH_SHA256;
    public static final int ALG_MAC_HMAC_SM3 = ALG_MAC_HMAC | ALG_HASH_SM3;
    public static final int ALG_MAC_HMAC_SHA3_256 = ALG_MAC_HMAC | ALG_HASH_SHA3_256;
    public static final int ALG_MAC_HMAC_SHA3_384 = ALG_MAC_HMAC | ALG_HASH_SHA3_384;
    public static final int ALG_MAC_HMAC_SHA3_512 = ALG_MAC_HMAC | ALG_HASH_SHA3_512;

    public static final int ALG_MAC_KMAC_SHA1 = ALG_MAC_KMAC | ALG_HASH_SHA1;
    /**
     * The full MAC mask that follows ORs the category, MAC-kind, cipher and hash masks into
     * 0xF0003FF8, which clears only bits 0-2 and 14-27.
     */
    public static final int ALG_MAC_KMAC_SM3 = ALG_MAC_KMAC | ALG_HASH_SM3;
    /* ctrl bits */
    public static final int MASK_ALG_MAC_FULL = MASK_ALG_MAC_CTG | MASK_ALG_CIPHER | MASK_ALG_HASH;

    /* mac ctrl bits */
    public static final int MAC_NO_EXTRA_PROTECTION = (1 << 0);
    /**
     * Control bits 0 and 2 (values 1 and 4) have the same values as
     * MSGFORMAT_MAC_NO_EXTRA_PROTECTION and MSGFORMAT_MAC_WITH_PADDING below.
     */
    public static final int MAC_WITHOUT_PADDING = (1 << 2);

    /* dem */
    public static final int ALG_DEM = 0x7 << 29;
    // 16-18
    public static final int ALG_DEM7 = 7 << 16;
    /* MSGFORMAT */
    public static final int MSGFORMAT_MAC_NO_EXTRA_PROTECTION = 0x00000001;
    /**
     * Bits 0, 2 and 11, so OTP (0x800) can be combined with either of the others.
     */
    public static final int MSGFORMAT_MAC_WITH_PADDING = 0x00000004;
    public static final int MSGFORMAT_MAC_OTP = 0x00000800;

    // /////////////////XEngine/////////////////////////////////////
    public static final int XEnginePktHeadlen = 16;
    /**
     * Sizes in bytes: a request header is 16 bytes, equal to HEADER_LENGTH below, and a response
     * header is 8; the Pkt*Len values are the fixed lengths used for individual packet kinds.
     */
    public static final int XEnginePktResponseHeadLen = 8;
    public static final int PktGetAccessExtentLen = 32;
    public static final int PktCryptEncryptLen = 12;
    public static final int PktCryptSignExLen = 16;
    public static final int PktCryptVerifyLen = 12;
    public static final int PktGenIbcPrvKeyExLen = 11;
    public static final int PktGenRandLen = 4;
    public static final int ExportPulicKeyLen = 4;
    /* 基于口令的加密中使用的常量 */
    public static final int PBKDF2_ITERATIONS = 4; // 迭代次数
    /**
     * 20 bytes is the output size of SHA-1, the hash inside both PBKDF2WithHmacSHA1 and HmacSHA1
     * below.
     */
    public static final int HASH_BYTES = 20; // 计算出的秘钥长度（单位byte）
    public static final int HEADER_LENGTH = 16; // 包头长度
    public static final int CMD_RESPONSE = 256; // 报文命令应答标识 [0x100:都是应答命令]

    /**
     * Standard JCA names, accepted by SecretKeyFactory.getInstance and Mac.getInstance
     * respectively.
     */
    public static final String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA1"; // 基于口令的密钥的生成
    public static final String HMAC_SHA1_ALGORITHM = "HmacSHA1"; // 通过HmacSHA1生成的摘要

    public static final int DEM_ALG_ID = 10;

    // /////////AE and AEAD///////////////////
    public static final int ALG_CIPHER_AES128_CBC = 1 | ALG_CIPHER_AES128;
    /**
     * 1 << 29 | 1 << 21 = 0x20200000: the IBC category bit plus bit 21.
     */
    public static final int ALG_CLE_SM2 = 1 << 29 | 1 << 21;

    /**
     * 0x20320000; ALG_ECS_SIGN below, built as ALG_IBC | 3 << 20 | 1 << 17, has exactly this
     * value, so a lookup keyed on the number cannot tell the two apart.
     */
    public static final int ALG_IBS_SM2 = 1 << 29 | 1 << 21 | 1 << 20 | 1 << 17;
    /* ID-Based public-Key Cryptography Algorithm ID */
    public static final int ALG_ID_IBC = 1 << 29;
    /**
     * 0x20270380, the same value as ALG_IBS_CHN_SM3 further down; ALG_IBS_CHN is the same value
     * without the SM3 hash bits, 0x20270000.
     */
    public static final int ALG_ID_SM9_SIGN_SM3 = 1 << 29 | 1 << 21 | 7 << 16 | ALG_HASH_SM3;
    public static final int ALG_PKI = 0x1 << 28;
    /**
     * Equal to ALG_ID_IBC (0x20000000), category 2 in the top nibble, against category 1 for
     * ALG_PKI.
     */
    public static final int ALG_IBC = 1 << 29;
    public static final int ALG_IBS_CHN = 1 << 29 | 1 << 21 | 7 << 16;
    /**
     * Key-generation codes sit in bits 25-27 under MASK_ALG_KGA (0xE << 24): ALG_KGA_CHN is
     * 0x08000000 and ALG_KGA_ECS is 10 << 24 = 0x0A000000.
     */
    public static final int ALG_KGA_CHN = 1 << 27;
    public static final int ALG_KDF1 = 1 << 14;
    public static final int ALG_KGA_ECS = 10 << 24;
    /**
     * These ECS flags at 0x4, 0x8 and 0x10 use the same bit positions as the block-mode and cipher
     * fields, so masking such a value with MASK_ALG_CIPHER also picks up 0x8 and 0x10.
     */
    public static final int ALG_KGA_ECS_KGEN_KDF = 1 << 2;
    public static final int ALG_KGC_ECS_KGEN_INDEX = 1 << 3; 
    public static final int ALG_KGC_ECS_KEY_ENCODE = 1 << 4; 
    public static final int ALG_CIPHER_BLOCK_CBC = 1;
    /* Identifier based encryption with KEM-1 and SBDH KEM Algorithm ID */
    public static final int               ALG_IBE_KEM1                    = (ALG_IBC | (1<<19));
    /**
     * The DEM choice is a code in bits 16-18: DEM3 is 0x30000, the 2 << 16 used in the DEM2
     * identifiers is 0x20000, and ALG_DEM7 is 0x70000.
     */
    public static final int               ALG_DEM3                        = (3<<16);

    /* ID-Based public-Key Cryptography Algorithm ID
        * ID 公钥密码体制标识
    */
    public static final int               ALG_IBE_EY_ESBDH_KEM            = (ALG_IBC | (1<<19));

    /* ID-Based Cryptography Algorithm ID
        * Key Encapsulation Algorithm ID
        * Identifier based encryption with KEM  and SBDH KEM Algorithm ID
    */
    public static final int               ALG_IBC_KGA_CHN                 = (ALG_IBC | ALG_KGA_CHN);
    /**
     * Adds DEM3 to the KEM identifier: 0x20080000 | 0x30000 = 0x200B0000.
     */
    public static final int               ALG_IBE_EY_ESBDH_KEM_DEM3       = (ALG_IBE_EY_ESBDH_KEM | ALG_DEM3);
    public static final int               ALG_IBE_EY_ESBDH_KEM_DEM3_KDF1_KMAC_SM3 = (ALG_IBE_EY_ESBDH_KEM_DEM3 | ALG_KDF1 | ALG_KMAC | ALG_HASH_SM3);
    /**
     * Full value 0x280B7380: IBC plus CHN key generation 0x28000000, KEM bit 19 with DEM3 0xB0000,
     * KDF1 0x4000, KMAC 6 << 11 = 0x3000 and SM3 0x380.
     */
    public static final int ALG_IBE_CHN_EY_ESBDH_KEM_DEM3_KDF1_KMAC_SM3 = (ALG_IBC_KGA_CHN | ALG_IBE_EY_ESBDH_KEM_DEM3_KDF1_KMAC_SM3);
    public static final int               ALG_IBS_CHN_SM3                 = (1<<29|1<<21|7<<16|ALG_HASH_SM3);

    /**
     * 0x2A000000; the ECS code 10 << 24 lies within MASK_ALG_KGA.
     */
    public static final int ALG_IBC_KGA_ECS                 =   (10<<24 | ALG_IBC);

    public static final int                 ALG_ECS_PRIVATEKEY              =           (ALG_IBC_KGA_ECS | 0x384);

    public static final int ALG_ECS_SIGN = (ALG_IBC | 3 << 20 | 1 << 17);

        /* sm4 */
    public static final int  ALG_CIPHER_SM4_CBC              =          (ALG_CIPHER_SM4 | ALG_CIPHER_BLOCK_CBC);

    public static final int EVN_OP_DATA_BIGMEM = 0x00000010;
    /**
     * 0x40100000, the threshold bit 30 plus bit 20; ALG_THRESHOLD_SM9_PCS below is 0x40200000.
     */
    public static final int ALG_THRESHOLD_SM2 = (1<<30|1<<20);// 两方门限签名算法 ID

    public static final int POINT_XY = 2;
    
    public static final int THRESHOLD_ALG_SM9_PCS = 1 << 21;
    public static final int ALG_THRESHOLD_SM9_PCS = 1 << 30 | THRESHOLD_ALG_SM9_PCS;

   // KEY USAGE
    public static final int KEYUSAGE_SIGN             =        0x0001;
    public static final int KEYUSAGE_KEX              =        0x0010;
    /**
     * Usage bits sit one nibble apart, so sign, key exchange and decrypt can be OR-ed, e.g. sign
     * plus decrypt is 0x0101.
     */
    public static final int KEYUSAGE_DEC              =        0x0100;

    /* MASK */
    public static final int MASK_ALG_KGA = 0xE << 24;
    /**
     * 0x10300380: PKI category, 3 << 20 and the SM3 hash; ALG_SM2_ENCR below is 0x10380000.
     */
    public static final int ALG_SM2_SM3       =       (ALG_PKI | 3<<20 | ALG_HASH_SM3);
    /**
     * 0xFE000000 keeps the category nibble and key-generation bits 25-27, so
     * ALG_IBC_KGA_CHN_H2R4_SM3 (0x28C00380) masks to 0x28000000, the value of ALG_IBC_KGA_CHN.
     */
    public static final int MASK_ALG_IBC_KGA_CTG =  (MASK_ALG_CATEGORY | 0xE<<24);
    public static final int ALG_SM2_ENCR = 1 << 28 | 7 << 19;

    public static final int          SM2_KEY_BITS =      256;
    public static final int          SM9_KEY_BITS =      256;
    /**
     * 32 bytes, the SM3 digest size, equal to SM9_KEY_BITS / 8.
     */
    public static final int SM3_HASH_LEN= 32;

    /*-----------------------------------------------------------------------------

    Maximum Length define*/
    public static final int ECCref_MAX_BITS = 512; // ECC最大模长
    /**
     * Adding 7 before the division rounds bits up to whole bytes: (512 + 7) / 8 = 64, and a
     * 257-bit value would need (257 + 7) / 8 = 33.
     */
    public static final int ECCref_MAX_LEN = ((ECCref_MAX_BITS + 7) / 8); 
    // Maximum byte length of ECC algorithm

    public static final int ALG_CIPHER_AES128_ECB = 0x3 | ALG_CIPHER_AES128;
    /**
     * Each pairs a cipher code with a block mode, e.g. SCB2 is 5 << 3 = 0x28, giving 0x2B for ECB
     * and 0x29 for CBC.
     */
    public static final int ALG_CIPHER_SCB2_ECB = 0x3 | ALG_CIPHER_SCB2;
    public static final int ALG_CIPHER_SCB2_CBC = 0x1 | ALG_CIPHER_SCB2;
    public static final int ALG_CIPHER_SM4_ECB = 0x3 | ALG_CIPHER_SM4;
    public static final int ALG_CIPHER_3DES_ECB = 0x3 | ALG_CIPHER_3DES;
    public static final int ALG_CIPHER_3DES_CBC = 0x1 | ALG_CIPHER_3DES;


    /**
     * Not final, so SM9ref_MAX_LEN is computed once during class initialisation as (256 + 7) / 8 =
     * 32; reassigning SM9ref_MAX_BITS later does not update it.
     */
    public static int SM9ref_MAX_BITS = 256;
    public static int SM9ref_MAX_LEN = ((SM9ref_MAX_BITS + 7) / 8);

    public static final int ALG_OTHERS = 0xF << 28;
    /**
     * ALG_OTHERS is category 0xF, so ALG_KDF_KDF1 is 0xF0004000 and its SM3 variant 0xF0004380; as
     * negative ints they need bitwise tests.
     */
    public static final int ALG_KDF_KDF1 =  (ALG_OTHERS | ALG_KDF1); 
    public static final int ALG_KDF_KDF1_SHA256    = ((ALG_KDF_KDF1 | ALG_HASH_SHA256 )   );
    public static final int ALG_KDF_KDF1_SM3      =   ((ALG_KDF_KDF1 | ALG_HASH_SM3 ) );

    /**
     * 0xE0070053: DEM bits 29-31, DEM7 0x70000, SM4 0x50 and ECB 3.
     */
    public static final int ALG_DAE_SM4_ECB =   (ALG_DEM | ALG_DEM7 | ALG_CIPHER_SM4 | ALG_CIPHER_BLOCK_ECB);

    /**
     * Input-type codes are plain integers from 1 to 30, one per value, not bit flags.
     */
    public static final int FPE_INPUT_NUMBER  = (1);
    public static final int FPE_INPUT_STRING  = (2);
    public static final int FPE_INPUT_IPV4  = (3);
    public static final int FPE_INPUT_IPV6  = (4);
    public static final int FPE_INPUT_TIMESTAMP  = (5);
    public static final int FPE_INPUT_STR_BASE10  = (6);
    public static final int FPE_INPUT_STR_BASE52  = (7);
    public static final int FPE_INPUT_STR_BASE62  = (8);
    public static final int FPE_INPUT_STR_BASE95  =  (9);
    public static final int FPE_INPUT_ENCODED   =    (10);
    public static final int FPE_INPUT_STR_GBK    =   (11);
    public static final int FPE_INPUT_STR_UNICODE =  (12);
    public static final int FPE_INPUT_STR_UTF8  =    (13);
    public static final int FPE_INPUT_IDCARD  =    (15);

    public static final int FPE_INPUT_EMAIL_822_LOWC = 16;
    public static final int FPE_INPUT_EMAIL_822  =  (17);
    public static final int FPE_INPUT_STR_GBK_CN      = (18);
    public static final int FPE_INPUT_STR_UNICODE_CN = (19);
    public static final int FPE_INPUT_STR_UTF8_CN    =(20);
    public static final int FPE_INPUT_INT32           = (21);
    public static final int FPE_INPUT_INT64           = (22);
    public static final int FPE_INPUT_IEEE754_B32      = (27);
    public static final int FPE_INPUT_IEEE754_B64      = (28);
    public static final int FPE_INPUT_IEEE754_B32_NORM = (29);
    public static final int FPE_INPUT_IEEE754_B64_NORM = (30);

    public static final int ALG_FPE1  = (1 << 16);
    /**
     * 10 << 28 = 0xA0000000; ALG_SSE_FPE1 adds 1 << 16 to give 0xA0010000 and ALG_SSE_FF1 adds 2
     * << 16 to give 0xA0020000, so the two differ only in bits 16-17.
     */
    public static final int ALG_SSE = (10 << 28);
    public static final int MSGFORMAT_SEC_SSE_TYPE_BASE    = (0x100);
    public static final int MSGFORMAT_SEC_IV_REQUIRED     =  (0x002);
    public static final int fpe_flag = 0xa0010053;
    public static final int ALG_SSE_FPE1 = (ALG_SSE | ALG_FPE1);

    public static final int ALG_CIPHER_BLOCK_CTR  = (2);
    /**
     * 0x50 | 2 = 0x52, built from the ALG_ cipher and block-mode fields.
     */
    public static final int SGD_SM4_CTR        =     (ALG_CIPHER_SM4 | ALG_CIPHER_BLOCK_CTR); 

    /**
     * 0x2000000 = 33554432 bytes, that is 32 MiB.
     */
    public static final int MAX_FPE_TOTAL_LEN = (0x2000000);

    public static final int ALG_FF1  = (0x02 << 16);
    public static final int ALG_SSE_FF1 = (ALG_SSE | ALG_FF1);
    public static final int ALG_SSE_FF1_AES128_ECB = (ALG_SSE_FF1 | ALG_CIPHER_AES128 | ALG_CIPHER_BLOCK_ECB );
    /**
     * 0xA0020053, FF1 with SM4 in ECB mode; the AES128 variant above is 0xA0020013.
     */
    public static final int ALG_SSE_FF1_SM4_ECB = (ALG_SSE_FF1 | ALG_CIPHER_SM4 | ALG_CIPHER_BLOCK_ECB );

    /**
     * Bits 0 and 1, so they combine: an octet ID without compression is 0x3.
     */
    public static final int MSGFORMAT_IBC_ENC_OCTET_ID = (0x1);
    public static final int MSGFORMAT_IBC_ENC_NO_COMPRESS = (0x2);

    /**
     * 0xE0025BD1: DEM 0xE0000000, DEM2 0x20000, KDF1 0x4000, HMAC 0x1800, SM3 0x380 and SM4 CBC
     * 0x51.
     */
    public static final int ALG_DEM2_KDF1_SM4_CBC_HMAC_SM3 = (ALG_DEM | 2 << 16 | ALG_KDF1 | ALG_CIPHER_SM4_CBC | ALG_HMAC | ALG_HASH_SM3);
    public static final int ALG_DEM2_KDF1_AES_HMAC_SM3 = (ALG_DEM | 2 << 16 | ALG_KDF1 | ALG_CIPHER_AES128_CBC | ALG_HMAC | ALG_HASH_SHA1);
    /**
     * Zero has no bits set, so an & test against it always yields 0; match it with == instead.
     */
    public static final int ALG_DEM2_KDF1_PLAIN = (0);


    /**
     * 0x10080000: PKI category with 8 << 16.
     */
    public static final int ALG_RSA_PKCS1 = (1<<28|8<<16);

    // /////////////key ////////////////////////////
    public static final int          RSAref_MAX_BITS     =    2048;  //模数的最大长度
    /**
     * (2048 + 7) / 8 = 256 bytes.
     */
    public static final int          RSAref_MAX_LEN      =    (RSAref_MAX_BITS + 7) / 8;  //模数的最大字节长度

    public static final int KEY_USAGE_ENC = (1 << 0);
    public static final int KEY_USAGE_SIGN = (1 << 1);

    /**
     * Output flags are bits 0 and 1, so asking for both the handle and the ciphertext gives 3.
     */
    public static final int          XENGINE_OUTPUT_KEY_HANDLE	        = (1<< 0);	    //输出标识： 密钥 handle
    public static final int          XENGINE_OUTPUT_KEY_CIPHERTEXT	    = (1<< 1);	    //输出标识： 密文本


    public static final int          XENGINE_KEY_HANDLE_SIZE             = (4);

    /**
     * Values 1 to 6 are sequential codes, not bits, so one padding is chosen per value; OR-ing two
     * would give another code, e.g. 1 | 2 = 3, the NO_PADDING value.
     */
    public static final int            MSGFORMAT_RSA_PKCS1_PADDING          = (0x0001);
    public static final int            MSGFORMAT_RSA_SSLV23_PADDING         = (0x0002);
    public static final int            MSGFORMAT_RSA_NO_PADDING             = (0x0003);
    public static final int            MSGFORMAT_RSA_PKCS1_OAEP_PADDING     = (0x0004);
    public static final int            MSGFORMAT_RSA_X931_PADDING           = (0x0005);
    public static final int            MSGFORMAT_RSA_PKCS1_PSS_PADDING      = (0x0006);



    public static final int            SGD_AES_XTS                      =        0x00002080;

    public static final int          MSG_CIPHER_BLOCK_LEN                =        (16);//默认0x10
    public static final int          MSG_CIPHER_KEY_LEN                  =        (16);//默认0x10
    /**
     * 64 * 1024 = 65536 bytes.
     */
    public static final int          MSG_BLOCK_SIZE                      =        (64 * 1024);
    public static final int          MAX_SESSION_PASSLEN                 =        (127);

    public static final int            CRYPTO_ENGINE_SESSION_KEY_LENGTH     = 16;

    public static final int          AKE_CLIENT_KCF                      =        (1<<23);


    /* GM PKE */
public static final int          ALG_PKE_ECSRP5                =     (ALG_OTHERS | 8<<16);
/**
 * The KGA_ codes 1 to 4 and the KEYTYPE_ codes 5 to 13 below form one run of distinct values from
 * 1 to 13.
 */
public static final int          KGA_SM2                =     (0x01);
public static final int          KGA_RSA                =     (0x02);
public static final int          KGA_SEC                =     (0x03);
public static final int          KGA_ECC                =     (0x04);
public static final int KEYTYPE_TIBC = 5;
public static final int KEYTYPE_TKGC = 6;

public static final int KEYTYPE_TPKISEC = 7;
public static final int KEYTYPE_TIBCSEC = 8;

public static final int KEYTYPE_TEEMMK= 9;
public static final int KEYTYPE_ECS_KGC= 10;
public static final int KEYTYPE_ECS_IBC= 11;
public static final int KEYTYPE_IBBE_KGC= 12;
public static final int KEYTYPE_IBBE_IBC= 13;
public static final int MKEY_PROTECT_MODE_RAW = 1;
public static final int MKEY_PROTECT_MODE_SM2 = 2;

public static final int          CREDENTIAL_DECRYPT                =     (0x01);
public static final int          CREDENTIAL_SIGN                   =     (0x02);

    /**
     * 3 << 22 = 0x00C00000; combined with CHN key generation and SM3 below, the total is
     * 0x28C00380.
     */
    public static final int          ALG_HASH2RANGE4                   =     (3<<22);
    public static final int          ALG_IBC_KGA_CHN_H2R4              =     (ALG_HASH2RANGE4 | ALG_IBC_KGA_CHN);
    public static final int          ALG_IBC_KGA_CHN_H2R4_SM3          =     (ALG_IBC_KGA_CHN_H2R4 | ALG_HASH_SM3);
    /* ID-Based Cryptography Algorithm ID */
    public static final int GM_ID_SCHEMA_CHNSCHEMA = 0x002;

    /**
     * Plain codes 0, 1 and 2; MSGFORMAT_WKB is 0, so it cannot be detected with a bitwise & test.
     */
    public static final int MSGFORMAT_WKB = 0;
    public static final int MSGFORMAT_DOUBLE = 1;
    public static final int MSGFORMAT_GET_BOUNDARY = 2;

}
