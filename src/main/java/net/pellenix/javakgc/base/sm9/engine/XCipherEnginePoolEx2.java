/*
 * Encrypts and decrypts the messages in FpeBean lists through XCipherEngine sessions, with an SM9
 * layer that makes or reuses a data key and wraps it for each recipient. The constructors build a
 * fixed thread pool of connectNum threads and register key index pools with the engine for the
 * indexes the later calls use. The key-based methods run bean by bean on the calling thread,
 * taking a session and importing the key for each bean, and they change the beans in place. The
 * recipient-based methods settle the key and uid first. They then hand the list to fpeOperation,
 * which cuts it into slices, runs one TaskCallable per slice on the pool and joins the results in
 * slice order.
 */
package net.pellenix.javakgc.base.sm9.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import net.pellenix.javakgc.base.sm9.bean.FpeBean;
import net.pellenix.javakgc.base.sm9.bean.RecpBean;
import net.pellenix.javakgc.base.utils.Arrays;
import net.pellenix.javakgc.base.utils.CryptUtils;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

/**
 * SM9混合加解密时采用多线程的方式来处理并发，提升效率。
 */
public class XCipherEnginePoolEx2 {

    /**
     * Passed as the split argument to splitList inside each TaskCallable, which reads it from the
     * enclosing instance; each resulting chunk takes its own session and, with a key, its own
     * import.
     */
    private int TLVLen = 1024;
    /**
     * Sets the size of the fixed thread pool, the pool size given to SDF_CreateKeyIndexPool for
     * each index, and the split argument in fpeOperation. It stays 1 under the first constructor,
     * so a single thread works through every slice.
     */
    private int connectNum = 1;
    /**
     * Made once per instance in the constructor and shared by every fpeOperation call on it; the
     * cast gives access to getCompletedTaskCount.
     */
    private ThreadPoolExecutor executorService;
    /**
     * Session index for envelope exchange, key export and the default key handle in SM9 tasks; the
     * symmetric-only constructor leaves it at 0, and mastIndex as well.
     */
    private int sm9Index;
    /**
     * Pool index for the key-based methods, which take one session from it per bean.
     */
    private int symIndex;
    /**
     * Index whose session generates the temporary data key in hybrid encryption and destroys its
     * handle afterwards.
     */
    private int mastIndex;

    /**
     * Worker for one slice from fpeOperation. Operation 0 encrypts, 1 decrypts, and any other
     * value returns an empty list. Each chunk takes its own session. A chunk that throws
     * CryptoException ends the task with it.
     */
    public class TaskCallable implements Callable<List<FpeBean>> {
        /**
         * Filled chunk by chunk in the order splitList returns them; a new TaskCallable starts
         * with an empty list.
         */
        public List<FpeBean> resultList = new ArrayList<>();

        public List<FpeBean> xCipherBeanList;
        public int operation;
        public int index;
        public byte[] key;
        public byte[] uid;

        /**
         * One fpeOperation call gives every slice's task the same key and uid; index picks the
         * session pool for every chunk.
         */
        public TaskCallable(int operation, int index, byte[] key, byte[] uid, List<FpeBean> xCipherBeanList) {
            this.xCipherBeanList = xCipherBeanList;
            this.index = index;
            this.operation = operation;

            this.key = key == null ? null : Arrays.clone(key);
            this.uid = uid == null ? null : Arrays.clone(uid);
        }

        public List<FpeBean> call() throws Exception {

            switch (operation) {
                case 0: { //加密
                    List<List<FpeBean>> fpeList = CryptUtils.splitList(xCipherBeanList, TLVLen);
                    // Chunks run one after another on this thread; the next chunk starts only
                    // after the previous one's key and session have been released.
                    for (int i = 0; i < fpeList.size(); i++) { //分片计算
                        XCipherSession xCipherSession = null;
                        int keyHandle = index;
                        try {
                            xCipherSession = XCipherEngine.getInstance().SDF_GetSession(index);
                            // Without a key the chunk runs against index as given. With a key, the
                            // chunk runs against the handle the import returns, and that is the
                            // value the finally block passes to SDF_DestroyKey.
                            if (key != null) {
                                keyHandle = XCipherEngine.getInstance().SDF_ImportKeyWithID_SM9(xCipherSession, index, uid, key);
                            }

                            // The list returned by the engine is appended, not the input chunk, so
                            // results follow chunk order.
                            List<FpeBean> list = XCipherEngine.getInstance().InnerSM4EncryptEx(xCipherSession, keyHandle, null, fpeList.get(i));

                            resultList.addAll(list);
                        } catch (CryptoException e) {
                            // Rethrown unchanged so the Future carries it and fpeOperation can
                            // unwrap it; the finally block still releases the key and session
                            // first.
                            throw e;
                        } finally {
                            // Runs whether or not the chunk succeeded. Only an imported key is
                            // destroyed; if that throws, the session still goes back and the error
                            // is only printed.
                            try {
                                try {
                                    if (keyHandle != index)
                                        XCipherEngine.getInstance().SDF_DestroyKey(xCipherSession, keyHandle);
                                } finally {
                                    XCipherEngine.getInstance().SDF_PutSession(xCipherSession);
                                }
                            } catch (CryptoException e) {
                                // A release failure is not passed on, so a chunk whose encryption
                                // succeeded still counts as done.
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Without this break control would fall into case 1 and also decrypt the same
                // beans.
                break;

                // Same steps as case 0, with InnerSM4DecryptEx in place of the encrypt call and
                // the same rule for importing and destroying the key.
                case 1: { //解密
                    List<List<FpeBean>> fpList = CryptUtils.splitList(xCipherBeanList, TLVLen);
                    for (int i = 0; i < fpList.size(); i++) { //分片计算
                        XCipherSession xSession = null;
                        int keyHandle = index;
                        try {
                            xSession = XCipherEngine.getInstance().SDF_GetSession(index);
                            if (key != null) {
                                keyHandle = XCipherEngine.getInstance().SDF_ImportKeyWithID_SM9(xSession, index, uid, key);
                            }

                            List<FpeBean> list = XCipherEngine.getInstance().InnerSM4DecryptEx(xSession, keyHandle, null, fpList.get(i));
                            resultList.addAll(list);
                        } catch (CryptoException e) {
                            throw e;
                        } finally {
                            try {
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
                }
                break;
                // An unknown operation does no work and returns the empty resultList.
                default:
                    break;
            }

            return resultList;
        }

    }

    /**
     * Uses the default connectNum of 1. The three pools are registered in the order SM9,
     * symmetric, mast; a failing registration makes the constructor throw after the thread pool
     * already exists.
     */
    public XCipherEnginePoolEx2(String ip, int port, int sm9Index, int symIndex, int mastIndex, String sm9password, String symPassword, String mastPassword) throws CryptoException {
        this.sm9Index = sm9Index;
        this.symIndex = symIndex;
        this.mastIndex = mastIndex;

        executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(connectNum);

        XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ip, port, sm9Index, sm9password, connectNum);
        XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ip, port, symIndex, symPassword, connectNum);
        XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ip, port, mastIndex, mastPassword, connectNum);
    }

    /**
     * connectNum must be at least 1, or newFixedThreadPool throws IllegalArgumentException. The
     * third pool is built for sm2Index, which serves as mastIndex.
     */
    public XCipherEnginePoolEx2(String ip, int port, int sm9Index, int symIndex, int sm2Index, String sm9password, String symPassword, String sm2Password, int connectNum) throws CryptoException {
        this.connectNum = connectNum;
        this.sm9Index = sm9Index;
        this.symIndex = symIndex;
        this.mastIndex = sm2Index;

        executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(connectNum);

        XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ip, port, sm9Index, sm9password, connectNum);
        XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ip, port, symIndex, symPassword, connectNum);
        XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ip, port, sm2Index, sm2Password, connectNum);
    }

    /**
     * Registers only the symmetric index, which serves the key-based methods; sm9Index and
     * mastIndex keep their default 0.
     */
    public XCipherEnginePoolEx2(String ip, int port, int symIndex, String password, int connectNum) throws CryptoException {
        this.connectNum = connectNum;
        this.symIndex = symIndex;

        executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(connectNum);

        XCipherEngine.getInstance().SDF_CreateKeyIndexPool(ip, port, symIndex, password, connectNum);
    }

    // 对称加密
    public List<FpeBean> SDF_EncryptFpe_SM9(List<FpeBean> xCipherBeanList, byte[] key) throws CryptoException {

        // Each bean takes a session from the symIndex pool and imports key, which must be non-null
        // because key.length is read. Its message is encrypted and the result stored back into the
        // same bean, and the list returned is the argument itself.
        ListIterator<FpeBean> listIterator = xCipherBeanList.listIterator();

        int keyHandle = 0;
        while (listIterator.hasNext()) {
            FpeBean bean = listIterator.next();
            XCipherSession xCipherSession = null;
            try {
                xCipherSession = XCipherEngine.getInstance().SDF_GetSession(symIndex);
                // The key is imported again for every bean and destroyed in the finally block
                // before the session goes back.
                keyHandle = (int) XCipherEngine.getInstance().SDF_ImportKey(xCipherSession, key, key.length);
                int algCipher = XCipherConstant.ALG_CIPHER_SM4_ECB;
                // The message format is the bean's own format ORed with the SSE base flag, and the
                // algorithm is the SM4 ECB constant ORed with the FPE1 flag.
                byte[] data = XCipherEngine.getInstance().SDF_Encrypt(xCipherSession, keyHandle, bean.getFpeformat() | XCipherConstant.MSGFORMAT_SEC_SSE_TYPE_BASE, algCipher | XCipherConstant.ALG_SSE_FPE1, null, bean.getMsg());
                bean.setMsg(data);
            } catch (CryptoException e) {
                throw e;
            } finally {
                // DestroyKey runs before PutSession; if DestroyKey throws, PutSession is skipped
                // and that exception replaces any thrown from the try block.
                XCipherEngine.getInstance().SDF_DestroyKey(xCipherSession, keyHandle);
                XCipherEngine.getInstance().SDF_PutSession(xCipherSession);
            }
        }
        return xCipherBeanList;
    }

    //对称解密
    public List<FpeBean> SDF_DecryptFpe_SM9(List<FpeBean> xCipherBeanList, byte[] key) throws CryptoException {

        // Mirrors the key-based encrypt: one symIndex session and one key import per bean,
        // SDF_Decrypt with the same format and algorithm flags, and the plaintext written back
        // into each bean.
        ListIterator<FpeBean> listIterator = xCipherBeanList.listIterator();

        int keyHandle = 0;
        while (listIterator.hasNext()) {
            FpeBean bean = listIterator.next();
            XCipherSession xCipherSession = null;
            try {
                xCipherSession = XCipherEngine.getInstance().SDF_GetSession(symIndex);
                keyHandle = (int) XCipherEngine.getInstance().SDF_ImportKey(xCipherSession, key, key.length);
                int algCipher = XCipherConstant.ALG_CIPHER_SM4_ECB;
                byte[] data = XCipherEngine.getInstance().SDF_Decrypt(xCipherSession, keyHandle, bean.getFpeformat() | XCipherConstant.MSGFORMAT_SEC_SSE_TYPE_BASE, algCipher | XCipherConstant.ALG_SSE_FPE1, null, bean.getMsg());
                bean.setMsg(data);
            } catch (CryptoException e) {
                throw e;
            } finally {
                XCipherEngine.getInstance().SDF_DestroyKey(xCipherSession, keyHandle);
                XCipherEngine.getInstance().SDF_PutSession(xCipherSession);
            }
        }
        return xCipherBeanList;
    }

    // 混合加密
    public List<FpeBean> SDF_EncryptFpe_SM9(List<FpeBean> xCipherBeanList, List<RecpBean> recpBeanList) throws CryptoException {
        // These end up as the data key and the uid handed to every encrypt task.
        byte[] ENCKEY = null;
        byte[] CIPHER_ID = null;

        // Only the first recipient is checked. If it already carries an encKey, that key and its
        // uid are reused, no new key is made and the other recipients' encKey fields are left as
        // they are. An empty list or a null first element leads to key generation.
        if (!recpBeanList.isEmpty() && recpBeanList.get(0) != null) {
            RecpBean recpBeanItem = recpBeanList.get(0);
            if (recpBeanItem.getEncKey() != null) {
                ENCKEY = recpBeanItem.getEncKey();
                CIPHER_ID = recpBeanItem.getUid();
            }
        }

        if (ENCKEY == null) {
            XCipherSession xMastSession = null;
            XCipherSession xSession = null;
            long lTempKeyHandle = 0;
            try {
                //生成临时密钥
                int uiAlgId = 0;
                // Algorithm id 0 and 256 key bits go to the generator with the mast and SM9
                // indexes; the returned data becomes the key, and the handle is kept only so it
                // can be destroyed.
                int uiKeyBits = 256;
                xMastSession = XCipherEngine.getInstance().SDF_GetSession(mastIndex);
                XCipherResponse xCipherResponse = XCipherEngine.getInstance().SDF_InternalKeyGenerateKey_SM9(xMastSession, uiAlgId, uiKeyBits, null, mastIndex, sm9Index);
                ENCKEY = xCipherResponse.getRetData();
                lTempKeyHandle = xCipherResponse.getPhKeyHandle();

                xSession = XCipherEngine.getInstance().SDF_GetSession(sm9Index);
                // CIPHER_ID is exported from the SM9 index with the ENC_ID key type and passed as
                // the last argument of each envelope exchange.
                CIPHER_ID = XCipherEngine.getInstance().SDF_ExportKey_SM9(xSession, sm9Index, XCipherConstant.SM9_KEY_TYPE_ENC_ID);
                // 将密钥封装给列表中的所有接收者
                ListIterator<RecpBean> listIterator = recpBeanList.listIterator();
                // Each recipient's encKey is overwritten with the envelope for its own uid; with
                // an empty list no envelope is made, but the data is still encrypted.
                while (listIterator.hasNext()) {
                    RecpBean recpBean = listIterator.next();
                    byte[] data = XCipherEngine.getInstance().SDF_ExchangeDigitEnvelope_Ex2(xSession, sm9Index, ENCKEY, recpBean.getUid(), CIPHER_ID);
                    recpBean.setEncKey(data);
                }
            } finally {
                // The SM9 session goes back first, then the temporary key is destroyed on the mast
                // session and that session goes back; a handle of 0 or less is not destroyed.
                if (xSession != null)
                    XCipherEngine.getInstance().SDF_PutSession(xSession);
                if (xMastSession != null) {
                    if (lTempKeyHandle > 0) {
                        XCipherEngine.getInstance().SDF_DestroyKey(xMastSession, lTempKeyHandle);
                    }
                    XCipherEngine.getInstance().SDF_PutSession(xMastSession);
                }
            }
        }

        // With a non-null ENCKEY each chunk imports it under sm9Index with CIPHER_ID as the uid.
        return fpeOperation(0, sm9Index, ENCKEY, CIPHER_ID, xCipherBeanList);
    }

    public List<FpeBean> SDF_DecryptFpe_SM9(List<FpeBean> xCipherBeanList, RecpBean recpBean) throws CryptoException {
        // Only a null recpBean is rejected. Its encKey and uid go to every decrypt task, and a
        // null encKey makes the chunks run against sm9Index without any import.
        if (recpBean == null) {
            throw new CryptoException("recp list is null");
        }

        return fpeOperation(1, sm9Index, recpBean.getEncKey(), recpBean.getUid(), xCipherBeanList);
    }

    /**
     * Wraps recpBean's key again for each destination, using recpBean's uid, then encrypts the
     * data with that same key. A failing exchange, like an error from fpeOperation, is rethrown
     * with only its message.
     */
    public List<FpeBean> SDF_ForwardEncrypt_SM9(List<FpeBean> xCipherBeanList, RecpBean recpBean, List<RecpBean> destRecpBeanList) throws CryptoException {
        if (recpBean == null) {
            throw new CryptoException("recp list is null");
        }

        try {
            // Each destination takes its own session from the sm9Index pool, which goes back in
            // the finally block even when the exchange fails.
            ListIterator<RecpBean> destIterator = destRecpBeanList.listIterator();
            while (destIterator.hasNext()) {
                XCipherSession xCipherSession = null;
                RecpBean recpBeanItem = destIterator.next();
                try {
                    xCipherSession = XCipherEngine.getInstance().SDF_GetSession(sm9Index);
                    byte[] data = XCipherEngine.getInstance().SDF_ExchangeDigitEnvelope_Ex2(xCipherSession, sm9Index, recpBean.getEncKey(), recpBeanItem.getUid(), recpBean.getUid());
                    recpBeanItem.setEncKey(data);
                } catch (CryptoException e) {
                    throw e;
                } finally {
                    XCipherEngine.getInstance().SDF_PutSession(xCipherSession);
                }
            }
            // Runs only after every destination has been rewrapped; the data is encrypted with the
            // source key, not with the new envelopes.
            return fpeOperation(0, sm9Index, recpBean.getEncKey(), recpBean.getUid(), xCipherBeanList);
        } catch (CryptoException e) {
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * Splits the list using connectNum and submits one TaskCallable per slice. Results are joined
     * in submission order, so the output follows slice order. A task's CryptoException is
     * rethrown; an interrupt is kept on the thread and ends the call with a CryptoException.
     */
    private List<FpeBean> fpeOperation(int operation, int keyIndex, byte[] encKey, byte[] uid, List<FpeBean> xCipherBeanList) throws CryptoException {
        // futuresList keeps the futures in submission order, which is what makes the join follow
        // slice order.
        List<FpeBean> xList = new ArrayList<FpeBean>();
        List<Future<List<FpeBean>>> futuresList = new ArrayList<Future<List<FpeBean>>>();

        try {
            // For example, if the split yields three slices and connectNum is 2, three tasks are
            // submitted together; the pool runs at most two at once and the third waits in its
            // queue.
            List<List<FpeBean>> fpeList = CryptUtils.splitList(xCipherBeanList, connectNum);
            for (int i = 0; i < fpeList.size(); i++) { //分片计算

                Future<List<FpeBean>> future = executorService.submit(new TaskCallable(operation, keyIndex, encKey, uid, fpeList.get(i)));
                futuresList.add(future);
            }

            // Each get blocks until its task ends, so one pass already holds every slice's result.
            // The pass repeats only while the pool's completed count, which covers every task the
            // pool has finished so far, is below the number of futures just submitted.
            while (true) {
                // Cleared at the start of each pass so a repeat does not add the same results
                // twice.
                xList.clear();
                for (int i = 0; i < futuresList.size(); i++) {
                    Future<List<FpeBean>> future = futuresList.get(i);
                    List<FpeBean> sliceResult = future.get();     //线程获取结果
                    xList.addAll(sliceResult);
                }

                if (executorService.getCompletedTaskCount() >= futuresList.size()) {
                    break;
                }
            }
        } catch (ExecutionException e) {
            throw e.getCause() instanceof CryptoException ? (CryptoException) e.getCause() : new CryptoException(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CryptoException(e.getMessage());
        }
        // The list returned is built from the tasks' results, not the list passed in.
        return xList;
    }
}
