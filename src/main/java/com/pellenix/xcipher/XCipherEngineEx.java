/*
 * Passes every call to one shared XCipherLib instance held in m_xengine, so each method here is a
 * thin pass-through that returns the library's result unchanged. Callers get the single
 * XCipherEngineEx from getInstance, which builds it lazily, and the library reference is fetched
 * once at that moment and reused for all later calls. The SDF_ methods and the
 * innerEncrypt/innerDecrypt pair take an XCipherSession and unpack its key session handle and
 * vendor (plus its key index for the inner pair) before forwarding. The XENGINE_ and x509 methods
 * instead take host, port, index or a management handle directly. No state is kept besides the
 * library reference, and the wrapper enforces no order between calls such as hash init, update and
 * final.
 */
package com.pellenix.xcipher;

import net.pellenix.javakgc.base.sm9.engine.XCipherSession;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

public class XCipherEngineEx {

    /**
     * Starts null and is set once by getInstance under the class lock; volatile so a thread that
     * sees a non-null value in the unlocked first check also sees the fully constructed object.
     */
    public static volatile XCipherEngineEx instance = null;
    /**
     * Fetched from XCipherLib.getInstance when the singleton is constructed, so it is fixed for
     * that object's lifetime; every delegating method below goes through it except
     * XENGINE_MgmtReadPrvKey, which calls a static method on XCipherLib.
     */
    private XCipherLib m_xengine = XCipherLib.getInstance();

    /**
     * Double-checked locking: the outer null test skips the lock once the object exists, and the
     * inner test stops two threads that both saw null from each creating one. Example: threads A
     * and B both pass the outer check, A takes the lock and constructs, then B enters, sees
     * non-null and returns A's object.
     */
    public static XCipherEngineEx getInstance(){
        if (null == instance){
            synchronized (XCipherEngineEx.class){
                if (null == instance){
                    instance = new XCipherEngineEx();
                }
            }
        }

        return instance;
    }

    /**
     * Reports the library's own load status; none of the methods here check it, so callers that
     * need it must ask before invoking SDF_ or XENGINE_ calls.
     */
    public boolean isLibLoad(){
        return m_xengine.isLibLoad();
    }

    /**
     * 内部加密数据
     */
    public byte[] innerEncrypt(XCipherSession xCipherSession, final byte[] input, final String accountId) throws CryptoException {
        // The algorithm constant is fixed here and repeated in innerDecrypt, so both methods must
        // be changed together to keep using the same setting.
        int m_SM9CipherAlg = XCipherConstants.ALG_IBE_EY_ESBDH_KEM_DEM3_KDF1_HMAC_SM3;
        // Forwards the session handle, the session's key index, the account id, the fixed
        // algorithm, a literal 0 and the whole input length; a null input throws
        // NullPointerException at input.length before the library is reached, and the returned
        // array comes straight from the library.
        return m_xengine.SDFInternalEncryptEx(xCipherSession.getKeySessionHandle(), xCipherSession.getIndex(), accountId, m_SM9CipherAlg, 0, input, input.length);
    }
    /**
     * 内部解密数据
     */
    public byte[] innerDecrypt(XCipherSession xCipherSession, final byte[] input, final String accountId) throws CryptoException {
        int m_SM9CipherAlg = XCipherConstants.ALG_IBE_EY_ESBDH_KEM_DEM3_KDF1_HMAC_SM3;
        // Same session fields, constant and literal 0 as innerEncrypt, with the full ciphertext
        // length as the size argument; a null input likewise fails at input.length.
        return m_xengine.SDFInternalDecryptEx(xCipherSession.getKeySessionHandle(), xCipherSession.getIndex(), accountId, m_SM9CipherAlg, 0, input, input.length);
    }

    public int SDF_LoadLibrary(String libdirpath, String vendor)throws CryptoException {
        // Needs no session, so it can run before any XCipherSession exists; the path and vendor
        // strings go straight through and the library's status code is returned.
        return m_xengine.SDF_LoadLibrary(libdirpath,vendor);
    }

    public int SDF_GenerateRandom(XCipherSession xCipherSession, int uiLength,byte[] random)throws CryptoException {
        // Argument order here is vendor then session handle, as in the two access-right calls and
        // the two ECC public-key exports; most other SDF_ calls pass the handle first, so keep
        // each order exactly as written when editing.
        return m_xengine.SDF_GenerateRandom(xCipherSession.getVendor(),xCipherSession.getKeySessionHandle(),uiLength,random);
    }

    public int SDF_GetPrivateKeyAccessRight(XCipherSession xCipherSession, int uiKeyIndex,String pucPass,int uiPassLen)throws CryptoException {
        // Vendor-first order; the password and its length travel separately and the wrapper does
        // not check that uiPassLen matches pucPass.
        return m_xengine.SDF_GetPrivateKeyAccessRight(xCipherSession.getVendor(),xCipherSession.getKeySessionHandle(),uiKeyIndex,pucPass,uiPassLen);
    }

    public int SDF_ReleasePrivateKeyAccessRight(XCipherSession xCipherSession, int keyIndex)throws CryptoException {
        // Vendor-first order, same as SDF_GetPrivateKeyAccessRight; only the key index and session
        // fields are forwarded.
        return m_xengine.SDF_ReleasePrivateKeyAccessRight(xCipherSession.getVendor(),xCipherSession.getKeySessionHandle(),keyIndex);
    }

    public int SDF_ExportSignPublicKey_RSA(XCipherSession xCipherSession, int uiKeyBits,int uiKeyIndex,byte[] pucPublicKey)throws CryptoException {
        // Handle-first order from here on; pucPublicKey is the caller's array passed by reference,
        // so anything the library writes into it is visible to the caller after return.
        return m_xengine.SDF_ExportSignPublicKey_RSA(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiKeyBits,uiKeyIndex,pucPublicKey);
    }

    public int SDF_ExportEncPublicKey_RSA(XCipherSession xCipherSession, int uiKeyBits,int uiKeyIndex,byte[] pucPublicKey)throws CryptoException {
        // Same shape as the signing-key export, differing only in the library method called.
        return m_xengine.SDF_ExportEncPublicKey_RSA(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiKeyBits,uiKeyIndex,pucPublicKey);
    }

    public int SDF_GenerateKeyPair_RSA(XCipherSession xCipherSession, int uiKeyBits,byte[] pucPublicKey,byte[] pucPrivateKey)throws CryptoException {
        // Both key arrays come from the caller and no capacities are forwarded, so sizing them for
        // uiKeyBits is left to the caller.
        return m_xengine.SDF_GenerateKeyPair_RSA(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiKeyBits,pucPublicKey,pucPrivateKey);
    }

    public int SDF_GenerateKeyWithIPK_RSA(XCipherSession xCipherSession, int uiIPKIndex,int uiKeyBits,byte[] pucKey,int[] puiKeyLength,long[] phKeyHandle)throws CryptoException {
        // puiKeyLength and phKeyHandle are arrays rather than scalars, the Java way for a callee
        // to hand values back; the wrapper neither allocates nor reads them.
        return m_xengine.SDF_GenerateKeyWithIPK_RSA(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiIPKIndex,uiKeyBits,pucKey,puiKeyLength,phKeyHandle);
    }

    public int SDF_GenerateKeyWithEPK_RSA(XCipherSession xCipherSession, int uiKeyBits,byte[] pucPublicKey,byte[] pucKey,int[] puiKeyLength,long[] phKeyHandle)throws CryptoException {
        // Like the IPK variant but takes the caller's public key bytes instead of an internal key
        // index.
        return m_xengine.SDF_GenerateKeyWithEPK_RSA(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiKeyBits,pucPublicKey,pucKey,puiKeyLength,phKeyHandle);
    }

    public int SDF_ImportKeyWithISK_RSA( XCipherSession xCipherSession, int uiISKIndex,byte[] pucKey,int puiKeyLength, long[] phKeyHandle )throws CryptoException {
        // Here the key length is a plain int because it describes input pucKey, while the
        // resulting handle still comes back through the phKeyHandle array.
        return m_xengine.SDF_ImportKeyWithISK_RSA(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiISKIndex,pucKey,puiKeyLength,phKeyHandle);
    }

    public int SDF_ExchangeDigitEnvelopeBaseOnRSA(XCipherSession xCipherSession, int uiKeyIndex,byte[] pucPublicKey,byte[] pucDEInput,int uiDELength,byte[] pucDEOutput,int[] puiDELength)throws CryptoException {
        // uiDELength is the input envelope size as a plain int; the output size returns through
        // the puiDELength array.
        return m_xengine.SDF_ExchangeDigitEnvelopeBaseOnRSA(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiKeyIndex,pucPublicKey,pucDEInput,uiDELength,pucDEOutput,puiDELength);
    }

    public int SDF_ExportSignPublicKey_ECC(XCipherSession xCipherSession, int keyIndex,byte[] pucSignPublicKey)throws CryptoException {
        // Vendor-first order like SDF_GenerateRandom; only the key index and output array go
        // through.
        return m_xengine.SDF_ExportSignPublicKey_ECC(xCipherSession.getVendor(),xCipherSession.getKeySessionHandle(),keyIndex,pucSignPublicKey);
    }

    public int SDF_ExportEncPublicKey_ECC(XCipherSession xCipherSession, int keyIndex,byte[] pucEncPublicKey)throws CryptoException {
        // Vendor-first order, mirroring SDF_ExportSignPublicKey_ECC.
        return m_xengine.SDF_ExportEncPublicKey_ECC(xCipherSession.getVendor(),xCipherSession.getKeySessionHandle(),keyIndex,pucEncPublicKey);
    }

    /**自由密钥*/
    public int SDF_GenerateKeyPair_ECC(XCipherSession xCipherSession, int uiAlgID,int uiKeyBits,byte[] pucPublicKey,byte[] pucPrivateKey)throws CryptoException {
        // Unlike the RSA key-pair call this also forwards uiAlgID, placed before uiKeyBits.
        return m_xengine.SDF_GenerateKeyPair_ECC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiAlgID,uiKeyBits,pucPublicKey,pucPrivateKey);
    }

    public int SDF_GenerateKeyWithIPK_ECC(XCipherSession xCipherSession, int uiIPKIndex,int uiKeyBits,byte[] pucKey,long[] phKeyHandle)throws CryptoException {
        // No key-length array is forwarded, unlike SDF_GenerateKeyWithIPK_RSA, so only pucKey and
        // phKeyHandle carry results back.
        return m_xengine.SDF_GenerateKeyWithIPK_ECC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiIPKIndex,uiKeyBits,pucKey,phKeyHandle);
    }

    public int SDF_GenerateKeyWithEPK_ECC(XCipherSession xCipherSession, int uiKeyBits,int uiAlgID,byte[] pucPublicKey,byte[] pucKey,long[] phKeyHandle )throws CryptoException {
        // Parameter order is uiKeyBits then uiAlgID, the reverse of SDF_GenerateKeyPair_ECC; both
        // are int, so swapped arguments compile and pass silently.
        return m_xengine.SDF_GenerateKeyWithEPK_ECC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiKeyBits,uiAlgID,pucPublicKey,pucKey,phKeyHandle);
    }

    public int SDF_ImportKeyWithISK_ECC(XCipherSession xCipherSession, int uiISKIndex,byte[] pucKey,long[] phKeyHandle)throws CryptoException {
        // No key length is forwarded; pucKey is passed as the whole array.
        return m_xengine.SDF_ImportKeyWithISK_ECC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiISKIndex,pucKey,phKeyHandle);
    }

    /**密钥协商*/
    public int SDF_GenerateKeyWithECC(XCipherSession xCipherSession, byte[] pucResponseID,int uiResponseIDLength,byte[] pucResponsePublicKey, byte[] pucResponseTmpPublicKey, long[] hAgreementHandle, long[] phKeyHandle )throws CryptoException {
        // Forwards the responder's identity with its length, its public and temporary public keys,
        // plus hAgreementHandle and phKeyHandle as arrays, all in the same order as declared.
        return m_xengine.SDF_GenerateKeyWithECC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),pucResponseID,uiResponseIDLength,pucResponsePublicKey,pucResponseTmpPublicKey,hAgreementHandle,phKeyHandle);
    }

    /**密钥协商*/
    public int SDF_GenerateAgreementDataAndKeyWithECC(XCipherSession xCipherSession, int uiISKIndex,int uiKeyBits,byte[] pucResponseID,int uiResponseIDLength,byte[] pucSponsorID,int uiSponsorIDLength,
                                                      byte[] pucSponsorPublicKey, byte[] pucSponsorTmpPublicKey, byte[] pucResponsePublicKey, byte[] pucResponseTmpPublicKey, long[] phKeyHandle )throws CryptoException {
        // Thirteen arguments go through in declared order: responder id and length, sponsor id and
        // length, then sponsor keys before responder keys; both key pairs are byte arrays, so
        // swapping them would still compile.
        return m_xengine.SDF_GenerateAgreementDataAndKeyWithECC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiISKIndex,uiKeyBits,pucResponseID,uiResponseIDLength,pucSponsorID,
                uiSponsorIDLength,pucSponsorPublicKey,pucSponsorTmpPublicKey,pucResponsePublicKey,pucResponseTmpPublicKey,phKeyHandle);
    }

    /**数字信封转换
     * 使用ECC内部公钥加密的数字信封,用ECC内部私钥解密转换成BASE于另一个ECC公钥的数字信封*/
    public int SDF_ExchangeDigitEnvelopeBaseOnECC(XCipherSession xCipherSession, int uiKeyIndex,int uiAlgID,byte[] pucPublicKey,byte[] pucEncDataIn,byte[] pucEncDataOut)throws CryptoException {
        // Input and output envelopes are separate caller arrays and no lengths are forwarded for
        // either.
        return m_xengine.SDF_ExchangeDigitEnvelopeBaseOnECC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiKeyIndex,uiAlgID,pucPublicKey,pucEncDataIn,pucEncDataOut );
    }

    /**回话密钥生成*/
    public int SDF_GenerateKeyWithKEK(XCipherSession xCipherSession, int uiKeyBits,int uiAlgID,int uiKEKIndex, byte[] pucKey,int[] puiKeyLength,long[] phKeyHandle)throws CryptoException {
        // uiKeyBits precedes uiAlgID here, then the KEK index; the generated key bytes, their
        // length and the handle return through caller arrays.
        return m_xengine.SDF_GenerateKeyWithKEK(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiKeyBits,uiAlgID,uiKEKIndex,pucKey,puiKeyLength,phKeyHandle);
    }

    /**设备内部存储区数据导入加密密钥句柄*/
    public int SDF_ImportKeyWithKEK(XCipherSession xCipherSession, int uiAlgID,int uiKEKIndex, byte[] pucKey,int uiKeyLength, long[] phKeyHandle)throws CryptoException {
        // Input key length is a plain int, unlike the int[] used by SDF_GenerateKeyWithKEK.
        return m_xengine.SDF_ImportKeyWithKEK(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiAlgID,uiKEKIndex,pucKey,uiKeyLength,phKeyHandle);
    }

    /**外部数据导入加密密钥句柄*/

    public int SDF_ImportKey(XCipherSession xCipherSession, byte[] pucKeyValue,int uiKeyLen,long[] phKeyHandle)throws CryptoException {
        // Takes raw key bytes and their length with no algorithm or key index; the handle returns
        // through phKeyHandle.
        return m_xengine.SDF_ImportKey(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),pucKeyValue,uiKeyLen,phKeyHandle);
    }

    /**销毁密钥加密句柄*/
    public int SDF_DestroyKey(XCipherSession xCipherSession, long phKeyHandle)throws CryptoException {
        // Takes the handle as a plain long, whereas the generate and import calls deliver handles
        // in long[] arrays, so callers read the value out of that array before passing it here.
        return m_xengine.SDF_DestroyKey(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),phKeyHandle);
    }

    public int SDF_ExternalPublicKeyOperation_RSA(XCipherSession xCipherSession,
                                                  byte[] pucPublicKey, byte[] pucDataInput, int uiInputLength,
                                                  byte[] pucDataOutput, int[] puiOutputLength) throws
            CryptoException
    {
        // External variant: the RSA public key comes as caller bytes rather than an index; the
        // output length returns through puiOutputLength.
        return m_xengine.SDF_ExternalPublicKeyOperation_RSA(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),pucPublicKey,pucDataInput,uiInputLength,pucDataOutput,puiOutputLength);
    }

    public int SDF_ExternalPrivateKeyOperation_RSA(XCipherSession xCipherSession, byte[] pucPrivateKey,
                                                   byte[] pucDataInput, int uiInputLength, byte[] pucDataOutput,
                                                   int[] puiOutputLength) throws CryptoException {
        // Same shape as the public-key operation but with caller-supplied private key bytes.
        return m_xengine.SDF_ExternalPrivateKeyOperation_RSA(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),pucPrivateKey,pucDataInput,uiInputLength,pucDataOutput,puiOutputLength);
    }

    public int SDF_InternalPublicKeyOperation_RSA(XCipherSession xCipherSession, int uiKeyIndex, byte[]
            pucDataInput, int uiInputLength, byte[] pucDataOutput, int[] puiOutputLength) throws
            CryptoException {
        // Internal variant: the key is chosen by uiKeyIndex instead of passed as bytes.
        return m_xengine.SDF_InternalPublicKeyOperation_RSA(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiKeyIndex,pucDataInput,uiInputLength,pucDataOutput,puiOutputLength);
    }

    public int SDF_InternalPrivateKeyOperation_RSA(XCipherSession xCipherSession, int uiKeyIndex, byte[]
            pucDataInput, int uiInputLength, byte[] pucDataOutput, int[] puiOutputLength) throws
            CryptoException {
        // Mirrors the internal public-key operation, calling the private-key library method.
        return m_xengine.SDF_InternalPrivateKeyOperation_RSA(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiKeyIndex,pucDataInput,uiInputLength,pucDataOutput,puiOutputLength);
    }

    /**
     * ecc运算
     */
    public int SDF_ExternalSign_ECC(XCipherSession xCipherSession, int uiAlgID, byte[] pucData, int
            uiPucDataLength, byte[] pucPrivateKey, byte[] pucSignature) throws CryptoException{
        // uiPucDataLength is forwarded as given and not checked against pucData.length.
        return m_xengine.SDF_ExternalSign_ECC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiAlgID,pucData,uiPucDataLength,pucPrivateKey,pucSignature );
    }

    public int SDF_ExternalVerify_ECC(XCipherSession xCipherSession, int uiAlgID, byte[] pucPublicKey, byte[]
            pucDataInput, int uiInputLength, byte[] pucSignature) throws CryptoException {
        // The library's return code is handed back unchanged; this wrapper does not interpret it.
        return m_xengine.SDF_ExternalVerify_ECC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiAlgID,pucPublicKey,pucDataInput,uiInputLength,pucSignature );
    }

    public int SDF_ExternalEncrypt_ECC(XCipherSession xCipherSession, int uiAlgID, byte[] pucPublicKey, byte[] pucData, int
            uiDataLength, byte[] pucCipherText) throws CryptoException {
        // Only the plaintext length is forwarded; pucCipherText has no capacity argument.
        return m_xengine.SDF_ExternalEncrypt_ECC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiAlgID,pucPublicKey,pucData,uiDataLength,pucCipherText );
    }

    public int SDF_ExternalDecrypt_ECC(XCipherSession xCipherSession, int uiAlgID, byte[] pucPrivateKey,
                                       byte[] pucCipherText, byte[] pucData, int uiDataLength) throws CryptoException {
        // Here uiDataLength is a plain int, while SDF_InternalDecrypt_ECC takes an int[] for the
        // same role.
        return m_xengine.SDF_ExternalDecrypt_ECC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiAlgID,pucPrivateKey,pucCipherText,pucData,uiDataLength );
    }

    public int SDF_InternalSign_ECC(XCipherSession xCipherSession, int uiISKIndex, byte[] pucData, int uiDataLength, byte[]
            pucSignature) throws CryptoException{
        // Signs with the internal key at uiISKIndex; the signature goes into the caller's array.
        return m_xengine.SDF_InternalSign_ECC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiISKIndex,pucData,uiDataLength,pucSignature );
    }

    public int SDF_InternalVerify_ECC(XCipherSession xCipherSession, int uiISKIndex, byte[] pucData, int uiDataLength, byte[]
            pucSignature) throws CryptoException {
        // Same arguments as the signing call, with pucSignature as input to the verify method.
        return m_xengine.SDF_InternalVerify_ECC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiISKIndex,pucData,uiDataLength,pucSignature );
    }

    public int SDF_InternalEncrypt_ECC(XCipherSession xCipherSession, int uiIDKIndex,byte[] pucData, int uiDataLength, byte[]
            pucCipherText ) throws CryptoException {
        // Uses the internal key at uiIDKIndex; no output length is forwarded.
        return m_xengine.SDF_InternalEncrypt_ECC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiIDKIndex,pucData,uiDataLength,pucCipherText ) ;
    }

    public int SDF_InternalDecrypt_ECC( XCipherSession xCipherSession, int uiIDKIndex, byte[]
            pucCipherText, byte[] pucData, int[]uiDataLength ) throws CryptoException {
        // The plaintext length comes back through the uiDataLength array, unlike the external
        // decrypt.
        return m_xengine.SDF_InternalDecrypt_ECC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiIDKIndex,pucCipherText,pucData, uiDataLength  );
    }


    /**
     * 对称加密
     */
    public int SDF_Encrypt( XCipherSession xCipherSession, long phKeyHandle, int uiAlgID, byte[] pucIV, byte[]
            pucData, int uiDataLength, byte[] pucEncData, int[] puiEncDataLength ) throws CryptoException {
        // phKeyHandle is a plain long from an earlier generate or import call; the IV array is
        // forwarded as-is and the output length returns through puiEncDataLength.
        return m_xengine.SDF_Encrypt(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),phKeyHandle,uiAlgID,pucIV,pucData,uiDataLength,pucEncData,puiEncDataLength);
    }

    public int SDF_Decrypt( XCipherSession xCipherSession, long phKeyHandle, int uiAlgID, byte[] pucIV, byte[]
            pucEncData, int uiEncDataLength, byte[] pucData, int[] puiDataLength ) throws CryptoException {
        // Same argument layout as SDF_Encrypt with input and output roles swapped.
        return m_xengine.SDF_Decrypt(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),phKeyHandle,uiAlgID,pucIV,pucEncData,uiEncDataLength,pucData,puiDataLength);
    }

    public int SDF_CalculateMAC( XCipherSession xCipherSession, long phKeyHandle,int uiAlgID,byte[]
            pucIV, byte[] pucData, int uiDataLength, byte[] pucMAC, int[] puiMACLength ) throws CryptoException {
        // Same layout as SDF_Encrypt, with the MAC and its length as outputs.
        return m_xengine.SDF_CalculateMAC(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),phKeyHandle,uiAlgID,pucIV,pucData, uiDataLength ,pucMAC ,puiMACLength );
    }

    public int SDF_HashInit( XCipherSession xCipherSession, int uiAlgID, byte[] pucPublicKey, byte[]
            pucID, int uiIDLength ) throws CryptoException {
        // The wrapper keeps no hash state of its own; init, update and final share only the
        // session handle and vendor passed each time, so the same XCipherSession should be used
        // for all three.
        return m_xengine.SDF_HashInit(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),uiAlgID, pucPublicKey ,pucID, uiIDLength  );
    }

    public int SDF_HashUpdate(XCipherSession xCipherSession, byte[] pucData, int uiDataLength) throws CryptoException {
        // Each call forwards one data chunk and its length; chunk order is the caller's call
        // order.
        return m_xengine.SDF_HashUpdate(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(), pucData,uiDataLength);
    }

    public int SDF_HashFinal( XCipherSession xCipherSession, byte[] pucHash, int[] puiHashLength ) throws CryptoException {
        // Digest length comes back through puiHashLength.
        return m_xengine.SDF_HashFinal(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),pucHash, puiHashLength );
    }

    public int SDF_Encrypt_Ex3(XCipherSession xCipherSession, int hKeyHandle,
                               int uiAlgID, int msgNum, int listLen, int[] uiMsgFormat, int[] uiMsgLen, byte[][]
                                       msgSet, byte[] pucIV, int uiIVLength, byte[] auxKey, int auxKeyLen, byte[] pucDataOutput,
                               int[] puiOutputLength) throws CryptoException {
        // hKeyHandle is an int here, unlike the long handles of SDF_Encrypt, so a handle from the
        // long[] outputs needs narrowing; msgNum, listLen and the format and length arrays
        // describe the messages in msgSet.
        return m_xengine.SDF_Encrypt_Ex3(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),hKeyHandle,
                uiAlgID,msgNum,listLen,uiMsgFormat,uiMsgLen,msgSet,pucIV,uiIVLength,auxKey,auxKeyLen,pucDataOutput,puiOutputLength);
    }

    public int SDF_Decrypt_Ex3(XCipherSession xCipherSession, int hKeyHandle, int
            uiAlgID, int msgNum, int listLen, int[]
                                       uiMsgFormat, int[] uiMsgLen, byte[][] msgSet, byte[] pucIV, int
                                       uiIVLength, byte[] auxKey, int auxKeyLen, byte[]
                                       pucDataOutput, int[] puiOutputLength) throws CryptoException {
        // Exactly the same argument list as SDF_Encrypt_Ex3, sent to the decrypt method.
        return m_xengine.SDF_Decrypt_Ex3(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),hKeyHandle,
                uiAlgID,msgNum,listLen,uiMsgFormat,uiMsgLen,msgSet,pucIV,uiIVLength,auxKey,auxKeyLen,pucDataOutput,puiOutputLength);
    }

    public int SDF_ExchangeFpe( XCipherSession xCipherSession, int hKeyHandle,
                                int hDstKeyHandle, int uiAlgID, int msgNum, int listLen, int[]
                                        uiMsgFormat, int[] uiMsgLen, byte[][] msgSet, byte[]
                                        pucIV, int uiIVLength, byte[] auxKey, int auxKeyLen, byte[]
                                        pucDstIV, int uiDstIVLength, byte[] dstAuxKey,
                                int dstAuxKeyLen, byte[] pucDataOutput, int[] puiOutputLength) throws
            CryptoException {
        // Takes source and destination key handles, each with its own IV and auxiliary key plus
        // lengths, and forwards all twenty arguments in declared order.
        return m_xengine.SDF_ExchangeFpe(xCipherSession.getKeySessionHandle(),xCipherSession.getVendor(),hKeyHandle,
                hDstKeyHandle,uiAlgID,msgNum,listLen,uiMsgFormat,uiMsgLen,msgSet,pucIV,uiIVLength,auxKey,auxKeyLen,
                pucDstIV,uiDstIVLength,dstAuxKey,dstAuxKeyLen,pucDataOutput,puiOutputLength);
    }

    public int SDF_ExportKey_SM9(XCipherSession xCipherSession, int uiKeyIndex,
                                 int nKeyType, byte[] pucKeyData, int[] puiKeyLen) throws CryptoException{
        // nKeyType and the key index are forwarded; exported bytes and length return through
        // caller arrays.
        return m_xengine.SDF_ExportKey_SM9(xCipherSession.getKeySessionHandle(), xCipherSession.getVendor(), uiKeyIndex,
                nKeyType, pucKeyData, puiKeyLen);
    }

    public int SDF_ExternalMastKeyGenerateKey_SM9(
            XCipherSession xCipherSession, int uiAlgID,
            int uiKeyBits, byte[] pucIV, byte[] pucEncMastPubKey,
            byte[] pucUserID, int uiUserIDLen, byte[] pucEncData,
            long[] phKeyHandle) throws
            CryptoException {

        // Identity-based generation from a caller-supplied master public key and user id;
        // encrypted data and handle come back through arrays.
        return  m_xengine.SDF_ExternalMastKeyGenerateKey_SM9(
                xCipherSession.getKeySessionHandle(), xCipherSession.getVendor(),
                uiAlgID, uiKeyBits, pucIV, pucEncMastPubKey, pucUserID, uiUserIDLen,
                pucEncData, phKeyHandle) ;
    }

    public int SDF_ImportKeyWithID_SM9(XCipherSession xCipherSession, int uiAlgID,
                                       int uiKeyIndex, byte[] pucUserID, int uiUserIDLen, byte[] pucEncData,
                                       long[] phKeyHandle) throws CryptoException {

        // Takes the user id and encrypted data alongside an internal key index, and returns a
        // handle through phKeyHandle.
        return m_xengine.SDF_ImportKeyWithID_SM9(
                xCipherSession.getKeySessionHandle(), xCipherSession.getVendor(),
                uiAlgID, uiKeyIndex, pucUserID, uiUserIDLen,
                pucEncData, phKeyHandle);
    }

    public int SDF_InternalKeyGenerateKey_SM9( XCipherSession xCipherSession,
                                               int uiAlgID, int uiKeyBits, byte[] pucIV,
                                               int uiMastKeyIndex, int uiKeyIndex, byte[] pucEncData,
                                               long[] phKeyHandle) throws CryptoException {

        // Uses internal master and key indexes instead of caller-supplied key bytes.
        return m_xengine.SDF_InternalKeyGenerateKey_SM9(
                xCipherSession.getKeySessionHandle(), xCipherSession.getVendor(),
                uiAlgID, uiKeyBits, pucIV,
                uiMastKeyIndex, uiKeyIndex, pucEncData, phKeyHandle);
    }

    /**
     * xengine
     */

    public int XENGINESetSecurityEnv(String sIp, int wport, int uAlg, String userId, String devId, String prvKey, int prvKeyLen, String pubKey, int pubKeyLen) throws CryptoException {
        // XENGINE calls take no XCipherSession; host, port and credentials are passed on every
        // call, and key lengths travel apart from the strings.
        return m_xengine.XENGINESetSecurityEnv(sIp,wport, uAlg, userId,devId,prvKey, prvKeyLen, pubKey, pubKeyLen);
    }

    public int XENGINE_GenerateKey_Encap(String ipAddress, int nPort, int nStartingIndex, String pId, int nKga, int nCtype, int nPsize, int nRsize, int nShare, int nThreshold, String pPassword) throws CryptoException {
        // All eleven arguments go straight through in declared order.
        return m_xengine.XENGINE_GenerateKey_Encap(ipAddress,nPort, nStartingIndex, pId,nKga,nCtype, nPsize, nRsize, nShare, nThreshold, pPassword);
    }


    public int XENGINE_MgmtConnect(String pServerIp, int wPort, long[] phEngineMgmt) throws CryptoException {
        // The management handle comes back through the phEngineMgmt array; later Mgmt calls take
        // that value as a plain long.
        return m_xengine.XENGINE_MgmtConnect(pServerIp,wPort,phEngineMgmt);
    }

    public int XENGINE_MgmtDisconnect(long phEngineMgmt) throws CryptoException {
        // Takes the handle value obtained from XENGINE_MgmtConnect.
        return m_xengine.XENGINE_MgmtDisconnect(phEngineMgmt);
    }

    public int XENGINE_SetCredential_Encap(String ipAddress, int nPort, int nIndex, int nOp, String pPasswd, int nPassLen) throws CryptoException {
        // nOp is forwarded untouched; the wrapper does not check pPasswd against nPassLen.
        return m_xengine.XENGINE_SetCredential_Encap(ipAddress,nPort,nIndex, nOp, pPasswd, nPassLen);
    }

    public int XENGINE_StartService_Encap(String ipAddress, int nPort, int nIndex, String pPasswd, int nPassLen) throws CryptoException {
        // Same host, port, index and password arguments as the stop call.
        return m_xengine.XENGINE_StartService_Encap(ipAddress,nPort,nIndex, pPasswd, nPassLen);
    }

    public int XENGINE_StopService_Encap(String ipAddress, int nPort, int nIndex, String pPasswd, int nPassLen) throws CryptoException {
        // Counterpart argument list to XENGINE_StartService_Encap.
        return m_xengine.XENGINE_StopService_Encap(ipAddress,nPort, nIndex, pPasswd, nPassLen);
    }

    /**初始化 IBC 系统*/
    public int XENGINE_SetupIBCSystem_Encap_Ex(String pDomainName, int nSerial, int nKga, int nSchema, int nCtype, int nPsize, int nRsize, int nShare, int nThreshold, int nSetSize, String ipAddress, int nPort, int nStartingIndex, String pPassword) throws CryptoException {
        // Fourteen arguments forwarded in declared order, with domain and scheme settings before
        // connection details.
        return m_xengine.XENGINE_SetupIBCSystem_Encap_Ex(pDomainName,nSerial,nKga,nSchema,nCtype,nPsize,nRsize,nShare,nThreshold,nSetSize,ipAddress,nPort,nStartingIndex,pPassword );
    }

    public int XENGINE_SetPrvKey_Encap(String ipAddress, int nPort, int nIndex, int nShare, int eMode, String pProtectKey, int nProtectKeyLen, int nKeyType, byte[] pKeyData, int nKeyLen, String pPasswd, int nPassLen) throws CryptoException {
        // Protect key and key data each travel with their own length, plus the account password
        // and length.
        return m_xengine.XENGINE_SetPrvKey_Encap(ipAddress,nPort, nIndex, nShare,eMode,pProtectKey,nProtectKeyLen,nKeyType, pKeyData,nKeyLen, pPasswd, nPassLen);
    }

    public int XENGINE_SetParameter_Encap(String ipAddress, int nPort, int nIndex,int nParamType,byte[] pParamData,int nParamLen) throws CryptoException {
        // The parameter bytes and their length are forwarded unchecked.
        return m_xengine.XENGINE_SetParameter_Encap(ipAddress,nPort,nIndex,nParamType,pParamData,nParamLen);
    }

    public int XENGINE_SetSvrPassword_Encap(String ipAddress, int nPort, int nIndex,int nOp, String pPasswd, int nPassLen) throws CryptoException {
        // Same layout as XENGINE_SetCredential_Encap, sent to the server-password method.
        return m_xengine.XENGINE_SetSvrPassword_Encap(ipAddress,nPort,nIndex,nOp,pPasswd,nPassLen);
    }

    public int XENGINE_DelKeySet_Encap(String ipAddress, int nPort, int nIndex) throws CryptoException {
        // Only host, port and index identify the key set.
        return m_xengine.XENGINE_DelKeySet_Encap(ipAddress,nPort,nIndex);
    }

    public int XENGINE_ReadPrvKey_Encap(String ipAddress, int nPort, int nIndex,int[] pnShare,int[] pnType,String pPasswd,int nPassLen,int eMode,byte[] pProtectKey,int nProtectKeyLen,byte[] pData,int [] pnDataLen) throws CryptoException {
        // Share count and key type return through the pnShare and pnType arrays; key data and
        // length through pData and pnDataLen.
        return m_xengine.XENGINE_ReadPrvKey_Encap(ipAddress,nPort, nIndex, pnShare,pnType,pPasswd,nPassLen,eMode,pProtectKey,nProtectKeyLen,pData,pnDataLen);
    }

    public int XENGINE_MgmtReadPrvKey(long hEngineMgmt, int nIndex, int[] pnShare, int[] pnType, String pPasswd, int nPassLen, int eMode, byte[] pProtectKey, int nProtectKeyLen, byte[] pData, int[] pnDataLen) throws CryptoException {
        // Calls a static XCipherLib method rather than m_xengine, and uses an open management
        // handle instead of host and port.
        return XCipherLib.XENGINE_MgmtReadPrvKey(hEngineMgmt, nIndex, pnShare, pnType, pPasswd, nPassLen, eMode, pProtectKey, nProtectKeyLen, pData, pnDataLen);
    }

    public int XENGINE_MgmtQueryStatus(long hEngineMgmt, int nIndex, int nItem, byte[] pData, int[] pnDataLen) {
        // Declares no CryptoException, unlike most methods here; the status bytes and length
        // return through caller arrays.
        return m_xengine.XENGINE_MgmtQueryStatus(hEngineMgmt,nIndex,nItem, pData, pnDataLen);
    }

    public byte[] XENGINE_MgmtTime(long hEngineMgmt, int nIndex, int nOperation) throws CryptoException {
        // Returns the library's byte array directly instead of an int status.
        return m_xengine.XENGINE_MgmtTime(hEngineMgmt,nIndex,nOperation);
    }

    /*x509*/
    public int x509_set_conf(String rootCA, String ip, int port, String pwd, int index, String cnf){
        // Declares no CryptoException; the configuration strings, port and index are forwarded as
        // given.
        return  m_xengine.x509_set_conf(rootCA, ip, port, pwd,  index,  cnf);
    }

    public int x509_get_cert(String input, byte[] output) throws CryptoException {
        // The certificate is written into the caller's output array and the library's status is
        // returned.
        return  m_xengine.x509_get_cert( input, output );
    }


}
