/*
 * Drives XCipherEngineEx end to end on one session borrowed in @BeforeClass from a key index pool
 * named dev, whose config is a temporary file mapping key index 1 to the password secret. Most
 * tests run a pair of engine calls and check that the second undoes or confirms the first:
 * signatures, RSA public and private operations, wrapped and imported keys, Fpe encryption and
 * exchange, SM9 key derivation, private key read-back and certificates. Failures are checked by
 * the status that a returned int or a CryptoException carries. The main method lets one test load
 * the native library in a child JVM.
 */
package com.pellenix.xcipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import net.pellenix.javakgc.base.pool.XCipherSessionUtils;
import net.pellenix.javakgc.base.sm9.engine.XCipherSession;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

/** XCipherEngineEx over the xcipher4j stand-in, on sessions opened from a device config path. */
public class NativeEngineTest {
    /**
     * The key index written to the config line and used for the pools and for every engine call
     * that takes an index.
     */
    private static final int IDX = 1;
    private static String cfg;
    /**
     * Shared by all tests and never returned to its pool.
     */
    private static XCipherSession s;
    private static final XCipherEngineEx e = XCipherEngineEx.getInstance();
    /**
     * Exactly 32 ASCII bytes: roundTrip encrypts 32 bytes, and fpeBatchAndExchange splits DATA
     * into two 16-byte keys.
     */
    private static final byte[] DATA = "thirty-two bytes of sample data!".getBytes(StandardCharsets.US_ASCII);

    @BeforeClass
    public static void openSession() throws Exception {
        File f = File.createTempFile("device", ".cfg");
        f.deleteOnExit();
        // poolRefusesWrongPasswordAndMissingIndex expects status 1005 for any password other than
        // secret and for index IDX+1, which this file does not list.
        Files.write(f.toPath(), (IDX + "=secret\n").getBytes(StandardCharsets.US_ASCII));
        cfg = f.getPath();
        XCipherSessionUtils.getInstance().SDF_CreateKeyIndexPool(cfg, IDX, "secret".getBytes(), "dev", 1);
        s = XCipherSessionUtils.getInstance().borrowKeyIndexConnection("dev", IDX);
    }

    /**
     * A fresh one-element array that the engine fills with a handle, since Java has no out
     * parameters.
     */
    private static long[] h() {
        return new long[1];
    }

    @Test
    public void poolRefusesWrongPasswordAndMissingIndex() {
        // The first pass uses the right index with the wrong password, and the second uses the
        // right password with an index the config lacks. Both must throw status 1005, and the pool
        // name other keeps a wrongly created pool apart from dev.
        for (int i = IDX; i <= IDX + 1; i++) {
            try {
                XCipherSessionUtils.getInstance().SDF_CreateKeyIndexPool(cfg, i, (i == IDX ? "guess" : "secret").getBytes(), "other", 1);
                fail("index " + i);
            } catch (CryptoException ex) {
                assertEquals(1005, ex.getStatus());
            }
        }
    }

    /** Loads the library in a JVM of its own, for missingLibraryEndsTheProcessWithItsMessage. */
    public static void main(String[] args) {
        // Loads the native library; with the library path that the test below sets, it cannot be
        // found.
        XCipherLib.getInstance();
    }

    @Test
    public void missingLibraryEndsTheProcessWithItsMessage() throws Exception {
        File out = File.createTempFile("load", ".log");
        out.deleteOnExit();
        // The child JVM gets the same classpath, -Dxcipher.lib=true and a library path to a
        // directory that does not exist, so the load fails. Stderr is merged into the log file so
        // the message can be searched there.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Dxcipher.lib=true", "-Djava.library.path=" + out.getParent()
                + "/none", NativeEngineTest.class.getName()).redirectErrorStream(true).redirectOutput(out).start();
        // The child must end with exit status 255 and must have printed the load failure.
        assertEquals(255, p.waitFor());
        assertTrue(new String(Files.readAllBytes(out.toPath())).contains("Could not load xcipher library!"));
    }

    @Test
    public void poolRemoves() throws Exception {
        XCipherSessionUtils u = XCipherSessionUtils.getInstance();
        // Creates a one-connection pool under its own name and removes it right away;
        // checkKeyIndexPool must then report it gone.
        u.SDF_CreateKeyIndexPool(cfg, IDX, "secret".getBytes(), "gone", 1);
        u.removeKeyIndexPool("gone", IDX);
        assertFalse(u.checkKeyIndexPool("gone", IDX));
    }

    @Test
    public void randomAndAccessRight() throws Exception {
        // Status 0 means the 16 random bytes were produced; the wrong password guess must throw
        // status 7.
        assertEquals(0, e.SDF_GenerateRandom(s, 16, new byte[16]));
        try {
            e.SDF_GetPrivateKeyAccessRight(s, IDX, "guess", 5);
            fail();
        } catch (CryptoException ex) {
            assertEquals(7, ex.getStatus());
        }
    }

    @Test
    public void eccChangedSignatureFailsToVerify() throws Exception {
        byte[] sig = new byte[64];
        e.SDF_InternalSign_ECC(s, IDX, DATA, DATA.length, sig);
        int good = e.SDF_InternalVerify_ECC(s, IDX, DATA, DATA.length, sig);
        // Flipping one bit of byte 5 must turn status 0 into 14; joining both statuses into one
        // string lets a single assertion show them together.
        sig[5] ^= 1;
        assertEquals("0 14", good + " " + e.SDF_InternalVerify_ECC(s, IDX, DATA, DATA.length, sig));
    }

    @Test
    public void rsaPrivateOperationUndoesPublic() throws Exception {
        byte[] pub = new byte[1024], in = new byte[256], c = new byte[256], out = new byte[256];
        // DATA occupies bytes 200 to 231 of a 256-byte block. The leading zeros keep the value
        // below a 2048-bit modulus, so the raw private operation must give back the same 256
        // bytes.
        System.arraycopy(DATA, 0, in, 200, DATA.length);
        e.SDF_ExportEncPublicKey_RSA(s, 2048, IDX, pub);
        e.SDF_ExternalPublicKeyOperation_RSA(s, pub, in, 256, c, new int[1]);
        e.SDF_InternalPrivateKeyOperation_RSA(s, IDX, c, 256, out, new int[1]);
        assertArrayEquals(in, out);
    }

    /** Encrypts with one key handle and decrypts with another; SM4-CBC (0x402). */
    private static byte[] roundTrip(long[] h1, long[] h2) throws Exception {
        // Two 16-byte blocks with a zero IV, so no padding is involved; p equals DATA only if both
        // handles hold the same key.
        byte[] iv = new byte[16], c = new byte[32], p = new byte[32];
        e.SDF_Encrypt(s, h1[0], 0x402, iv, DATA, 32, c, new int[1]);
        e.SDF_Decrypt(s, h2[0], 0x402, iv, c, 32, p, new int[1]);
        return p;
    }

    @Test
    public void symmetricKeyWrappedUnderKek() throws Exception {
        byte[] wrapped = new byte[16];
        long[] h1 = h(), h2 = h();
        // A fresh 128-bit key under algorithm 0x401 is wrapped by the key at IDX into 16 bytes;
        // importing that blob under the same index must yield a handle to the same key.
        e.SDF_GenerateKeyWithKEK(s, 128, 0x401, IDX, wrapped, new int[1], h1);
        e.SDF_ImportKeyWithKEK(s, 0x401, IDX, wrapped, 16, h2);
        assertArrayEquals(DATA, roundTrip(h1, h2));
    }

    @Test
    public void sm3Hash() throws Exception {
        byte[] out = new byte[32];
        // Hash algorithm 1 runs with no public key or ID; the 32-byte result for abc must equal
        // the value that LocalCryptoTest expects from XEngineKit.hash.
        e.SDF_HashInit(s, 1, null, null, 0);
        e.SDF_HashUpdate(s, "abc".getBytes(), 3);
        e.SDF_HashFinal(s, out, new int[1]);
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(out));
    }

    @Test
    public void fpeBatchAndExchange() throws Exception {
        long[] k1 = h(), k2 = h();
        // The two halves of DATA become two 16-byte keys; their handles are cast to int because
        // the Fpe calls take int handles.
        e.SDF_ImportKey(s, Arrays.copyOf(DATA, 16), 16, k1);
        e.SDF_ImportKey(s, Arrays.copyOfRange(DATA, 16, 32), 16, k2);
        byte[][] msgs = {"6222021234".getBytes(), "Alice".getBytes()};
        int[] fmt = {0, 0}, lens = {10, 5}, n = new int[1];
        byte[] iv = new byte[16], c = new byte[15], x = new byte[15], p = new byte[15];
        // Two messages of 10 and 5 bytes in format 0 are encrypted into c back to back, 15 bytes
        // in all, and the output is then split by the same lengths.
        e.SDF_Encrypt_Ex3(s, (int) k1[0], 0, 2, 2, fmt, lens, msgs, iv, 16, null, 0, c, n);
        byte[][] cs = {Arrays.copyOf(c, 10), Arrays.copyOfRange(c, 10, 15)};
        // Re-encrypts from k1 to k2 with the same IV on both sides, so decrypting x under k2 alone
        // must give the concatenated plaintexts.
        e.SDF_ExchangeFpe(s, (int) k1[0], (int) k2[0], 0, 2, 2, fmt, lens, cs, iv, 16, null, 0, iv, 16, null, 0, x, n);
        byte[][] xs = {Arrays.copyOf(x, 10), Arrays.copyOfRange(x, 10, 15)};
        e.SDF_Decrypt_Ex3(s, (int) k2[0], 0, 2, 2, fmt, lens, xs, iv, 16, null, 0, p, n);
        assertEquals("6222021234Alice", new String(p));
    }

    @Test
    public void sm9KeyForIdImportsWithIndexKey() throws Exception {
        byte[] mpk = new byte[32], id = "alice@example".getBytes(), enc = new byte[16];
        long[] h1 = h(), h2 = h();
        // Exports the SM9 key of IDX with type 1 into mpk; the external derivation then combines
        // mpk with the identity into a 128-bit key, returned both encrypted in enc and as handle
        // h1.
        e.SDF_ExportKey_SM9(s, IDX, 1, mpk, new int[1]);
        e.SDF_ExternalMastKeyGenerateKey_SM9(s, 0, 128, null, mpk, id, id.length, enc, h1);
        // Importing enc with the same identity under IDX must recover the key that h1 holds.
        e.SDF_ImportKeyWithID_SM9(s, 0, IDX, id, id.length, enc, h2);
        assertArrayEquals(DATA, roundTrip(h1, h2));
    }

    @Test
    public void managementReadsBackPrivateKey() throws Exception {
        byte[] key = {1, 2, 3, 4}, out = new byte[64];
        long[] m = h();
        int[] len = new int[1];
        e.XENGINE_SetPrvKey_Encap("127.0.0.1", 9080, 2, 1, 1, "", 0, 0, key, 4, "pw", 2);
        e.XENGINE_MgmtConnect("127.0.0.1", 9080, m);
        e.XENGINE_MgmtReadPrvKey(m[0], 2, new int[1], new int[1], "pw", 2, 1, null, 0, out, len);
        assertArrayEquals(key, Arrays.copyOf(out, len[0]));
    }

    @Test
    public void x509CertificateNamesInputAndVerifies() throws Exception {
        byte[] out = new byte[2048];
        // A wrong password must return 7; the second call configures with secret before a
        // certificate is requested for alice.
        assertEquals(7, e.x509_set_conf("Root", "127.0.0.1", 9080, "guess", IDX, ""));
        e.x509_set_conf("Root", "127.0.0.1", 9080, "secret", IDX, "");
        e.x509_get_cert("alice", out);
        // ASN1InputStream reads only the first DER object, so the unused tail of the 2048-byte
        // buffer is ignored.
        Certificate c = Certificate.getInstance(new ASN1InputStream(out).readObject());
        assertEquals("CN=alice", c.getSubject().toString());
        Provider bc = new BouncyCastleProvider();
        X509Certificate x = (X509Certificate) CertificateFactory.getInstance("X.509", bc).generateCertificate(new ByteArrayInputStream(c.getEncoded()));
        // Verifying with the certificate's own public key checks that it is self-signed; verify
        // throws on failure.
        x.verify(x.getPublicKey(), bc);
    }
}
