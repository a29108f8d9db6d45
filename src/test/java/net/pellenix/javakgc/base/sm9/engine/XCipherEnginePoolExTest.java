/*
 * Tests XCipherEnginePoolEx over key indexes 1 to 3 on an HsmStandIn whose table also holds index
 * 4, which one test adds as its own pool on a second server. Coverage spans per-item encryption
 * under a caller key, hybrid encryption for recipients, forwarding and envelope re-encryption,
 * hashing, internal ECC sign and verify, direct TaskCallable batches larger than one chunk, and a
 * pool whose session is parked and healed. A failing chunk must surface as CryptoException rather
 * than as shorter output, and sessions must return to the pool after a failure so that later calls
 * still run.
 */
package net.pellenix.javakgc.base.sm9.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.pellenix.javakgc.base.pool.XCipherSessionPool;
import net.pellenix.javakgc.base.pool.XCipherSessionUtils;
import net.pellenix.javakgc.base.sm9.bean.FpeBean;
import net.pellenix.javakgc.base.sm9.bean.RecpBean;
import net.pellenix.javakgc.base.utils.exception.CryptoException;
import net.pellenix.stubs.HsmStandIn;

public class XCipherEnginePoolExTest {

    static HsmStandIn hsm;
    static XCipherEnginePoolEx pool;
    static Properties keys = new Properties();

    @BeforeClass
    public static void start() throws Exception {
        keys.setProperty("1", "11111111");
        keys.setProperty("2", "22222222");
        keys.setProperty("3", "33333333");
        keys.setProperty("4", "44444444");
        hsm = new HsmStandIn(0, keys);
        pool = new XCipherEnginePoolEx("127.0.0.1", hsm.getPort(), 1, 2, 3, "11111111", "22222222", "33333333");
    }

    @AfterClass
    public static void stop() throws Exception {
        XCipherSessionUtils.getInstance().removeAllPool();
        hsm.stop();
    }

    static List<FpeBean> beans() {
        return new ArrayList<FpeBean>(Arrays.asList(new FpeBean(1, "13800138000".getBytes()),
                new FpeBean(13, "alice@example".getBytes())));
    }

    static void assertPlain(List<FpeBean> list) {
        assertEquals(2, list.size());
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(beans().get(i).getMsg(), list.get(i).getMsg());
        }
    }

    /**
     * The timeout turns a session that never came back after the failed decrypt into a failure
     * instead of a hang.
     */
    @Test(timeout = 30000)
    public void perItemWithCallerKey() throws Exception {
        byte[] key = "0123456789abcdef".getBytes();
        List<FpeBean> list = pool.SDF_EncryptFpe_SM9(beans(), key);
        assertEquals(16, list.get(0).getMsg().length);
        assertPlain(pool.SDF_DecryptFpe_SM9(list, key));
        try {
            // The decrypt uses a different 16-byte key from the one used to encrypt.
            pool.SDF_DecryptFpe_SM9(pool.SDF_EncryptFpe_SM9(beans(), key), "fedcba9876543210".getBytes());
            fail("opened under another key");
        } catch (CryptoException expected) {
        }
        // the session came back to the pool
        assertPlain(pool.SDF_DecryptFpe_SM9(pool.SDF_EncryptFpe_SM9(beans(), key), key));
    }

    @Test
    public void hybridForEachRecipient() throws Exception {
        List<RecpBean> recps = Arrays.asList(new RecpBean("alice".getBytes()), new RecpBean("bob".getBytes()));
        List<FpeBean> cipher = pool.SDF_EncryptFpe_SM9(beans(), recps);
        assertPlain(pool.SDF_DecryptFpe_SM9(cipher, recps.get(0)));
        assertPlain(pool.SDF_DecryptFpe_SM9(cipher, recps.get(1)));
        try {
            // Feeding plaintext beans to decrypt must throw rather than drop the items.
            pool.SDF_DecryptFpe_SM9(beans(), recps.get(0));
            fail("a chunk that failed to decrypt was left out");
        } catch (CryptoException expected) {
        }
    }

    @Test
    public void forwardAndEnvelopes() throws Exception {
        RecpBean alice = new RecpBean("alice".getBytes());
        List<FpeBean> cipher = pool.SDF_EncryptFpe_SM9(beans(), Arrays.asList(alice));
        RecpBean carol = new RecpBean("carol".getBytes());
        // cipher is replaced by the forwarded result, so the later envelope step works from the
        // copy made for the third recipient.
        cipher = pool.SDF_ForwardEncrypt_SM9(cipher, alice, Arrays.asList(carol));
        assertPlain(pool.SDF_DecryptFpe_SM9(cipher, carol));

        RecpBean dave = new RecpBean("dave".getBytes());
        RecpBean erin = new RecpBean("erin".getBytes());
        cipher = pool.SDF_ForwardP7Encrypt_SM9(cipher, carol, Arrays.asList(dave, erin));
        assertPlain(pool.SDF_ForwardP7Decrypt_SM9(cipher, dave));
        assertPlain(pool.SDF_ForwardP7Decrypt_SM9(cipher, erin));
        try {
            // An id missing from the envelope's recipient list must be refused even when it
            // carries a listed recipient's key.
            pool.SDF_ForwardP7Decrypt_SM9(cipher, new RecpBean("mallory".getBytes(), dave.getEncKey()));
            fail("a recipient not on the list opened the envelope");
        } catch (CryptoException expected) {
        }
        // a recipient buffer longer than its declared length
        XCipherSession session = XCipherEngine.getInstance().SDF_GetSession(1);
        try {
            assertEquals(XCipherConstant.SDR_OK, XCipherEngine.getInstance().SDF_DecapEnvelope_Ex(session,
                    "dave;erin".getBytes(), 4, dave.getEncKey(), dave.getEncKey().length, null, null, null, null, false)
                    .getRetCode());
        } finally {
            XCipherEngine.getInstance().SDF_PutSession(session);
        }
    }

    @Test(timeout = 60000)
    public void hashSignVerifyAndBatchTask() throws Exception {
        byte[] data = "to sign".getBytes();
        // The hash is expected to be 16 bytes, and flipping one bit of byte 5 of the signature
        // must give SDR_VERIFYERR.
        assertEquals(16, pool.SDF_Hash(data).length);
        byte[] sign = pool.SDF_InternalSign_ECC(data);
        assertEquals(XCipherConstant.SDR_OK, pool.SDF_InternalVerify_ECC(data, sign));
        sign[5] ^= 1;
        assertEquals(XCipherConstant.SDR_VERIFYERR, pool.SDF_InternalVerify_ECC(data, sign));

        byte[] key = "0123456789abcdef".getBytes();
        // a batch longer than one TLV chunk (1024 items), whose chunk is larger than 64 KB
        List<FpeBean> batch = new ArrayList<FpeBean>();
        // Each message is i zero-padded to 60 digits; for example, 1099 becomes 56 zeros followed
        // by 1099. Since 1100 items exceed 1024, the batch spans more than one chunk.
        for (int i = 0; i < 1100; i++) {
            batch.add(new FpeBean(1, String.format("%060d", i).getBytes()));
        }
        // TaskCallable is called directly: first argument 0 to encrypt and 1 to decrypt, second
        // argument the key index whose pool is used.
        List<FpeBean> cipher = pool.new TaskCallable(0, 2, key, null, batch).call();
        List<FpeBean> plain = pool.new TaskCallable(1, 2, key, null, cipher).call();
        assertEquals(1100, plain.size());
        assertArrayEquals(String.format("%060d", 1099).getBytes(), plain.get(1099).getMsg());
        try {
            // Decrypting plaintext must throw CryptoException rather than return fewer items.
            pool.new TaskCallable(1, 2, key, null, beans()).call();
            fail("a chunk that failed to decrypt was left out");
        } catch (CryptoException expected) {
        }
    }

    @Test
    public void healedSessionRunsBatchesAgain() throws Exception {
        HsmStandIn other = new HsmStandIn(0, keys);
        int port = other.getPort();
        // Index 4 lives on a private server with a single session in the xcipher pool, so stopping
        // that server affects only this pool.
        XCipherEngine.getInstance().SDF_CreateKeyIndexPool("127.0.0.1", port, 4, "44444444", 1);
        byte[] key = "0123456789abcdef".getBytes();
        assertEquals(2, pool.new TaskCallable(0, 4, key, null, beans()).call().size());
        XCipherSessionPool sessions = XCipherSessionUtils.poolMap.get("xcipher").get(4);
        other.stop();
        // Waits up to about 15 s for the session to be parked. The loops assert nothing, so the
        // final batch is the real check that the healed session works.
        for (int i = 0; i < 150 && sessions.getErrorObjectsSize() == 0; i++) {
            Thread.sleep(100); // parked by the scan
        }
        other = new HsmStandIn(port, keys);
        for (int i = 0; i < 150 && sessions.getErrorObjectsSize() == 1; i++) {
            Thread.sleep(100); // healed by the reconnect task
        }
        assertEquals(2, pool.new TaskCallable(0, 4, key, null, beans()).call().size());
        other.stop();
    }
}
