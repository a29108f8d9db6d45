/*
 * Checks XEngineKit, CryptoApi and ConvertUtils: ECC, SM3 and SM4 round trips with fixed expected
 * values, protected messages and their error statuses, PBKDF2 against the JCE, reliable-channel
 * frames, and conversions between raw ECC forms and the structure beans and TLV lists. Each test
 * builds its own keys and data, so the tests do not depend on each other or on their order.
 */
package net.pellenix.javakgc.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;

import net.pellenix.javakgc.base.sm2.KeyPairECC;
import net.pellenix.javakgc.base.sm9.bean.ConvertUtils;
import net.pellenix.javakgc.base.sm9.bean.ECCCipher;
import net.pellenix.javakgc.base.sm9.bean.ECCSignature;
import net.pellenix.javakgc.base.sm9.bean.FpeBean;
import net.pellenix.javakgc.base.sm9.engine.XEngineKit;
import net.pellenix.javakgc.base.utils.CryptUtils;
import net.pellenix.javakgc.base.utils.CryptoApi;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

public class LocalCryptoTest {

    private final XEngineKit kit = XEngineKit.getIntance();
    private static final byte[] TEXT = "protected message".getBytes();

    @Test
    public void sm2EncryptDecryptSignVerify() throws Exception {
        KeyPairECC pair = kit.generateECCKeyPair();
        byte[] cipher = kit.encryptECC(pair.getPublicKey(), TEXT);
        assertArrayEquals(TEXT, kit.decryptECC(pair.getPrivateKey(), cipher));
        try {
            // A private key from a fresh pair must fail to decrypt and must throw CryptoException.
            kit.decryptECC(kit.generateECCKeyPair().getPrivateKey(), cipher);
            fail("another key decrypted");
        } catch (CryptoException expected) {
        }
        byte[] sign = kit.signECC(pair.getPrivateKey(), TEXT);
        assertTrue(kit.verifyECC(pair.getPublicKey(), TEXT, sign));
        // The same signature must not verify over other data.
        assertFalse(kit.verifyECC(pair.getPublicKey(), "changed".getBytes(), sign));
    }

    @Test
    public void sm3HashAndHmac() {
        // The SM3 digest of abc is compared with a fixed 64-digit hex value.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                CryptUtils.byte2hex(kit.hash("abc".getBytes())));
        byte[] mac = kit.hmac("key".getBytes(), TEXT);
        assertEquals(32, mac.length);
        // The MAC is 32 bytes and must change when the key changes.
        assertFalse(Arrays.equals(mac, kit.hmac("other".getBytes(), TEXT)));
    }

    @Test
    public void sm4EcbAndCbcWithPadding() throws Exception {
        byte[] key = CryptUtils.hexStringToBytes("0123456789abcdeffedcba9876543210");
        // The 16-byte key encrypts itself; padding adds a full block, so only the first 16 bytes
        // are compared with the fixed value.
        byte[] ecb = kit.encrypt_Ecb_Padding(key, key);
        assertEquals("681edf34d206965e86b3e94f536e4246", CryptUtils.byte2hex(Arrays.copyOf(ecb, 16)));
        assertArrayEquals(key, kit.decrypt_Ecb_Padding(key, ecb));
        byte[] iv = new byte[16];
        byte[] cbc = kit.encrypt_Cbc_Padding(key, iv, TEXT);
        // The 17 bytes of TEXT pad to 32.
        assertEquals(32, cbc.length);
        assertArrayEquals(TEXT, kit.decrypt_Cbc_Padding(key, iv, cbc));
    }

    @Test
    public void protectedMessagesForBothDemAlgorithms() throws Exception {
        byte[] key = "session key".getBytes();
        // For each of the two algorithm IDs, the message must round-trip and a flipped last byte
        // must give status -1013; ten zero bytes, checked once afterwards, must give -1011.
        for (int alg : new int[] {-536716335, -536717167}) {
            byte[] msg = CryptoApi.encMsg(TEXT, key, 3, alg);
            assertArrayEquals(TEXT, CryptoApi.decMsg(msg, key));
            msg[msg.length - 1] ^= 1;
            assertStatus(-1013, msg, key);
        }
        assertStatus(-1011, new byte[10], key);
        // a password of multi-byte characters derives the key of exactly its own characters
        String password = "密码口令密码口令密码口令密码口令密码口令密码口令";
        byte[] salt = "salt".getBytes();
        // PBKDF2 with 4 iterations and 160 bits, or 20 bytes: the JCE gets the password as chars
        // and CryptoApi.pbkdf2 gets its UTF-8 bytes, and both must derive the same key.
        assertArrayEquals(SecretKeyFactory.getInstance(CryptoApi.PBKDF2_ALGORITHM).generateSecret(
                new PBEKeySpec(password.toCharArray(), salt, 4, 160)).getEncoded(),
                CryptoApi.pbkdf2(password.getBytes(StandardCharsets.UTF_8), salt, 4, 20));
    }

    /**
     * Fails unless decMsg throws CryptoException with exactly this status.
     */
    private static void assertStatus(int status, byte[] msg, byte[] key) throws Exception {
        try {
            CryptoApi.decMsg(msg, key);
            fail("accepted");
        } catch (CryptoException e) {
            assertEquals(status, e.getStatus());
        }
    }

    @Test
    public void reliableChannelFrames() throws Exception {
        byte[] key = "channel key".getBytes();
        // The last argument is 7 on write; reading with 7 restores TEXT, while reading with 8 must
        // return other bytes rather than throw.
        byte[] frame = CryptoApi.SafeReliableWrite(TEXT, key, key.length, 1, 7);
        assertFalse(Arrays.equals(TEXT, frame));
        assertArrayEquals(TEXT, CryptoApi.SafeReliableRead(frame, key, key.length, 1, 7));
        assertFalse(Arrays.equals(TEXT, CryptoApi.SafeReliableRead(frame, key, key.length, 1, 8)));
    }

    @Test
    public void structureConversionsAndTlvLists() throws Exception {
        KeyPairECC pair = kit.generateECCKeyPair();
        byte[] raw = kit.encryptECC(pair.getPublicKey(), TEXT);
        // The raw ciphertext becomes an ECCCipher whose L is the plaintext length, and converting
        // it back into a buffer of the same size must reproduce every byte.
        ECCCipher cipher = ConvertUtils.SM2RawCipher2ECCCipher(raw, raw.length, TEXT.length);
        assertEquals(TEXT.length, cipher.getL());
        assertArrayEquals(raw, ConvertUtils.ECCCipher2SM2RawCipher(new byte[raw.length], cipher));

        byte[] sig = kit.signECC(pair.getPrivateKey(), TEXT);
        ECCSignature signature = ConvertUtils.SM2RawSig2ECCSignature(sig, sig.length);
        // The 64-byte signature must survive conversion to ECCSignature and back at 256 bits.
        assertArrayEquals(sig, ConvertUtils.ECCSignature2SM2RawSig(signature, new byte[64], 64, 256));

        byte[] pub = pair.getPublicKey();
        // The 64-byte X||Y public key must survive the same round trip through the public key
        // bean.
        assertArrayEquals(pub, ConvertUtils.ECCPubKey2RawData(
                ConvertUtils.RawData2ECCPubKey(256, pub, pub.length), new byte[64], 64));

        List<FpeBean> list = Arrays.asList(new FpeBean(1, "123456".getBytes()), new FpeBean(2, "ab".getBytes()));
        // Two entries packed into a 20-byte buffer must decode to the same two entries with their
        // format and message intact.
        List<FpeBean> back = ConvertUtils.ConvertTLVList(ConvertUtils.GetTLVList(list, 20));
        assertEquals(2, back.size());
        assertEquals(2, back.get(1).getFpeformat());
        assertArrayEquals("ab".getBytes(), back.get(1).getMsg());
        // zero padding shorter than an entry header
        assertEquals(2, ConvertUtils.ConvertTLVList(ConvertUtils.GetTLVList(list, 23)).size());
        FpeBean field = new FpeBean();
        // setNum copies 3 bytes from offset 4, giving 456.
        field.setNum("0123456789".getBytes(), 4, 3);
        assertArrayEquals("456".getBytes(), field.getNum());
    }
}
