/*
 * Defines the int codes that the package shares: small selector values for management requests,
 * and 32-bit algorithm identifiers assembled by adding bit fields. The top four bits choose a
 * family. Lower fields hold the cipher and mode, hash, MAC, KDF, DEM, KEM and key-agreement
 * choices, and each field has a matching MASK_ constant. A composite identifier is the sum of its
 * parts and can be split again by ANDing it with the right mask; where fields do not overlap,
 * adding them gives the same result as OR-ing them. There are no methods and no state, so every
 * derived sum and mask has to be kept consistent by hand whenever a value changes.
 */
package com.pellenix.xcipher;

/**
 * Interface fields are implicitly public, static and final, so every name here is a compile-time
 * constant that implementers or static imports read directly. Constants with the same value cannot
 * appear as two case labels in one switch.
 */
public interface XCipherConstants {
	//communication constants
	static final int XENGINE_MGMT_PORT =9080;
	/**
	 * These are plain ints with no range check; any value put here must stay within 0 to 65535 to
	 * be usable as a socket port.
	 */
	static final int XENGINE_SERVICE_PORT =1111;

	//system configurations
	static final int KEYTYPE_IBC=0;
	/**
	 * The KEYTYPE_ codes run 0 to 3 in order, and KEYTYPE_IBC on the line above is 0, so an int
	 * field left at its default reads as KEYTYPE_IBC.
	 */
	static final int KEYTYPE_RSA = 1;
	static final int KEYTYPE_KGC = 2;
	static final int KEYTYPE_SEC = 3;

	/**
	 * CREDENTIAL_ and MKEY_PROTECT_MODE_ codes start at 1, so 0 matches none of them.
	 */
	static final int CREDENTIAL_DECRYPT = 1;
	static final int CREDENTIAL_SIGN = 2;

	static final int MKEY_PROTECT_MODE_PASSWORD =1;
	static final int MKEY_PROTECT_MODE_PKC =2;

	/**
	 * The blocked-ID and allowed-IP groups both use 1, 2 and 3 for insert, remove and list. A bare
	 * value of 2 therefore means remove in either group, and only the context in which it is used
	 * tells which list is meant.
	 */
	static final int INSERT_BLOCKED_ID=1;
	static final int REMOVE_BLOCKED_ID=2;
	static final int LIST_BLOCKED_ID=3;

	static final int INSERT_ALLOWED_IP=1;
	static final int REMOVE_ALLOWED_IP=2;
	static final int LIST_ALLOWED_IP=3;

	/**
	 * The order flips between groups: licence uses SET=1 and GET=2, while system IP and time use
	 * GET=1 and SET=2. Compare a value only with the constants of its own group.
	 */
	static final int SET_LICENSE =1;
	static final int GET_LICENSE =2;

	static final int GET_SYSTEM_IP =1;
	static final int SET_SYSTEM_IP =2;

	static final int GET_SYSTEM_TIME =1;
	static final int SET_SYSTEM_TIME =2;

	/**
	 * Pairing selectors are the consecutive values 0 to 6, with PAIRING_DEFAULT as 0.
	 */
	static final int PAIRING_DEFAULT =0;
	static final int PAIRING_TATE =1;
	static final int PAIRING_WEIL =2;
	static final int PAIRING_ATE =3;
	static final int PAIRING_ETA =4;
	static final int PAIRING_OATE =5;
	static final int PAIRING_OATEF =6;
	
	//algorithm and system parameters
	static final int ALG_BULK=0x00000000;
	/**
	 * The family code sits in the top four bits, and ALG_BULK above is 0, so an identifier with no
	 * top bits set falls in the bulk family. Values of 0x80000000 and above, such as 0xB0000000,
	 * are negative as Java ints, so only == and mask tests give results that do not depend on the
	 * sign.
	 */
	static final int ALG_PKI=0x10000000;
	static final int ALG_IBC=0x20000000;
	static final int ALG_CLPKC=0x30000000;
	static final int ALG_PBC=0xB0000000;
	static final int ALG_MAC=0xC0000000;
	static final int ALG_DEM=0xE0000000;
	static final int ALG_OTHERS=0xF0000000;
	/**
	 * ANDing with this keeps the family alone, e.g. 0xE0011891 & 0xF0000000 = 0xE0000000 =
	 * ALG_DEM.
	 */
	static final int MASK_ALG_CATEGORY=0xF0000000;
	
	/**
	 * The cipher mode lives in the low three bits (mask 7), using the values 1 to 6; a mode of 0
	 * means none was given.
	 */
	static final int ALG_CIPHER_BLOCK_CBC=1;
	static final int ALG_CIPHER_BLOCK_CTR=2;
	static final int ALG_CIPHER_BLOCK_ECB=3;
	static final int ALG_CIPHER_BLOCK_OFB=4;
	static final int ALG_CIPHER_BLOCK_CFB=5;
	static final int ALG_CIPHER_BLOCK_XTS=6;
	static final int MASK_ALG_CIPHER_MODE=7;
	/**
	 * RANDKEY and UNKNOWN are both 0 (the literal has seven hex digits but still equals 0), so
	 * once masked they cannot be told apart.
	 */
	static final int ALG_CIPHER_RANDKEY=0x0000000 ;
	static final int ALG_CIPHER_UNKNOWN=0x0000000 ;
	/**
	 * Cipher algorithms occupy bits 3 to 6 in steps of 8, so they never touch the mode bits.
	 * MASK_ALG_CIPHER and MASK_ALG_CIPHER_CTG hold the same value, 0x78.
	 */
	static final int ALG_CIPHER_3DES=0x00000008 ;
	static final int ALG_CIPHER_AES128=0x00000010 ;
	static final int ALG_CIPHER_RC4=0x00000018 ;
	static final int ALG_CIPHER_CAMILLIA=0x00000020 ;
	static final int ALG_CIPHER_SCB2=0x00000028 ;
	static final int ALG_CIPHER_SSF33=0x00000030 ;
	static final int ALG_CIPHER_RC2=0x00000038 ;
	static final int ALG_CIPHER_DES=0x00000040 ;
	static final int ALG_CIPHER_RC4X=0x00000048 ;
	static final int ALG_CIPHER_SM4=0x00000050 ;
	static final int ALG_CIPHER_OTP=0x00000070 ;
	static final int MASK_ALG_CIPHER=0x00000078; 
	static final int MASK_ALG_CIPHER_CTG=0x00000078 ; 
	/**
	 * A full cipher code is the algorithm plus the mode: 3DES 0x08 + CBC 1 = 0x09, AES128 0x10 +
	 * CTR 2 = 0x12, SCB2 0x28 + ECB 3 = 0x2B.
	 */
	static final int ALG_CIPHER_3DES_CBC =0x00000009;
	static final int ALG_CIPHER_AES128_CBC =0x00000011;
	static final int ALG_CIPHER_SCB2_CBC =0x00000029;
	static final int ALG_CIPHER_SCB2_ECB =0x0000002B;
	static final int ALG_CIPHER_SSF33_CBC =0x00000031;
	static final int ALG_CIPHER_AES128_CTR	=0x00000012;
	static final int ALG_CIPHER_AES128_ECB =0x00000013;
	static final int ALG_CIPHER_RC2_CBC=0x00000039;
	static final int ALG_CIPHER_DES_CBC=0x00000041;
	static final int ALG_CIPHER_DES_ECB=0x00000043;
	static final int ALG_CIPHER_3DES_ECB=0x0000000B;
	static final int ALG_CIPHER_AES128_XTS=0x00000016;
	static final int ALG_CIPHER_SM4_CBC=0x00000051; 
	/**
	 * 0x78 | 0x07 = 0x7F keeps both algorithm and mode, e.g. 0xE0000051 & 0x7F = 0x51 =
	 * ALG_CIPHER_SM4_CBC.
	 */
	static final int MASK_ALG_CIPHER_FULL=0x0000007F; 
	
	/**
	 * The hash field covers bits 7 to 10 (mask 0x780). Shifting a code right by 7 gives 1 to 7 for
	 * SHA1 through SM3 and 9 for SHA3_256; 8 is not assigned here.
	 */
	static final int ALG_HASH_SHA1=0x00000080 ; 
	static final int ALG_HASH_SHA224=0x00000100 ;
	static final int ALG_HASH_SHA256=0x00000180 ;
	static final int ALG_HASH_SHA384=0x00000200 ;
	static final int ALG_HASH_SHA3_256=0x00000480 ;
	static final int ALG_HASH_SHA512=0x00000280 ;
	static final int ALG_HASH_MD5=0x00000300 ;
	static final int ALG_HASH_SM3=0x00000380 ;
	static final int MASK_ALG_HASH=0x00000780;
	static final int MASK_ALG_HASH_CTG=0x00000780;
	
	/**
	 * The MAC kind covers bits 11 to 13 in steps of 0x800, giving 1 to 6 for EMAC through KMAC,
	 * just above the hash field.
	 */
	static final int ALG_EMAC = 0x00000800;
	static final int ALG_RMAC = 0x00001000;
	static final int ALG_HMAC = 0x00001800;
	static final int ALG_GMAC = 0x00002000;
	static final int ALG_CMAC =0x00002800;
	static final int ALG_KMAC =0x00003000;
	static final int MASK_ALG_MAC = 0x00003800;
	/**
	 * These add the MAC kind to the ALG_MAC family 0xC0000000. MASK_ALG_MAC_CTG is that family's
	 * mask ORed with the MAC field, so it keeps both parts.
	 */
	static final int ALG_MAC_EMAC =0xC0000800;
	static final int ALG_MAC_RMAC =0xC0001000;
	static final int ALG_MAC_HMAC =0xC0001800;
	static final int ALG_MAC_GMAC =0xC0002000;
	static final int ALG_MAC_CMAC =0xC0002800;
	static final int ALG_MAC_KMAC =0xC0003000;
	static final int MASK_ALG_MAC_CTG = 0xF0003800; 
	/**
	 * A cipher-based MAC adds the cipher algorithm without a mode: 0xC0000000 + EMAC 0x800 +
	 * AES128 0x10 = 0xC0000810.
	 */
	static final int ALG_MAC_EMAC_AES128 =0xC0000810;
	static final int ALG_MAC_RMAC_AES128 =0xC0001010;
	static final int ALG_MAC_CMAC_AES128 =0xC0002810;
	static final int ALG_MAC_EMAC_SCB2 =0xC0000828;
	static final int ALG_MAC_RMAC_SCB2 =0xC0001028;
	static final int ALG_MAC_CMAC_SCB2 =0xC0002828;
	/**
	 * 0xC0000800 + 3DES 0x08 = 0xC0000808, and likewise for the RMAC and CMAC forms.
	 */
	static final int ALG_MAC_EMAC_3DES =0xC0000800+ALG_CIPHER_3DES;
	static final int ALG_MAC_RMAC_3DES =0xC0001000+ALG_CIPHER_3DES;
	static final int ALG_MAC_CMAC_3DES =0xC0002800+ALG_CIPHER_3DES;
	/**
	 * A hash-based MAC adds the hash code instead of a cipher: 0xC0001800 + SHA1 0x80 =
	 * 0xC0001880.
	 */
	static final int ALG_MAC_HMAC_SHA1=0xC0001800+ALG_HASH_SHA1;
	static final int ALG_MAC_HMAC_SHA256=0xC0001800+ALG_HASH_SHA256;
	static final int ALG_MAC_HMAC_SM3=0xC0001800+ALG_HASH_SM3;
	static final int ALG_MAC_KMAC_SHA1=0xC0003000+ALG_HASH_SHA1;
	static final int ALG_MAC_KMAC_SM3=0xC0003000+ALG_HASH_SM3;
	/**
	 * 0x3800 | 0x780 | 0x78 = 0x3FF8, so this mask keeps the family, MAC, hash and cipher
	 * algorithm but drops the three mode bits.
	 */
	static final int MASK_ALG_MAC_FULL = 0xF0003FF8; 
	
	/**
	 * The KDF choice covers bits 14 and 15. ALG_KDF4 is 0, so an identifier with no KDF bits set
	 * reads as KDF4.
	 */
	static final int ALG_KDF1=0x00004000;
	static final int ALG_KDF2=0x00008000;
	static final int ALG_KDF3=0x0000C000;
	static final int ALG_KDF4=0x00000000;
	static final int MASK_ALG_KDF = 0x0000C000;
	/**
	 * These sit in the ALG_OTHERS family 0xF0000000. ALG_KDF_KDF4 therefore equals ALG_OTHERS and
	 * ALG_EMB_EMB1, and those three cannot share one switch.
	 */
	static final int ALG_KDF_KDF1=0xF0004000;
	static final int ALG_KDF_KDF2=0xF0008000;
	static final int ALG_KDF_KDF3=0xF000C000;
	static final int ALG_KDF_KDF4=0xF0000000;
	static final int MASK_ALG_KDF_CTG=0xF000C000;
	/**
	 * 0xF0000000 + KDF1 0x4000 + SHA1 0x80 = 0xF0004080; KDF4_3DES below carries a cipher (0x08)
	 * where the others carry a hash.
	 */
	static final int ALG_KDF_KDF1_SHA1=0xF0004080;
	static final int ALG_KDF_KDF2_SHA1=0xF0008080;
	static final int ALG_KDF_KDF1_SM3=0xF0004380;
	static final int ALG_KDF_KDF1_SHA256=0xF0004180;
	static final int ALG_KDF_KDF2_SM3=0xF0008380;
	static final int ALG_KDF_KDF4_3DES=0xF0000008;
	/**
	 * Family plus 0xC000 | 0x780 | 0x78 = 0xF000C7F8, which keeps the KDF, hash and cipher
	 * algorithm but not the mode.
	 */
	static final int MASK_ALG_KDF_FULL=0xF000C7F8;
	
	/**
	 * The DEM number covers bits 16 to 18, with DEM0 = 0. ALG_KWRAP reuses DEM5's value 0x50000.
	 */
	static final int ALG_DEM0=0x00000000;
	static final int ALG_DEM1=0x00010000;
	static final int ALG_DEM2=0x00020000;
	static final int ALG_DEM3=0x00030000;
	static final int ALG_DEM4=0x00040000;
	static final int ALG_DEM5=0x00050000;
	static final int ALG_DEM6=0x00060000;
	static final int ALG_DEM7=0x00070000;
	static final int MASK_ALG_DEM = 0x00070000;
	static final int ALG_KWRAP = 0x00050000;
	/**
	 * ALG_DEM_DEM0 equals the ALG_DEM family value itself, because DEM0 adds no bits.
	 */
	static final int ALG_DEM_DEM0=0xE0000000;
	static final int ALG_DEM_DEM1=0xE0010000;
	static final int ALG_DEM_DEM2=0xE0020000;
	static final int ALG_DEM_DEM3=0xE0030000;
	static final int ALG_DEM_DEM4=0xE0040000;
	static final int ALG_DEM_KWRAP=0xE0050000;
	static final int MASK_ALG_DEM_CTG = 0xF0070000;
	/**
	 * DEM0 codes are the family plus a full cipher code, e.g. 0xE0000000 + AES128_CBC 0x11 =
	 * 0xE0000011.
	 */
	static final int ALG_DEM0_AES128_CBC=0xE0000011;
	static final int ALG_DEM0_SCB2_CBC =0xE0000029;
	static final int ALG_DEM0_3DES_CBC =0xE0000009 ;
	static final int ALG_DEM0_DES_CBC =0xE0000041 ;
	static final int ALG_DEM0_RC4  =0xE0000018 ;
	static final int ALG_DEM0_RC4X =0xE0000048 ;
	static final int ALG_DEM0_SM4_CBC=0xE0000051;
	/**
	 * This is a bulk cipher code with no family bits: SM4 0x50 + ECB 3 = 0x53.
	 */
	static final int ALG_CIPHER_SM4_ECB=0x00000053;
	
	/**
	 * 0xE0000000 + DEM1 0x10000 + HMAC 0x1800 + SHA1 0x80 + AES128_CBC 0x11 = 0xE0011891.
	 */
	static final int ALG_DEM1_AES128_CBC_HMAC_SHA1=0xE0011891;
	static final int ALG_DEM1_SCB2_CBC_HMAC_SHA1=0xE00118A9;
	static final int ALG_DEM1_3DES_CBC_HMAC_SHA1=0xE0011889;
	static final int ALG_DEM1_SM4_CBC_HMAC_SHA1=0xE00118D1;
	/**
	 * 0x1800 + SHA256 0x180 + SM4_CBC 0x51 = 0x19D1; with SM3 (0x380) on the next line the sum
	 * becomes 0x1BD1.
	 */
	static final int ALG_DEM1_SM4_CBC_HMAC_SHA256=0xE00119D1;
	static final int ALG_DEM1_SM4_CBC_HMAC_SM3=0xE0011BD1;
	static final int ALG_DEM2_AES128_CBC_HMAC_SHA1=0xE0021891;
	static final int ALG_DEM2_AES128_CBC_HMAC_SHA256=0xE0021991;
	/**
	 * The low bits 0x1800 + 0x80 + 0x39 = 0x18B9, where 0x39 is ALG_CIPHER_RC2_CBC; the RC4 form
	 * below uses 0x18, which has no mode bits.
	 */
	static final int ALG_DEM2_RC264_CBC_HMAC_SHA1=0xE00218B9;
	static final int ALG_DEM2_RC4_HMAC_SHA1=0xE0021898;
	static final int ALG_DEM2_RC4X_HMAC_SHA1=0xE00218C8;
	static final int ALG_DEM2_SM4_CBC_HMAC_SHA1=0xE00218D1;
	static final int ALG_DEM2_SM4_CBC_HMAC_SHA256=0xE00219D1;
	static final int ALG_DEM2_SM4_CBC_HMAC_SM3=0xE0021BD1;
	
	/**
	 * KMAC 0x3000 replaces HMAC: 0xE0010000 + 0x3000 + 0x80 + 0x11 = 0xE0013091.
	 */
	static final int ALG_DEM1_AES128_CBC_KMAC_SHA1=0xE0013091;
	static final int ALG_DEM1_SCB2_CBC_KMAC_SHA1=0xE00130A9;
	static final int ALG_DEM1_3DES_CBC_KMAC_SHA1=0xE0013089;

	/**
	 * EMAC and RMAC variants carry no hash bits: 0xE0010011 + 0x800 = 0xE0010811, and with RMAC
	 * 0x1000 the value is 0xE0011011.
	 */
	static final int ALG_DEM1_AES128_CBC_EMAC=0xE0010011+ALG_EMAC;
	static final int ALG_DEM1_SCB2_CBC_EMAC=0xE0010029+ALG_EMAC;
	static final int ALG_DEM1_3DES_CBC_EMAC=0xE0010009+ALG_EMAC;
	
	static final int ALG_DEM1_AES128_CBC_RMAC=0xE0010011+ALG_RMAC;
	static final int ALG_DEM1_SCB2_CBC_RMAC=0xE0010029+ALG_RMAC;
	static final int ALG_DEM1_3DES_CBC_RMAC=0xE0010009+ALG_RMAC;	
	/**
	 * DEM3 codes carry a MAC and hash but no cipher: 0xE0030000 + 0x1800 + 0x80 = 0xE0031880.
	 */
	static final int ALG_DEM3_HMAC_SHA1=0xE0030000+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_DEM3_KMAC_SHA1=0xE0030000+ALG_KMAC+ALG_HASH_SHA1;
	static final int ALG_DEM3_KMAC_SM3=0xE0030000+ALG_KMAC+ALG_HASH_SM3;
	/**
	 * 0xE0040000 + AES128_CTR 0x12 + CMAC 0x2800 = 0xE0042812. ALG_CCMP_AES128 is an alias with
	 * the same value, as ALG_GCMP_AES128 is for the GMAC form (0xE0042011).
	 */
	static final int ALG_DEM4_AES128_CTR_CMAC=0xE0040000+ALG_CIPHER_AES128_CTR+ALG_CMAC;
	static final int ALG_CCMP_AES128=ALG_DEM4_AES128_CTR_CMAC;
	static final int ALG_DEM4_AES128_CBC_GMAC=0xE0040000+ALG_CIPHER_AES128_CBC+ALG_GMAC;
	static final int ALG_GCMP_AES128=ALG_DEM4_AES128_CBC_GMAC;
	/**
	 * Key wrap takes the cipher without a mode: 0xE0050000 + 0x10 = 0xE0050010.
	 */
	static final int ALG_KWRAP_AES128=0xE0050000+ALG_CIPHER_AES128;

	/**
	 * KDF1 adds 0x4000 to the DEM1 sum: 0xE0010000 + 0x4000 + 0x11 + 0x1800 + 0x80 = 0xE0015891.
	 * The RMAC and EMAC forms below leave out the hash.
	 */
	static final int ALG_DEM1_KDF1_AES128_CBC_HMAC_SHA1=0xE0010000+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_DEM1_KDF1_AES128_CBC_KMAC_SHA1=0xE0010000+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_KMAC+ALG_HASH_SHA1;
	static final int ALG_DEM1_KDF1_AES128_CBC_RMAC_SHA1=0xE0010000+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_RMAC+ALG_HASH_SHA1;
	static final int ALG_DEM1_KDF1_AES128_CBC_EMAC_SHA1=0xE0010000+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_EMAC+ALG_HASH_SHA1;
	static final int ALG_DEM1_KDF1_SM4_CBC_HMAC_SM3=0xE0010000+ALG_KDF1+ALG_CIPHER_SM4_CBC+ALG_HMAC+ALG_HASH_SM3;
	static final int ALG_DEM1_KDF1_3DES_CBC_HMAC_SHA1=0xE0010000+ALG_KDF1+ALG_CIPHER_3DES_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_DEM1_KDF1_3DES_CBC_KMAC_SHA1=0xE0010000+ALG_KDF1+ALG_CIPHER_3DES_CBC+ALG_KMAC+ALG_HASH_SHA1;
	static final int ALG_DEM1_KDF1_3DES_CBC_RMAC=0xE0010000+ALG_KDF1+ALG_CIPHER_3DES_CBC+ALG_RMAC;
	static final int ALG_DEM1_KDF1_3DES_CBC_EMAC=0xE0010000+ALG_KDF1+ALG_CIPHER_3DES_CBC+ALG_EMAC;
	static final int ALG_DEM1_KDF1_SCB2_CBC_HMAC_SHA1=0xE0010000+ALG_KDF1+ALG_CIPHER_SCB2_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_DEM1_KDF1_SCB2_CBC_KMAC_SHA1=0xE0010000+ALG_KDF1+ALG_CIPHER_SCB2_CBC+ALG_KMAC+ALG_HASH_SHA1;
	static final int ALG_DEM1_KDF1_SCB2_CBC_RMAC=0xE0010000+ALG_KDF1+ALG_CIPHER_SCB2_CBC+ALG_RMAC;
	static final int ALG_DEM1_KDF1_SCB2_CBC_EMAC=0xE0010000+ALG_KDF1+ALG_CIPHER_SCB2_CBC+ALG_EMAC;
	static final int ALG_DEM2_KDF1_AES128_CBC_HMAC_SHA1=0xE0020000+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
		
	/**
	 * This keeps the family and all nineteen low bits, meaning the DEM, KDF, MAC, hash, cipher and
	 * mode together.
	 */
	static final int MASK_ALG_DEM_FULL=0xF007FFFF;
	
	/**
	 * 0xE0000000 + DEM7 0x70000 + AES128_ECB 0x13 = 0xE0070013; the SM4 form uses 0x53.
	 */
	static final int ALG_DAE_AES128_ECB=0xE0070013;
	static final int ALG_DAE_SM4_ECB=0xE0070053;
	
	/**
	 * The key-generation choice covers bits 25 to 27 (mask 0x0E000000) in steps of 0x02000000.
	 */
	static final int ALG_KGA_SOK=0x02000000;
	static final int ALG_KGA_SK= 0x04000000;
	static final int ALG_KGA_BB1=0x06000000;
	static final int ALG_KGA_CHN=0x08000000;
	static final int MASK_ALG_KGA=0x0E000000;

	/**
	 * The family plus the KGA bits, e.g. 0x20000000 + SOK 0x02000000 = 0x22000000; the mask
	 * 0xFE000000 keeps both parts. The CLPKC forms below use family 0x3 instead.
	 */
	static final int ALG_IBC_KGA_SOK=0x22000000;
	static final int ALG_IBC_KGA_SK= 0x24000000;
	static final int ALG_IBC_KGA_BB1=0x26000000;
	static final int ALG_IBC_KGA_CHN=0x28000000;
	static final int MASK_ALG_IBC_KGA_CTG= 0xFE000000;
	static final int ALG_CLPKC_KGA_SOK=0x32000000;
	static final int ALG_CLPKC_KGA_SK= 0x34000000;
	static final int ALG_CLPKC_KGA_BB1=0x36000000;
	static final int ALG_CLPKC_KGA_CHN=0x38000000;
	static final int MASK_ALG_CLPKC_KGA_CTG= 0xFE000000;
	
	/**
	 * EMB is the single bit 24 and EMB1 is 0; HASH2RANGE below covers bits 22 and 23, with H2R1 =
	 * 0.
	 */
	static final int ALG_EMB1=0x00000000;
	static final int ALG_EMB2=0x01000000;
	static final int MASK_ALG_EMB=0x01000000; //high 1 bits for EMB
	static final int ALG_EMB_EMB1=0xF0000000;
	static final int ALG_EMB_EMB2=0xF1000000;
	static final int MASK_ALG_EMB_CTG=0xF1000000;
	static final int ALG_HASH2RANGE1=0x00000000;
	static final int ALG_HASH2RANGE2=0x00400000;
	static final int ALG_HASH2RANGE3=0x00800000;
	static final int ALG_HASH2RANGE4=0x00C00000;
	static final int MASK_ALG_HASH2RANGE=0x00C00000; //high 2 bits for HASH2RANGE
	static final int ALG_HASH2RANGE_H2R2=0xF0400000;
	static final int ALG_HASH2RANGE_H2R3=0xF0800000;
	static final int ALG_HASH2RANGE_H2R4=0xF0C00000;	
	static final int MASK_ALG_HASH2RANGE_CTG=0xF0C00000;

	/**
	 * 0x22000000 + EMB1 0 + H2R2 0x400000 = 0x22400000. MASK_ALG_IBC_KGA_EMB = 0xF0000000 |
	 * 0x0E000000 | 0x01000000 | 0x00C00000 = 0xFFC00000.
	 */
	static final int ALG_IBC_KGA_SOK_EMB1_H2R2=0x22000000+ALG_EMB1+ALG_HASH2RANGE2;
	static final int ALG_IBC_KGA_SK_H2R2=0x24000000+ALG_HASH2RANGE2;
	static final int ALG_IBC_KGA_CHN_H2R3=0x28000000+ALG_HASH2RANGE3;
	static final int ALG_IBC_KGA_CHN_H2R4=0x28000000+ALG_HASH2RANGE4;
	static final int MASK_ALG_IBC_KGA_EMB=0xFFC00000;
	/**
	 * The hash goes on top: 0x22400080 here, and 0x28C00000 + SM3 0x380 = 0x28C00380 for the
	 * CHN_H2R4 form.
	 */
	static final int ALG_IBC_KGA_SOK_EMB1_H2R2_SHA1=ALG_IBC_KGA_SOK_EMB1_H2R2+ALG_HASH_SHA1;
	static final int ALG_IBC_KGA_SK_H2R2_SHA1=ALG_IBC_KGA_SK_H2R2+ALG_HASH_SHA1;
	static final int ALG_IBC_KGA_CHN_H2R3_SHA1=ALG_IBC_KGA_CHN_H2R3+ALG_HASH_SHA1;
	static final int ALG_IBC_KGA_CHN_H2R4_SM3=ALG_IBC_KGA_CHN_H2R4+ALG_HASH_SM3;

	/**
	 * The KEM number covers bits 19 to 21 in steps of 0x80000, just above the DEM bits. KEM0 adds
	 * nothing, so it equals the ALG_IBC family value.
	 */
	static final int ALG_IBE_KEM0 =0x20000000;
	static final int ALG_IBE_KEM1 =0x20080000;
	static final int ALG_IBE_KEM2 =0x20100000;
	static final int ALG_IBE_KEM3 =0x20180000;
	static final int MASK_ALG_IBE_KEM_CTG = 0xF0380000;
	/**
	 * The EY_ and BFLMS_ names are aliases of KEM0 to KEM3 with identical values.
	 */
	static final int ALG_IBE_EY_OLD_KEM	=0x20000000;
	static final int ALG_IBE_EY_ESBDH_KEM=0x20080000;
	static final int ALG_IBE_EY_SSBDH_KEM=0x20100000;
	static final int ALG_IBE_BFLMS_KEM	 =0x20180000;
	/**
	 * The CLPKE KEMs mirror the IBE ones in family 0x3; ALG_CLPKE_EY_ESBDH_KEM equals KEM1.
	 */
	static final int ALG_CLPKE_KEM0 =0x30000000;
	static final int ALG_CLPKE_KEM1 =0x30080000;
	static final int ALG_CLPKE_KEM2 =0x30100000;
	static final int ALG_CLPKE_KEM3 =0x30180000;
	static final int MASK_ALG_CLPKE_KEM_CTG = 0xF0380000;
	static final int ALG_CLPKE_EY_ESBDH_KEM=0x30080000;
	
	/**
	 * KEM and DEM fields are adjacent, so they add without carry: 0x20080000 + DEM1 0x10000 =
	 * 0x20090000. KWRAP reuses DEM5, giving 0x200D0000 for ESBDH.
	 */
	static final int ALG_IBE_EY_OLD_KEM_DEM1=ALG_IBE_EY_OLD_KEM+ALG_DEM1;
	static final int ALG_IBE_EY_OLD_KEM_DEM2=ALG_IBE_EY_OLD_KEM+ALG_DEM2;
	static final int ALG_IBE_EY_ESBDH_KEM_DEM1=ALG_IBE_EY_ESBDH_KEM+ALG_DEM1;
	static final int ALG_IBE_EY_ESBDH_KEM_DEM2=ALG_IBE_EY_ESBDH_KEM+ALG_DEM2;
	static final int ALG_IBE_EY_ESBDH_KEM_DEM3=ALG_IBE_EY_ESBDH_KEM+ALG_DEM3;
	static final int ALG_IBE_EY_ESBDH_KWRAP=ALG_IBE_EY_ESBDH_KEM+ALG_KWRAP;
	static final int ALG_IBE_EY_SSBDH_KEM_DEM1=ALG_IBE_EY_SSBDH_KEM+ALG_DEM1;
	static final int ALG_IBE_EY_SSBDH_KEM_DEM2=ALG_IBE_EY_SSBDH_KEM+ALG_DEM2;
	static final int ALG_IBE_EY_SSBDH_KEM_DEM3=ALG_IBE_EY_SSBDH_KEM+ALG_DEM3;
	static final int ALG_IBE_EY_SSBDH_KWRAP=ALG_IBE_EY_SSBDH_KEM+ALG_KWRAP;
	static final int ALG_IBE_BFLMS_KEM_DEM1=ALG_IBE_BFLMS_KEM+ALG_DEM1;
	static final int ALG_IBE_BFLMS_KEM_DEM2=ALG_IBE_BFLMS_KEM+ALG_DEM2;
	static final int ALG_IBE_BFLMS_KEM_DEM3=ALG_IBE_BFLMS_KEM+ALG_DEM3;
	static final int ALG_IBE_BFLMS_KWRAP=ALG_IBE_BFLMS_KEM+ALG_KWRAP;

	/**
	 * 0x20010000 + KDF1 0x4000 + 0x11 + 0x1800 + 0x80 = 0x20015891, and the ESBDH form becomes
	 * 0x20095891.
	 */
	static final int ALG_IBE_EY_OLD_KEM_DEM1_KDF1_AES128_CBC_HMAC_SHA1=ALG_IBE_EY_OLD_KEM_DEM1+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_EY_OLD_KEM_DEM2_KDF1_AES128_CBC_HMAC_SHA1=ALG_IBE_EY_OLD_KEM_DEM2+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_EY_ESBDH_KEM_DEM1_KDF1_AES128_CBC_HMAC_SHA1=ALG_IBE_EY_ESBDH_KEM_DEM1+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_EY_ESBDH_KEM_DEM2_KDF1_AES128_CBC_HMAC_SHA1=ALG_IBE_EY_ESBDH_KEM_DEM2+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_EY_ESBDH_KEM_DEM3_KDF1_HMAC_SHA1=ALG_IBE_EY_ESBDH_KEM_DEM3+ALG_KDF1+ALG_HMAC+ALG_HASH_SHA1;
	/**
	 * 0x200D0000 + 0x4000 + AES128 0x10 + SHA1 0x80 = 0x200D4090. The DEM3 form below has a KDF
	 * and hash but no MAC bits.
	 */
	static final int ALG_IBE_EY_ESBDH_KWRAP_AES128_KDF1_SHA1=ALG_IBE_EY_ESBDH_KWRAP+ALG_KDF1+ALG_CIPHER_AES128+ALG_HASH_SHA1;
	static final int ALG_IBE_EY_ESBDH_KEM_DEM3_KDF1_SM3 = ALG_IBE_EY_ESBDH_KEM_DEM3+ALG_KDF1+ALG_HASH_SM3;

	static final int ALG_IBE_EY_ESBDH_KEM_DEM1_KDF1_AES128_CBC_HMAC_SM3=ALG_IBE_EY_ESBDH_KEM_DEM1+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SM3;
	static final int ALG_IBE_EY_ESBDH_KEM_DEM2_KDF1_AES128_CBC_HMAC_SM3=ALG_IBE_EY_ESBDH_KEM_DEM2+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SM3;
	static final int ALG_IBE_EY_ESBDH_KEM_DEM3_KDF1_HMAC_SM3=ALG_IBE_EY_ESBDH_KEM_DEM3+ALG_KDF1+ALG_HMAC+ALG_HASH_SM3;
	static final int ALG_IBE_EY_ESBDH_KWRAP_AES128_KDF1_SM3=ALG_IBE_EY_ESBDH_KWRAP+ALG_KDF1+ALG_CIPHER_AES128+ALG_HASH_SM3;
	
	static final int ALG_IBE_EY_SSBDH_KEM_DEM1_KDF1_AES128_CBC_HMAC_SHA1=ALG_IBE_EY_SSBDH_KEM_DEM1+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_EY_SSBDH_KEM_DEM2_KDF1_AES128_CBC_HMAC_SHA1=ALG_IBE_EY_SSBDH_KEM_DEM2+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_EY_SSBDH_KEM_DEM3_KDF1_HMAC_SHA1=ALG_IBE_EY_SSBDH_KEM_DEM3+ALG_KDF1+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_EY_SSBDH_KWRAP_AES128_KDF1_SHA1=ALG_IBE_EY_SSBDH_KWRAP+ALG_KDF1+ALG_CIPHER_AES128+ALG_HASH_SHA1;
	

	/**
	 * Without MAC bits this is 0x200B4080. The following KMAC forms add 0x3000.
	 */
	static final int ALG_IBE_EY_ESBDH_KEM_DEM3_KDF1_SHA1=ALG_IBE_EY_ESBDH_KEM_DEM3+ALG_KDF1+ALG_HASH_SHA1;
	static final int ALG_IBE_EY_ESBDH_KEM_DEM3_KDF1_KMAC_SHA1=ALG_IBE_EY_ESBDH_KEM_DEM3+ALG_KDF1+ALG_KMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_EY_SSBDH_KEM_DEM3_KDF1_KMAC_SHA1=ALG_IBE_EY_SSBDH_KEM_DEM3+ALG_KDF1+ALG_KMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_EY_ESBDH_KEM_DEM3_KDF1_KMAC_SM3=ALG_IBE_EY_ESBDH_KEM_DEM3+ALG_KDF1+ALG_KMAC+ALG_HASH_SM3;
	
	static final int ALG_IBE_BFLMS_KEM_DEM1_KDF1_AES128_CBC_HMAC_SHA1=ALG_IBE_BFLMS_KEM_DEM1+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_BFLMS_KEM_DEM2_KDF1_AES128_CBC_HMAC_SHA1=ALG_IBE_BFLMS_KEM_DEM2+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_BFLMS_KEM_DEM3_KDF1_HMAC_SHA1=ALG_IBE_BFLMS_KEM_DEM3+ALG_KDF1+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_BFLMS_KWRAP_AES128_KDF1_SHA1=ALG_IBE_BFLMS_KWRAP+ALG_KDF1+ALG_CIPHER_AES128+ALG_HASH_SHA1;
	
	/**
	 * The KGA bits are added to the IBC KEM: 0x20000000 + SOK 0x02000000 + 0x80000 = 0x22080000.
	 * MASK_ALG_IBE_KGA_KEM_CTG keeps the family, KGA and KEM.
	 */
	static final int ALG_IBE_SOK_EY_OLD_KEM			=0x20000000+ALG_KGA_SOK;
	static final int ALG_IBE_SOK_EY_ESBDH_KEM			=0x20000000+ALG_KGA_SOK+0x00080000;
	static final int ALG_IBE_SOK_EY_SSBDH_KEM			=0x20000000+ALG_KGA_SOK+0x00100000;
	static final int ALG_IBE_SK_EY_ESBDH_KEM			=0x20000000+ALG_KGA_SK+0x00080000;
	static final int ALG_IBE_CHN_EY_ESBDH_KEM			=0x20000000+ALG_KGA_CHN+0x00080000;
	static final int MASK_ALG_IBE_KGA_KEM_CTG			=0xFE380000;
	static final int ALG_CLPKE_SOK_EY_ESBDH_KEM		=0x30000000+ALG_KGA_SOK+0x00080000;
	static final int ALG_CLPKE_SK_EY_ESBDH_KEM		=0x30000000+ALG_KGA_SK+0x00080000;
	static final int ALG_CLPKE_CHN_EY_ESBDH_KEM	=0x30000000+ALG_KGA_CHN+0x00080000;
	static final int MASK_ALG_CLPKE_KGA_KEM_CTG		=0xFE380000;
	/**
	 * 0x22080000 + DEM1 0x10000 + 0x4000 + 0x11 + 0x1800 + 0x80 = 0x22095891.
	 */
	static final int ALG_IBE_SOK_EY_ESBDH_KEM_DEM1_KDF1_AES128_CBC_HMAC_SHA1=ALG_IBE_SOK_EY_ESBDH_KEM+ALG_DEM1+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_SOK_EY_ESBDH_KEM_DEM2_KDF1_AES128_CBC_HMAC_SHA1=ALG_IBE_SOK_EY_ESBDH_KEM+ALG_DEM2+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_SOK_EY_ESBDH_KEM_DEM3_KDF1_HMAC_SHA1=ALG_IBE_SOK_EY_ESBDH_KEM+ALG_DEM3+ALG_KDF1+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_SOK_EY_ESBDH_KWRAP_AES128_KDF1_SHA1=ALG_IBE_SOK_EY_ESBDH_KEM+ALG_KWRAP+ALG_KDF1+ALG_CIPHER_AES128+ALG_HASH_SHA1;
	static final int ALG_IBE_SOK_EY_SSBDH_KEM_DEM1_KDF1_AES128_CBC_HMAC_SHA1=ALG_IBE_SOK_EY_SSBDH_KEM+ALG_DEM1+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_SOK_EY_SSBDH_KEM_DEM2_KDF1_AES128_CBC_HMAC_SHA1=ALG_IBE_SOK_EY_SSBDH_KEM+ALG_DEM2+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_SOK_EY_SSBDH_KEM_DEM3_KDF1_HMAC_SHA1=ALG_IBE_SOK_EY_SSBDH_KEM+ALG_DEM3+ALG_KDF1+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_SOK_EY_SSBDH_KWRAP_AES128_KDF1_SHA1=ALG_IBE_SOK_EY_SSBDH_KEM+ALG_KWRAP+ALG_KDF1+ALG_CIPHER_AES128+ALG_HASH_SHA1;
	static final int ALG_IBE_EY_ESBDH_KEM_DEM2_KDF1_AES128_CBC_KMAC_SHA1=ALG_IBE_EY_ESBDH_KEM_DEM2+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_KMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_SOK_EY_ESBDH_KEM_DEM2_KDF1_AES128_CBC_KMAC_SHA1=ALG_IBE_SOK_EY_ESBDH_KEM+ALG_DEM2+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_KMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_SOK_EY_ESBDH_KEM_DEM3_KDF1_KMAC_SHA1=ALG_IBE_SOK_EY_ESBDH_KEM+ALG_DEM3+ALG_KDF1+ALG_KMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_SOK_EY_SSBDH_KEM_DEM3_KDF1_KMAC_SHA1=ALG_IBE_SOK_EY_SSBDH_KEM+ALG_DEM3+ALG_KDF1+ALG_KMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_EY_ESBDH_KEM_DEM2_KDF1_AES128_CBC_KMAC_SM3=ALG_IBE_EY_ESBDH_KEM_DEM2+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_KMAC+ALG_HASH_SM3;

	static final int ALG_IBE_SK_EY_ESBDH_KEM_DEM1_KDF1_AES128_CBC_HMAC_SHA1=ALG_IBE_SK_EY_ESBDH_KEM+ALG_DEM1+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_SK_EY_ESBDH_KEM_DEM3_KDF1_HMAC_SHA1=ALG_IBE_SK_EY_ESBDH_KEM+ALG_DEM3+ALG_KDF1+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_SK_EY_ESBDH_KWRAP_AES128_KDF1_SHA1=ALG_IBE_SK_EY_ESBDH_KEM+ALG_KWRAP+ALG_KDF1+ALG_CIPHER_AES128+ALG_HASH_SHA1;
	/**
	 * 0x24180000 is the IBC family plus KGA_SK 0x04000000 plus KEM3 0x180000, so the full sum here
	 * is 0x24195891.
	 */
	static final int ALG_IBE_SK_CCLMS_KEM_DEM1_KDF1_AES128_CBC_HMAC_SHA1=0x24180000+ALG_DEM1+ALG_KDF1+ALG_CIPHER_AES128_CBC+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_SK_CCLMS_KEM_DEM3_KDF1_HMAC_SHA1=0x24180000+ALG_DEM3+ALG_KDF1+ALG_HMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_SK_CCLMS_KWRAP_AES128_KDF1_SHA1=0x24180000+ALG_KWRAP+ALG_KDF1+ALG_CIPHER_AES128+ALG_HASH_SHA1;

	static final int ALG_IBE_CHN_EY_ESBDH_KEM_DEM3_KDF1_KMAC_SHA1=ALG_IBE_CHN_EY_ESBDH_KEM+ALG_DEM3+ALG_KDF1+ALG_KMAC+ALG_HASH_SHA1;
	static final int ALG_IBE_CHN_EY_ESBDH_KEM_DEM3_KDF1_KMAC_SM3=ALG_IBE_CHN_EY_ESBDH_KEM+ALG_DEM3+ALG_KDF1+ALG_KMAC+ALG_HASH_SM3;
	
	/**
	 * These use bits 16 to 21 as one six-bit field (MASK_ALG_IBC_XOP), which spans both the KEM
	 * and DEM fields. Classify them with MASK_ALG_IBC_CTG; 0x20240000 & 0xF0380000 gives
	 * 0x20200000, which is not a KEM constant.
	 */
	static final int ALG_IBS_CC =0x20240000;
	static final int ALG_IBS_HESS =0x20250000;
	static final int ALG_IBS_BLMQ =0x20260000;
	static final int ALG_IBS_CHN =0x20270000;
	static final int ALG_IKE_CCCT =0x20280000;
	static final int ALG_IKE_MB =0x20290000;
	static final int ALG_IKE_CHN =0x20300000;
	static final int ALG_EY_HNDSH =0x20310000;
	static final int MASK_ALG_IBC_XOP = 0x003F0000;
	static final int MASK_ALG_IBC_CTG= 0xF03F0000;
	/**
	 * Each adds a hash code, e.g. 0x20240000 + 0x80 = 0x20240080.
	 */
	static final int ALG_IBS_CC_SHA1 =0x20240000+ALG_HASH_SHA1;
	static final int ALG_IBS_HESS_SHA1 =0x20250000+ALG_HASH_SHA1;
	static final int ALG_IBS_BLMQ_SHA1 =0x20260000+ALG_HASH_SHA1;
	static final int ALG_IBS_CHN_SHA1 =0x20270000+ALG_HASH_SHA1;
	static final int ALG_IBS_CHN_SM3 =0x20270000+ALG_HASH_SM3;
    
	/**
	 * PKI codes put an operation number in steps of 0x80000 above the hash bits. The two
	 * PKCS1_SHA1 names both equal 0x10080080.
	 */
	static final int ALG_RSA_PKCS1=0x10000000+0x00080000+0x00000000;
	static final int ALG_PKE_RSA_PKCS1_SHA1=0x10000000+0x00080000+0x00000080;
	static final int ALG_RSA_PKCS1_SHA1=0x10000000+0x00080000+0x00000080;

	/**
	 * 0x10000000 + 0x300000 + SM3 0x380 = 0x10300380 for ALG_SM2_SM3; the DSA and ECDSA forms use
	 * 0x100000 and 0x180000.
	 */
	static final int ALG_DSA =0x10000000+0x00100000+0x00000000;
	static final int ALG_DSA_SHA1 =0x10000000+0x00100000+0x00000080;
	static final int ALG_ECDSA =0x10000000+0x00180000+0x00000000;
	static final int ALG_ECDSA_SHA1 =0x10000000+0x00180000+0x00000080;
	static final int ALG_IKE_ECDH_SIGN =0x10000000+0x00200000;
	static final int ALG_IKE_SM2 = 0x10000000+0x00280000;
	static final int ALG_SM2_SM3 = 0x10000000+0x00300000+0x00000380;
	
	/**
	 * The offsets 0x08000000, 0x02000000 and 0x04000000 equal ALG_KGA_CHN, SOK and SK, placed here
	 * in the PKI family.
	 */
	static final int ALG_CHN_SS =0x10000000+0x08000000;
	static final int ALG_CHN_SS_SM3 =0x10000000+0x08000000+ALG_HASH_SM3;
	static final int ALG_CHN_SS_SHA1 =0x10000000+0x08000000+ALG_HASH_SHA1;	
	static final int ALG_CHN_SS_SHA256 =0x10000000+0x08000000+ALG_HASH_SHA256;
	static final int ALG_SOK_SS =0x10000000+0x02000000;
	static final int ALG_SOK_SS_SM3  =0x10000000+0x02000000+ALG_HASH_SM3;
	static final int ALG_SOK_SS_SHA1=0x10000000+0x02000000+ALG_HASH_SHA1;
	static final int ALG_SOK_SS_SHA256=0x10000000+0x02000000+ALG_HASH_SHA256;
	static final int ALG_SK_SS =0x10000000+0x04000000;
	static final int ALG_SK_SS_SM3 =0x10000000+0x04000000+ALG_HASH_SM3;
	static final int ALG_SK_SS_SHA1=0x10000000+0x04000000+ALG_HASH_SHA1;
	static final int ALG_SK_SS_SHA256=0x10000000+0x04000000+ALG_HASH_SHA256;
	/**
	 * This keeps everything above bit 15, e.g. 0x18000380 & 0xFFFF0000 = 0x18000000 = ALG_CHN_SS.
	 */
	static final int MASK_ALG_PKC_CTG = 0xFFFF0000;

	/**
	 * The KCF flags are bits 23 and 24, the same bits as the high HASH2RANGE bit and the EMB bit.
	 * Adding both gives 0x01800000.
	 */
	static final int AKE_CLIENT_KCF =0x00800000; 
	static final int AKE_SERVER_KCF=0x01000000;
	static final int ALG_PKE_ECSRP5 = 0xF0080000;
	static final int ALG_PKE_UNAUTH = 0xF0100000;
	/**
	 * 0x20280000 + 0x4000 + 0x80 = 0x20284080; adding SERVER_KCF gives 0x21284080.
	 */
	static final int ALG_AKE_CCCT_KDF1_SHA1=ALG_IKE_CCCT+ALG_KDF1+ALG_HASH_SHA1;
	static final int ALG_AKE_CCCT_KDF1_SHA1_SERVER_KCF=ALG_AKE_CCCT_KDF1_SHA1+AKE_SERVER_KCF;
	static final int ALG_AKE_MB_KDF1_SHA1=ALG_IKE_MB+ALG_KDF1+ALG_HASH_SHA1;
	static final int ALG_AKE_CHN_KDF1_SHA1=ALG_IKE_CHN+ALG_KDF1+ALG_HASH_SHA1;
	static final int ALG_AKE_CHN_KDF1_SHA1_CLIENT_KCF=ALG_AKE_CHN_KDF1_SHA1+AKE_CLIENT_KCF;
	/**
	 * 0x20300000 + 0x4080 = 0x20304080, then + 0x800000 = 0x20B04080, then + 0x1000000 =
	 * 0x21B04080.
	 */
	static final int ALG_AKE_CHN_KDF1_SHA1_BOTH_KCF=ALG_AKE_CHN_KDF1_SHA1_CLIENT_KCF+AKE_SERVER_KCF;
	static final int ALG_AKE_CHN_KDF1_SM3=ALG_IKE_CHN+ALG_KDF1+ALG_HASH_SM3;
	static final int ALG_AKE_CHN_KDF1_SM3_CLIENT_KCF=ALG_AKE_CHN_KDF1_SM3+AKE_CLIENT_KCF;
	static final int ALG_AKE_CHN_KDF1_SM3_BOTH_KCF =ALG_AKE_CHN_KDF1_SM3_CLIENT_KCF+AKE_SERVER_KCF;
	/**
	 * 0xF0080000 + 0x4080 = 0xF0084080; with both flags added the BOTH form is 0xF1884080.
	 */
	static final int ALG_AKE_ECSRP5_KDF1_SHA1=ALG_PKE_ECSRP5+ALG_KDF1+ALG_HASH_SHA1;
	static final int ALG_AKE_ECSRP5_KDF1_SHA1_CLIENT_KCF=ALG_AKE_ECSRP5_KDF1_SHA1+AKE_CLIENT_KCF;
	static final int ALG_AKE_ECSRP5_KDF1_SHA1_BOTH_KCF=ALG_AKE_ECSRP5_KDF1_SHA1_CLIENT_KCF+AKE_SERVER_KCF;
	/**
	 * Because XOP already sits inside MASK_ALG_IBC_CTG, the OR is 0xF03F0000 and excludes the KCF
	 * bits. For example, 0x21B04080 & 0xF03F0000 = 0x20300000 = ALG_IKE_CHN.
	 */
	static final int ALG_MASK_AKE = MASK_ALG_IBC_CTG|MASK_ALG_IBC_XOP;	

	//option for cipher calculation
	static final int EVP_NO_PADDING=0x01;
	/**
	 * Each option is one bit, so options combine with |, e.g. 0x01 | 0x02 | 0x08 = 0x0B.
	 */
	static final int GEN_CIPHER_NO_IV=0x02;
	static final int GEN_CIPHER_NO_SECRET=0x04;
	static final int GEN_CIPHER_NO_SALT=0x08;	
	/**
	 * Each _MASK equals its single flag, so (flags & mask) != 0 tests for that option.
	 */
	static final int CIPHER_FLAGS_PADDING_MASK=EVP_NO_PADDING;
	static final int CIPHER_FLAGS_GEN_IV_MASK=GEN_CIPHER_NO_IV;
	static final int CIPHER_FLAGS_GEN_KEY_MASK=GEN_CIPHER_NO_SECRET;
	static final int CIPHER_FLAGS_GEN_SALT_MASK=GEN_CIPHER_NO_SALT;
	/**
	 * The PBC operations sit at the KEM field's positions: 0x80000, 0x100000 and 0x180000.
	 */
	static final int ALG_ECSRP5 = 0x00080000;
	static final int ALG_PBC_ECSRP5 =ALG_PBC+ALG_ECSRP5;
	static final int ALG_PBES2 = 0x00100000;
	static final int ALG_PBC_PBES2 =ALG_PBC+ALG_PBES2;
	static final int ALG_PBKDF2 = 0x00180000;
	static final int MASK_ALG_PBC_FULL=0xFFFF0000; 
	static final int ALG_PBC_PBKDF2 =ALG_PBC+ALG_PBKDF2;
	/**
	 * The PRF1 offset 0x1800 is the same value as ALG_HMAC.
	 */
	static final int ALG_PBKDF2_PRF1=ALG_PBKDF2+0x00001800;
	static final int ALG_PBKDF2_PRF1_SHA1=ALG_PBKDF2_PRF1+ALG_HASH_SHA1;
	/**
	 * 0xB0000000 + 0x180000 + 0x1800 + 0x80 + 0x11 = 0xB0181891. It is built on ALG_PBKDF2, so
	 * masking with MASK_ALG_PBC_FULL gives ALG_PBC_PBKDF2, not ALG_PBC_PBES2.
	 */
	static final int ALG_PBES2_PBKDF2_PRF1_SHA1_AES128_CBC=ALG_PBC+ALG_PBKDF2_PRF1_SHA1+ALG_CIPHER_AES128_CBC;

	//crypto message type
	static final int PKCS7_DATA= 0x01;
	/**
	 * Message types are the consecutive values 1 to 9.
	 */
	static final int PKCS7_SIGNED_DATA=0x02;
	static final int PKCS7_ENVELOPED_DATA=0x03;
	static final int PKCS7_SIGN_ENV_DATA= 0x04;
	static final int PKCS7_DIGESTED_DATA=0x05;
	static final int PKCS7_ENCRYPTED_DATA=0x06;
	static final int PKCS7_AUTH_ENV_DATA=0x07;
	static final int PKCS7_SIGN_AUTH_ENV_DATA=0x08;
	static final int PKCS7_COMPRESSED_DATA=0x09;

	/*security */
	static final int ALG_FPE1 =0x00010000;
	/**
	 * ALG_SSE is family 0xA, and FPE1 reuses DEM1's bit position: 0xA0000000 + 0x10000 =
	 * 0xA0010000.
	 */
	static final int ALG_SSE =0xA0000000;
	static final int ALG_SSE_FPE1 =ALG_SSE+ALG_FPE1;

	static final int MSGFORMAT_SEC_SSE_TYPE_BASE = 0x00000100;
	/**
	 * Each input type is the previous one plus 1, giving 1 to 13. Inserting a new name mid-chain
	 * shifts every later value.
	 */
	static final int FPE_INPUT_NUMBER= 1;
	static final int FPE_INPUT_STRING=FPE_INPUT_NUMBER+1;
	static final int FPE_INPUT_IPV4=FPE_INPUT_STRING+1;
	static final int FPE_INPUT_IPV6=FPE_INPUT_IPV4+1;
	static final int FPE_INPUT_TIMESTAMP=FPE_INPUT_IPV6+1;
	static final int FPE_INPUT_STR_BASE10=FPE_INPUT_TIMESTAMP+1;
	static final int FPE_INPUT_STR_BASE52=FPE_INPUT_STR_BASE10+1;
	static final int FPE_INPUT_STR_BASE62=FPE_INPUT_STR_BASE52+1;
	static final int FPE_INPUT_STR_BASE95=FPE_INPUT_STR_BASE62+1;
	static final int FPE_INPUT_ENCODED=FPE_INPUT_STR_BASE95+1;
	static final int FPE_INPUT_STR_GBK=FPE_INPUT_ENCODED+1;
	static final int FPE_INPUT_STR_UNICODE=FPE_INPUT_STR_GBK+1;
	static final int FPE_INPUT_STR_UTF8=FPE_INPUT_STR_UNICODE+1;

}
