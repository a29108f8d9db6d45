/*
 * Wraps a pooled cipher-engine singleton for SM9, SM4, SM2 and SM3 work, with one session pool per
 * key index. The constructors create those pools. Each operation then takes a session from the
 * pool for the index it needs, makes its engine calls, and hands the session back from a finally
 * block. The bulk format-preserving paths split bean lists into chunks, import a supplied key into
 * each chunk's session and destroy it afterwards. The SM9 and envelope methods draw a fresh random
 * 16-byte data key, wrap it for recipients and then reuse that chunked path. TaskCallable packages
 * the FF1 variant of the chunked path as a Callable.
 */
package net.pellenix.javakgc.base.sm9.engine;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;

import javax.crypto.NoSuchPaddingException;

import net.pellenix.javakgc.base.sm9.bean.ConvertUtils;
import net.pellenix.javakgc.base.sm9.bean.ECCSignature;
import net.pellenix.javakgc.base.sm9.bean.FpeBean;
import net.pellenix.javakgc.base.sm9.bean.RecpBean;
import net.pellenix.javakgc.base.utils.Arrays;
import net.pellenix.javakgc.base.utils.CryptUtils;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

public class XCipherEnginePoolEx {
    /**
     * Chunk size handed to CryptUtils.splitList by every chunked path. Each chunk it yields costs
     * one session, one key import when a key is given, and one destroy.
     */
    private int TLVLen = 1024;
    /**
     * Connections per key-index pool. The first constructor leaves it at 1, and the others
     * overwrite it before any pool is created.
     */
    private int connectNum = 1;
    /**
     * Key index of the SM9 pool, used for every SM9 and envelope session.
     */
    private int sm9Index;
    /**
     * Key index of the symmetric pool. It is also the default key handle in fpeEncrypt and
     * fpeDecrypt, where a handle still equal to it means no key was imported and nothing is
     * destroyed.
     */
    private int symIndex;//CK:Common key
    /**
     * Key index of the SM2 pool, used both to take the session and as the internal signing and
     * verifying key.
     */
    private int sm2Index;

    /**
     * Captures an operation code, a pool index, an optional raw key and the beans at construction,
     * so the whole chunked FF1 job can be handed to an executor as one unit.
     */
    public class TaskCallable implements Callable<List<FpeBean>> {
        /**
         * Input beans, held by reference; splitList reads them only when call() runs.
         */
        public List<FpeBean> xCipherBeanList;
        /**
         * Output accumulates here across chunks. Because it is a field, calling call() twice on
         * one task appends the second run's beans after the first's.
         */
        public List<FpeBean> resultList = new ArrayList<>();
        public int operation;
        /**
         * Raw key imported into every chunk's session, or null to use index itself as the key
         * handle.
         */
        public byte[] key;
        public byte[] aux;
        /**
         * Pool index to take sessions from, and the key handle when key is null.
         */
        public int index;

        public TaskCallable(int operation, int index, byte[] key, byte[] aux, List<FpeBean> xCipherBeanList) {
            this.xCipherBeanList = xCipherBeanList;
            this.index = index;
            this.operation = operation;
            this.key = key == null ? null : Arrays.clone(key);
            this.aux = aux == null ? null : Arrays.clone(aux);
        }

        @Override
        public List<FpeBean> call() throws Exception {
            switch (operation) {
                case 0:
                    // Operation 0 encrypts and operation 1 decrypts. Any other value leaves
                    // resultList empty. A chunk that throws CryptoException ends the task with it.
                    List<List<FpeBean>> fpeList = CryptUtils.splitList(xCipherBeanList, TLVLen);
                    // Each chunk gets its own session, its own key import and its own destroy
                    // attempt, so the imported handle is released once that chunk is done. For
                    // three chunks that is three imports and three destroys.
                    for (int i = 0; i < fpeList.size(); i++) {
                        XCipherSession xCipherSession = null;
                        // keyHandle starts equal to index so the finally block can tell whether a
                        // key was imported. It changes only when SDF_ImportKey returns.
                        int keyHandle = index;
                        try {
                            xCipherSession = XCipherEngine.getInstance().SDF_GetSession(index);
                            //传入密钥时先导入密钥
                            if (key != null)
                                keyHandle = (int) XCipherEngine.getInstance().SDF_ImportKey(xCipherSession, key, key.length);
                            // Both cases pass this same FF1 AES-128 algorithm id, so decrypting
                            // needs the same key, or the same index, that was used to encrypt.
                            int algCipher = XCipherConstant.ALG_SSE_FF1_AES128_ECB;
                            List<FpeBean> beanList = XCipherEngine.getInstance().
                                    InnerFpeEncryptEx(xCipherSession, algCipher, keyHandle, null, fpeList.get(i));
                            // Results are appended in chunk order, so resultList follows the order
                            // of xCipherBeanList as long as the engine returns each chunk in its
                            // own order.
                            resultList.addAll(beanList);
                        } catch (CryptoException e) {
                            // Rethrown unchanged. The finally below still runs as it propagates,
                            // releasing this chunk's key and session; later chunks are not
                            // attempted.
                            throw e;
                        } finally {
                            try {
                                // Only a key imported for this chunk is destroyed, and the session
                                // goes back even when that fails.
                                try {
                                    if (keyHandle != index)
                                        XCipherEngine.getInstance().SDF_DestroyKey(xCipherSession, keyHandle);
                                } finally {
                                    XCipherEngine.getInstance().SDF_PutSession(xCipherSession);
                                }
                            } catch (CryptoException e) {
                                // Cleanup failures are only printed, so they never replace the
                                // returned list or a CryptoException already propagating.
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case 1:
                    // Mirrors case 0 step for step; the only difference is the call to
                    // InnerFpeDecryptEx.
                    List<List<FpeBean>> fpList = CryptUtils.splitList(xCipherBeanList, TLVLen);
                    for (int i = 0; i < fpList.size(); i++) {
                        XCipherSession xSession = null;
                        int keyHandle = index;
                        try {
                            xSession = XCipherEngine.getInstance().SDF_GetSession(index);
                            //传入密钥时先导入密钥
                            if (key != null)
                                keyHandle = (int) XCipherEngine.getInstance().SDF_ImportKey(xSession, key, key.length);
                            int algCipher = XCipherConstant.ALG_SSE_FF1_AES128_ECB;
                            List<FpeBean> beanList = XCipherEngine.getInstance().
                                    InnerFpeDecryptEx(xSession, algCipher, keyHandle, null, fpList.get(i));
                            resultList.addAll(beanList);
                        } catch (CryptoException e) {
                            throw e;
                        } finally {
                            try {
                                // Only a key imported for this chunk is destroyed, and the session
                                // goes back even when that fails.
                                try {
                                    if (keyHandle != index)
                                        XCipherEngine.getInstance().SDF_DestroyKey(xSession, keyHandle);
                                } finally {
                                    XCipherEngine.getInstance().SDF_PutSession(xSession);
                                }
                            } catch (CryptoException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return resultList;
        }
    }

    /**
     * Creates four pools: SM9, symmetric, SM2, and the shared KEYINDEX pool unlocked with
     * ConvertUtils.getCommonPwd(), which the SM3 step of signing and verifying draws from.
     * connectNum stays at 1 for each pool.
     */
    public XCipherEnginePoolEx(String ip, int port, int sm9Index, int symIndex, int sm2Index,
                               String sm9password, String symPassword, String sm2Password) throws CryptoException {
        this.sm9Index = sm9Index;
        this.symIndex = symIndex;
        this.sm2Index = sm2Index;
        XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ip, port, sm9Index, sm9password, connectNum);
        XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ip, port, symIndex, symPassword, connectNum);
        XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ip, port, sm2Index, sm2Password, connectNum);
        XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ip, port, XCipherConstant.KEYINDEX, ConvertUtils.getCommonPwd(), connectNum);
    }

    /**
     * Same as the first constructor but with a caller-chosen connection count, and it creates no
     * KEYINDEX pool.
     */
    public XCipherEnginePoolEx(String ip, int port, int sm9Index, int symIndex, int sm2Index,
                               String sm9password, String symPassword, String sm2Password, int connectNum) throws CryptoException {
        this.connectNum = connectNum;
        this.sm9Index = sm9Index;
        this.symIndex = symIndex;
        this.sm2Index = sm2Index;
        XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ip, port, sm9Index, sm9password, connectNum);
        XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ip, port, symIndex, symPassword, connectNum);
        XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ip, port, sm2Index, sm2Password, connectNum);
    }

    /**
     * Creates only the symmetric pool; sm9Index and sm2Index keep their default 0.
     */
    public XCipherEnginePoolEx(String ip, int port, int symIndex, String password, int connectNum) throws CryptoException {
        this.connectNum = connectNum;
        this.symIndex = symIndex;
        XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ip, port, symIndex, password, connectNum);
    }

    /**
     * Returns an SM4-based EMAC of plain under the key at symIndex, so the result is keyed, not a
     * plain digest. A null plain fails at plain.length inside the try, and the finally still hands
     * back the session.
     */
    public byte[] SDF_Hash(byte[] plain) throws CryptoException {
        XCipherSession xSession = null;
        try {
            xSession = XCipherEngine.getInstance().SDF_GetSession(symIndex);
            byte[] hash = XCipherEngine.getInstance().SDF_CalculateMAC(xSession, symIndex, XCipherConstant.ALG_MAC_EMAC_SM4, null, plain, plain.length);
            return hash;
        } finally {
            XCipherEngine.getInstance().SDF_PutSession(xSession);
        }
    }

    /**
     * Signs in two separate phases. First an SM3 digest of plain is computed on a KEYINDEX
     * session, then an internal SM2 signature over that digest is made with the key at sm2Index.
     * The first session is back in its pool before the second is taken.
     */
    public byte[] SDF_InternalSign_ECC(byte[] plain) throws CryptoException {
        XCipherSession xSession = null;
        byte[] hash = null;
        try {
            //sm3
            xSession = XCipherEngine.getInstance().SDF_GetSession(XCipherConstant.KEYINDEX);
            XCipherEngine.getInstance().SDF_HashInit(xSession, XCipherConstant.SGD_SM3, null, null, 0);
            XCipherEngine.getInstance().SDF_HashUpdate(xSession, plain, plain.length);
            hash = XCipherEngine.getInstance().SDF_HashFinal(xSession);
        } finally {
            // The session is tagged with KEYINDEX again before it returns, so the pool gets it
            // back under the index it was taken for.
            if (xSession != null)
                xSession.setIndex(XCipherConstant.KEYINDEX);
            XCipherEngine.getInstance().SDF_PutSession(xSession);
        }
        // hash is null here only if SDF_HashFinal returned null; an exception from the hash calls
        // has already propagated past this point.
        if (hash == null)
            throw new CryptoException("SDF_InternalSign_ECC hash error");
        XCipherSession session = null;
        try {
            session = XCipherEngine.getInstance().SDF_GetSession(sm2Index);
            ECCSignature eSignature = XCipherEngine.getInstance().SDF_InternalSign_ECC_Ex(session, sm2Index, hash, hash.length);
            int bits = XCipherConstant.SM2_KEY_BITS;
            // A 128-byte scratch buffer goes to ECCSignature2SM2RawSig together with SM2_KEY_BITS,
            // and the converted raw signature is returned.
            byte[] ucDataInput = new byte[128];
            return ConvertUtils.ECCSignature2SM2RawSig(eSignature, ucDataInput, ucDataInput.length, bits);
        } finally {
            XCipherEngine.getInstance().SDF_PutSession(session);
        }
    }

    /**
     * Mirrors signing: an SM3 digest is taken on a KEYINDEX session, then the raw signature is
     * turned back into an ECCSignature and checked against the key at sm2Index. The engine's code
     * is returned as it is, not as a boolean, so callers compare it to the engine's success value.
     */
    public int SDF_InternalVerify_ECC(byte[] plain, byte[] signData) throws CryptoException {
        XCipherSession xSession = null;
        byte[] hash = null;
        try {
            //sm3
            xSession = XCipherEngine.getInstance().SDF_GetSession(XCipherConstant.KEYINDEX);
            XCipherEngine.getInstance().SDF_HashInit(xSession, XCipherConstant.SGD_SM3, null, null, 0);
            XCipherEngine.getInstance().SDF_HashUpdate(xSession, plain, plain.length);
            hash = XCipherEngine.getInstance().SDF_HashFinal(xSession);
        } finally {
            if (xSession != null)
                xSession.setIndex(XCipherConstant.KEYINDEX);
            XCipherEngine.getInstance().SDF_PutSession(xSession);
        }
        if (hash == null)
            throw new CryptoException("SDF_InternalVerify_ECC hash error");
        XCipherSession session = null;
        try {
            session = XCipherEngine.getInstance().SDF_GetSession(sm2Index);
            // Conversion errors surface while the SM2 session is held, and the finally below still
            // returns it.
            ECCSignature eSignature = ConvertUtils.SM2RawSig2ECCSignature(signData, signData.length);
            int verifyCode = XCipherEngine.getInstance().SDF_InternalVerify_ECC_Ex(session, sm2Index, hash, hash.length, eSignature);
            return verifyCode;
        } finally {
            XCipherEngine.getInstance().SDF_PutSession(session);
        }
    }

    /**********
     *              SDF_EncryptFpe_SM9()    encrypt each item of xCipherBeanList separately with the given key
     *              after encrypt, update data in xCipherBeanList
     **********/
    public List<FpeBean> SDF_EncryptFpe_SM9(List<FpeBean> xCipherBeanList, byte[] key) throws CryptoException {
        // Beans are updated in place and the same list is returned. Callers holding the list
        // therefore see ciphertext for earlier beans even if a later bean fails and the method
        // throws.
        ListIterator<FpeBean> listIterator = xCipherBeanList.listIterator();
        int keyHandle = 0;
        while (listIterator.hasNext()) {
            FpeBean fpeBean = listIterator.next();
            XCipherSession xCipherSession = null;
            try {
                //这里是单独加密，每次加密之前重新导入密钥
                xCipherSession = XCipherEngine.getInstance().SDF_GetSession(symIndex);
                // The key is imported anew for every bean and destroyed in the finally, so n beans
                // cost n sessions, n imports and n destroys.
                keyHandle = (int) XCipherEngine.getInstance().SDF_ImportKey(xCipherSession, key, key.length);
                int algCipher = XCipherConstant.ALG_CIPHER_SM4_ECB;
                // The bean's own format code is ORed with MSGFORMAT_SEC_SSE_TYPE_BASE, and the
                // SM4-ECB id with ALG_SSE_FPE1. Each bean is thus encrypted under its own format
                // while sharing one key, and decryption must build the same two combinations.
                byte[] encData = XCipherEngine.getInstance().SDF_Encrypt(xCipherSession, keyHandle, fpeBean.getFpeformat() | XCipherConstant.MSGFORMAT_SEC_SSE_TYPE_BASE, algCipher | XCipherConstant.ALG_SSE_FPE1, null, fpeBean.getMsg());
                fpeBean.setMsg(encData);
            } catch (CryptoException e) {
                throw e;
            } finally {
                XCipherEngine.getInstance().SDF_DestroyKey(xCipherSession, keyHandle);
                XCipherEngine.getInstance().SDF_PutSession(xCipherSession);
            }
        }
        return xCipherBeanList;
    }

    /**
     * Inverse of the per-bean encrypt above: the same flags and the same per-bean import and
     * destroy, with each bean's message replaced in place by the decrypted bytes.
     */
    public List<FpeBean> SDF_DecryptFpe_SM9(List<FpeBean> xCipherBeanList, byte[] key) throws CryptoException {
        ListIterator<FpeBean> listIterator = xCipherBeanList.listIterator();
        int keyHandle = 0;
        while (listIterator.hasNext()) {
            FpeBean fpeBean = listIterator.next();
            XCipherSession xCipherSession = null;
            try {
                //这里是单独解密，每次解密之前重新导入密钥
                xCipherSession = XCipherEngine.getInstance().SDF_GetSession(symIndex);
                keyHandle = (int) XCipherEngine.getInstance().SDF_ImportKey(xCipherSession, key, key.length);
                int algCipher = XCipherConstant.ALG_CIPHER_SM4_ECB;
                byte[] plainData = XCipherEngine.getInstance().SDF_Decrypt(xCipherSession, keyHandle,
                        fpeBean.getFpeformat() | XCipherConstant.MSGFORMAT_SEC_SSE_TYPE_BASE,
                        algCipher | XCipherConstant.ALG_SSE_FPE1, null, fpeBean.getMsg());
                fpeBean.setMsg(plainData);
            } catch (CryptoException e) {
                throw e;
            } finally {
                XCipherEngine.getInstance().SDF_DestroyKey(xCipherSession, keyHandle);
                XCipherEngine.getInstance().SDF_PutSession(xCipherSession);
            }
        }
        return xCipherBeanList;
    }

    /*************
     *              SDF_EncryptFpe_SM9(List<FpeBean> xCipherBeanList, List<RecpBean> recpBeanList)
     *              encrypt data xCipherBeanList with SM4 under a random key1; key1 is encrypted with SM9 for each recipient
     **************/
    public List<FpeBean> SDF_EncryptFpe_SM9(List<FpeBean> xCipherBeanList, List<RecpBean> recpBeanList) throws CryptoException {
        //第一步，生成随机数key1
        SecureRandom secureRandom = new SecureRandom();
        // The 16 random bytes become the data key; every recipient gets this same key wrapped
        // under its own uid.
        byte[] key = new byte[16];
        secureRandom.nextBytes(key);
        //第二步，用SM9加密key1，然后将加密后的密钥key1存储于对象recpBeanList中
        ListIterator<RecpBean> listIterator = recpBeanList.listIterator();
        // All recipients are wrapped before any data is touched. An SM9 failure therefore throws
        // before fpeEncrypt runs, although earlier recipients already hold their encKey.
        while (listIterator.hasNext()) {
            RecpBean recpBean = listIterator.next();
            XCipherSession session = null;
            try {
                session = XCipherEngine.getInstance().SDF_GetSession(sm9Index);
                //SM9加密
                byte[] encKey = XCipherEngine.getInstance().SDF_Encrypt_SM9(session, recpBean.getUid(), key);
                // The wrapped key reaches the caller only through this bean field; the return
                // value carries just the encrypted data.
                recpBean.setEncKey(encKey);
            } catch (CryptoException e) {
                // Rewrapped as a new CryptoException that carries only the message.
                throw new CryptoException(e.getMessage());
            } finally {
                XCipherEngine.getInstance().SDF_PutSession(session);
            }
        }
        //第三步，调用fpeEncrypt使用随机数key1加密明文数据
        return fpeEncrypt(key, key, xCipherBeanList);
    }

    /********
     *              SDF_DecryptFpe_SM9(List<FpeBean> xCipherBeanList, RecpBean recpBean)
     *              decrypt data xCipherBeanList , which is encrypted with SM4 and key1 is encrypted with SM9.
     *              the RecpBean recpBean store key1
     **********/
    public List<FpeBean> SDF_DecryptFpe_SM9(List<FpeBean> xCipherBeanList, RecpBean recpBean) throws CryptoException {
        // The recipient's encKey must be the SM9-wrapped data key made for its uid, by the
        // recipient-list encrypt or by the SM9 forward.
        if (recpBean == null)
            throw new CryptoException("recp list is null");
        XCipherSession session = null;
        try {
            // This SM9 session stays checked out while fpeDecrypt runs, because the finally fires
            // only after the return value is computed. Meanwhile fpeDecrypt takes its own sessions
            // from the symIndex pool.
            session = XCipherEngine.getInstance().SDF_GetSession(sm9Index);
            //第一步，SM9解密recp中被加密的密钥key
            byte[] key = XCipherEngine.getInstance().SDF_Decrypt_SM9(session, recpBean.getUid(), recpBean.getEncKey());
            //第二步，调用fpeDecrypt完成数据解密
            return fpeDecrypt(key, key, xCipherBeanList);
        } catch (CryptoException e) {
            throw new CryptoException(e.getMessage());
        } finally {
            XCipherEngine.getInstance().SDF_PutSession(session);
        }
    }

    /***********
     *              SDF_ForwardEncrypt_SM9(List<FpeBean> xCipherBeanList, RecpBean recpBean, List<RecpBean> destRecpBeanList)
     *              这一函数，进行代理加密，先通过SDF_DecryptFpe_SM9对数据进行解密，然后生成新的随机密钥，
     *              用SM9为每个目的接收方加密该密钥（存于destRecpBeanList的encKey中），再用该密钥加密数据
     ************/
    public List<FpeBean> SDF_ForwardEncrypt_SM9(List<FpeBean> xCipherBeanList, RecpBean recpBean, List<RecpBean> destRecpBeanList) throws CryptoException {
        // Forwarding re-keys the data. It decrypts with the source recipient's key, draws a fresh
        // 16-byte key, wraps that key for each destination and then encrypts under it, so the
        // source recipient's old encKey does not open the result.
        if (recpBean == null)
            throw new CryptoException("recp list is null");
        //第一步，调用SDF_DecryptFpe_SM9解密xCipherBeanList数据
        try {
            // From here xCipherBeanList refers to the plaintext list built by fpeDecrypt, not the
            // list the caller passed.
            xCipherBeanList = SDF_DecryptFpe_SM9(xCipherBeanList, recpBean);
            //第二步，生成新的随机密钥
            SecureRandom secureRandom = new SecureRandom();
            byte[] key = new byte[16];
            secureRandom.nextBytes(key);
            //第三步，使用SM9为每个目的接收方加密新的随机密钥key
            ListIterator<RecpBean> listIterator = destRecpBeanList.listIterator();
            // Each destination's encKey is overwritten on the caller's own bean, one SM9 session
            // per destination.
            while (listIterator.hasNext()) {
                XCipherSession session = null;
                RecpBean destBean = listIterator.next();
                try {
                    session = XCipherEngine.getInstance().SDF_GetSession(sm9Index);
                    //SM9加密
                    byte[] encKey = XCipherEngine.getInstance().SDF_Encrypt_SM9(session, destBean.getUid(), key);
                    destBean.setEncKey(encKey);
                } catch (CryptoException e) {
                    // If SM9 encryption fails for one destination, the forward stops with that
                    // error, and the data is not encrypted under the new key.
                    throw e;
                } finally {
                    XCipherEngine.getInstance().SDF_PutSession(session);
                }

            }
            //使用随机密钥key,加密数据
            return fpeEncrypt(key, key, xCipherBeanList);
        } catch (CryptoException e) {
            // Failures from the decrypt, from the wrapping loop and from fpeEncrypt all land here
            // and are rewrapped with their message only.
            throw new CryptoException(e.getMessage());
        }
    }

    /***********************
     *              SDF_ForwardP7Encrypt_SM9()函数，进行代理加密，先通过SDF_DecryptFpe_SM9对数据进行解密，
     *              然后生成新的随机密钥，用数字信封为目的接收方封装该密钥，再用该密钥加密数据
     *************************/
    public List<FpeBean> SDF_ForwardP7Encrypt_SM9(List<FpeBean> xCipherBeanList, RecpBean recpBean, List<RecpBean> destRecpBeanList) throws CryptoException {
        // Like the SM9 forward, but the new key is sealed once in a digital envelope addressed to
        // all destinations together, with the source recipient's uid passed as the first identity.
        if (recpBean == null)
            throw new CryptoException("recp list is null");
        XCipherSession session = null;
        try {
            //第一步，调用SDF_DecryptFpe_SM9解密xCipherBeanList数据
            xCipherBeanList = SDF_DecryptFpe_SM9(xCipherBeanList, recpBean);
            //第二步，拼接接收方列表（以";"分隔），调用SDF_EncapEnvelope_Ex封装密钥
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < destRecpBeanList.size(); i++)
                stringBuilder.append(new String(destRecpBeanList.get(i).getUid())).append(";");
            // The trailing separator is cut off, so uids u1 and u2 give "u1;u2;" and then "u1;u2".
            // An empty list yields "" directly, which keeps substring away from an end index of
            // -1.
            String recpList = destRecpBeanList.isEmpty() ? "" : stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
            SecureRandom secureRandom = new SecureRandom();
            byte[] key = new byte[16];
            secureRandom.nextBytes(key);
            // This session is taken only after the decrypt has finished, and it is held through
            // fpeEncrypt until the finally below.
            session = XCipherEngine.getInstance().SDF_GetSession(sm9Index);
            XCipherResponse response = XCipherEngine.getInstance().SDF_EncapEnvelope_Ex(session, recpBean.getUid(), recpBean.getUid().length, recpList.getBytes(),
                    recpList.getBytes().length, key, key.length, null, null, null, null, false);
            // Any code other than SDR_OK becomes a CryptoException built from that code, and the
            // catch below rewraps it with its message.
            if (response.getRetCode() == XCipherConstant.SDR_OK) {
                byte[] encKey = response.getRetData();
                //关联密钥加密密文
                ListIterator<RecpBean> listIterator = destRecpBeanList.listIterator();
                while (listIterator.hasNext()) {
                    RecpBean bean = listIterator.next();
                    // Every destination gets the same envelope bytes, since one envelope covers
                    // the whole list.
                    bean.setEncKey(encKey);
                }
                //使用随机密钥key,加密数据
                return fpeEncrypt(key, key, xCipherBeanList);
            } else {
                throw new CryptoException(response.getRetCode());
            }
        } catch (CryptoException e) {
            throw new CryptoException(e.getMessage());
        } finally {
            XCipherEngine.getInstance().SDF_PutSession(session);
        }
    }

    /************************
     *              SDF_ForwardP7Decrypt_SM9()函数，先通过SDF_DecapEnvelope_Ex解开数字信封取得密钥，
     *              再用该密钥对数据进行解密
     ************************/
    public List<FpeBean> SDF_ForwardP7Decrypt_SM9(List<FpeBean> xCipherBeanList, RecpBean recpBean) throws CryptoException {
        // Opens the envelope with the recipient's uid and encKey, then decrypts the beans with the
        // recovered key through fpeDecrypt. encKey must be non-null, because its length is read
        // before the engine call.
        if (recpBean == null)
            throw new CryptoException("recp list is null");
        XCipherSession session = null;
        try {
            session = XCipherEngine.getInstance().SDF_GetSession(sm9Index);
            //DecapEnvelope
            XCipherResponse response = XCipherEngine.getInstance().SDF_DecapEnvelope_Ex(session, recpBean.getUid(), recpBean.getUid().length,
                    recpBean.getEncKey(), recpBean.getEncKey().length, null, null, null, null, false);
            // The key is used only when the engine reports SDR_OK; any other code is thrown, so no
            // decryption runs with an unopened envelope.
            if (response.getRetCode() == XCipherConstant.SDR_OK) {
                byte[] key = response.getRetData();
                return fpeDecrypt(key, key, xCipherBeanList);
            } else {
                throw new CryptoException(response.getRetCode());
            }
        } catch (CryptoException e) {
            throw new CryptoException(e.getMessage());
        } finally {
            XCipherEngine.getInstance().SDF_PutSession(session);
        }
    }


    /****
     *              fpeEncrypt(byte[] key, byte[] aux, List<FpeBean> xCipherBeanList)
     *              encrypt xCipherBeanList data with key in 1024 long packets
     ******/
    public List<FpeBean> fpeEncrypt(byte[] key, byte[] aux, List<FpeBean> xCipherBeanList) throws CryptoException {
        // Chunked SM4 encryption used by the SM9 and forward paths. When key is null, the key at
        // symIndex encrypts directly; otherwise key is imported for each chunk and destroyed after
        // it.
        List<List<FpeBean>> fpeList = CryptUtils.splitList(xCipherBeanList, TLVLen);
        List<FpeBean> resultList = new ArrayList<FpeBean>();
        // index doubles as the key handle. It stays symIndex when key is null, so the finally
        // skips SDF_DestroyKey for the pool's own key.
        int index = symIndex;
        for (int i = 0; i < fpeList.size(); i++) {
            XCipherSession xCipherSession = null;
            try {
                xCipherSession = XCipherEngine.getInstance().SDF_GetSession(symIndex);
                //传入密钥时先导入密钥
                if (key != null)
                    index = (int) XCipherEngine.getInstance().SDF_ImportKey(xCipherSession, key, key.length);
                List<FpeBean> beanList = XCipherEngine.getInstance().
                        InnerSM4EncryptEx(xCipherSession, index, null, fpeList.get(i));
                resultList.addAll(beanList);
            } catch (Exception e) {
                throw new CryptoException(e.getMessage());
            } finally {
                try {
                    if (index != symIndex)
                        XCipherEngine.getInstance().SDF_DestroyKey(xCipherSession, index);
                    XCipherEngine.getInstance().SDF_PutSession(xCipherSession);
                } catch (CryptoException e) {
                    // Cleanup errors are only printed, so a chunk's result or its exception is
                    // what the caller sees.
                    e.printStackTrace();
                }
            }
        }
        return resultList;
    }

    /***********
     *              fpeDecrypt(byte[] key, byte[] aux, List<FpeBean> xCipherBeanList)
     *              decrypt xCipherBeanList data with key in 1024 long packets
     ***********/
    private List<FpeBean> fpeDecrypt(byte[] key, byte[] aux, List<FpeBean> xCipherBeanList) throws CryptoException {
        // This is the decrypting mirror of fpeEncrypt, with the same chunking, key handling and
        // failure handling: a chunk that fails ends the call with its error.
        List<List<FpeBean>> fpList = CryptUtils.splitList(xCipherBeanList, TLVLen);
        List<FpeBean> resultList = new ArrayList<FpeBean>();
        int index = symIndex;
        for (int i = 0; i < fpList.size(); i++) {
            XCipherSession xSession = null;
            try {
                xSession = XCipherEngine.getInstance().SDF_GetSession(symIndex);
                //传入密钥时先导入密钥
                if (key != null)
                    index = (int) XCipherEngine.getInstance().SDF_ImportKey(xSession, key, key.length);
                List<FpeBean> beanList = XCipherEngine.getInstance().
                        InnerSM4DecryptEx(xSession, index, null, fpList.get(i));
                resultList.addAll(beanList);
            } catch (CryptoException | IOException e) {
                throw new CryptoException(e.getMessage());
            } catch (InvalidKeyException e) {
                throw new CryptoException(e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                throw new CryptoException(e.getMessage());
            } catch (NoSuchProviderException e) {
                throw new CryptoException(e.getMessage());
            } catch (NoSuchPaddingException e) {
                throw new CryptoException(e.getMessage());
            } catch (InvalidAlgorithmParameterException e) {
                throw new CryptoException(e.getMessage());
            } finally {
                try {
                    if (index != symIndex)
                        XCipherEngine.getInstance().SDF_DestroyKey(xSession, index);
                    XCipherEngine.getInstance().SDF_PutSession(xSession);
                } catch (CryptoException e) {
                    // As in fpeEncrypt, destroy and return failures are printed and do not stop
                    // the remaining chunks.
                    e.printStackTrace();
                }
            }
        }
        return resultList;
    }
}
