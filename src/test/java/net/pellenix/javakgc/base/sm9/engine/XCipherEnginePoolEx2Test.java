/*
 * Tests XCipherEnginePoolEx2 over key indexes 1, 2 and 3 with their passwords and a final argument
 * of 2, on batches of FpeBean items. One test encrypts under a 16-byte key from the caller and
 * decrypts back. The other encrypts for two recipients, decrypts as each, forwards to a third, and
 * expects refusal when a recipient carries another's key under a different id.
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

import net.pellenix.javakgc.base.pool.XCipherSessionUtils;
import net.pellenix.javakgc.base.sm9.bean.FpeBean;
import net.pellenix.javakgc.base.sm9.bean.RecpBean;
import net.pellenix.javakgc.base.utils.exception.CryptoException;
import net.pellenix.stubs.HsmStandIn;

public class XCipherEnginePoolEx2Test {

    static HsmStandIn hsm;
    static XCipherEnginePoolEx2 pool;

    @BeforeClass
    public static void start() throws Exception {
        Properties keys = new Properties();
        keys.setProperty("1", "11111111");
        keys.setProperty("2", "22222222");
        keys.setProperty("3", "33333333");
        hsm = new HsmStandIn(0, keys);
        pool = new XCipherEnginePoolEx2("127.0.0.1", hsm.getPort(), 1, 2, 3, "11111111", "22222222", "33333333", 2);
    }

    @AfterClass
    public static void stop() throws Exception {
        XCipherSessionUtils.getInstance().removeAllPool();
        hsm.stop();
    }

    /**
     * Builds a new mutable list on each call, so results can be checked against fresh plaintext;
     * the items have types 1, 13 and 3.
     */
    static List<FpeBean> beans() {
        return new ArrayList<FpeBean>(Arrays.asList(new FpeBean(1, "13800138000".getBytes()),
                new FpeBean(13, "alice@example".getBytes()), new FpeBean(3, "10.0.0.1".getBytes())));
    }

    /**
     * Compares messages in order with a fresh copy of beans, so the output must keep both the
     * count and the order.
     */
    static void assertPlain(List<FpeBean> list) {
        assertEquals(3, list.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(beans().get(i).getMsg(), list.get(i).getMsg());
        }
    }

    @Test
    public void perItemWithCallerKey() throws Exception {
        byte[] key = "0123456789abcdef".getBytes();
        List<FpeBean> list = pool.SDF_EncryptFpe_SM9(beans(), key);
        // The 11-byte first message must come back as 16 bytes of cipher.
        assertEquals(16, list.get(0).getMsg().length);
        assertPlain(pool.SDF_DecryptFpe_SM9(list, key));
    }

    @Test
    public void hybridExchangeAndForward() throws Exception {
        RecpBean alice = new RecpBean("alice".getBytes());
        RecpBean bob = new RecpBean("bob".getBytes());
        List<FpeBean> cipher = pool.SDF_EncryptFpe_SM9(beans(), Arrays.asList(alice, bob));
        assertEquals(16, cipher.get(0).getMsg().length);
        assertPlain(pool.SDF_DecryptFpe_SM9(cipher, alice));
        assertPlain(pool.SDF_DecryptFpe_SM9(cipher, bob));

        RecpBean carol = new RecpBean("carol".getBytes());
        // Forwarding is given the plaintext beans here, with the first recipient as source, and
        // the result must decrypt for the new recipient.
        List<FpeBean> forwarded = pool.SDF_ForwardEncrypt_SM9(beans(), alice, Arrays.asList(carol));
        assertPlain(pool.SDF_DecryptFpe_SM9(forwarded, carol));

        try {
            // A recipient whose id does not match the borrowed encryption key must raise
            // CryptoException instead of yielding a shorter list.
            pool.SDF_DecryptFpe_SM9(cipher, new RecpBean("mallory".getBytes(), alice.getEncKey()));
            fail("a chunk that failed was left out");
        } catch (CryptoException expected) {
        }
    }
}
