/*
 * Checks CXengineSM9 after one Connect to an HsmStandIn that holds the password for key index 1.
 * The tests cover identity-based encryption that only the target id can open, signatures that fail
 * on changed data, user private keys and the parameter block, and refusal of a wrong password. The
 * connection made in connect is shared by every test, and its pools are removed after the class.
 */
package net.pellenix.javakgc.base.sm9.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Properties;

import org.bouncycastle.crypto.engines.HC128Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.pellenix.javakgc.base.pool.XCipherSessionUtils;
import net.pellenix.javakgc.base.utils.exception.SecurityEngineException;
import net.pellenix.stubs.HsmStandIn;

public class CXengineSM9Test {

    static HsmStandIn hsm;
    static CXengineSM9 sm9 = new CXengineSM9();
    static final byte[] DATA = "sm9 data".getBytes();

    @BeforeClass
    public static void connect() throws Exception {
        Properties keys = new Properties();
        keys.setProperty("1", "11111111");
        hsm = new HsmStandIn(0, keys);
        // The password is passed as a char array; this connection serves all tests.
        sm9.Connect("127.0.0.1", hsm.getPort(), 1, "11111111".toCharArray());
    }

    @AfterClass
    public static void stop() throws Exception {
        XCipherSessionUtils.getInstance().removeAllPool();
        hsm.stop();
    }

    @Test
    public void encryptAndDecryptForOneIdOnly() throws Exception {
        byte[] cipher = sm9.Encrypt("alice", DATA).getRetData();
        assertArrayEquals(DATA, sm9.Decrypt("alice", cipher).getRetData());
        try {
            // Decrypting with a different id must throw SecurityEngineException, not return bytes.
            sm9.Decrypt("bob", cipher);
            fail("another id decrypted");
        } catch (SecurityEngineException expected) {
        }
    }

    @Test
    public void signAndVerify() throws Exception {
        byte[] sign = sm9.Signature("alice", DATA).getRetData();
        assertEquals(XCipherConstant.SDR_OK, sm9.VerifySignature("alice".getBytes(), DATA, sign).getRetCode());
        // The same signature over different data must give a code other than SDR_OK.
        assertNotEquals(XCipherConstant.SDR_OK,
                sm9.VerifySignature("alice".getBytes(), "changed".getBytes(), sign).getRetCode());
    }

    @Test
    public void userPrivateKeysAndParameters() throws Exception {
        // "secret" is zero-padded to 32 bytes: bytes 0 to 15 are the HC-128 key and bytes 16 to 31
        // the IV.
        byte[] pass = Arrays.copyOf("secret".getBytes(), 32);
        byte[] protectedKey = sm9.GenerateSM9Private("alice", "secret");
        HC128Engine hc = new HC128Engine();
        // HC-128 is a stream cipher, so running it over the protected key undoes the keystream.
        // The test expects GenerateSM9Private to be the raw key run through HC-128 under the
        // padded password.
        hc.init(false, new ParametersWithIV(new KeyParameter(pass, 0, 16), pass, 16, 16));
        byte[] raw = new byte[protectedKey.length];
        hc.processBytes(protectedKey, 0, raw.length, raw, 0);
        assertArrayEquals(sm9.GenerateSM9RawPrivate("alice"), raw);
        // Different ids must give different raw keys.
        assertNotEquals(Arrays.toString(raw), Arrays.toString(sm9.GenerateSM9RawPrivate("bob")));
        // The parameter data is expected to be exactly 64 bytes.
        assertEquals(64, sm9.GetIBCParamData().getRetData().length);
    }

    @Test
    public void wrongPasswordRefused() throws Exception {
        try {
            // A fresh instance keeps the shared connection untouched while the wrong password is
            // refused.
            new CXengineSM9().Connect("127.0.0.1", hsm.getPort(), 1, "wrong".toCharArray());
            fail("wrong password accepted");
        } catch (SecurityEngineException expected) {
        }
    }
}
