/*
 * Runs one SM9 round trip against a running engine: it connects, encrypts the first argument's
 * bytes for an identity, decrypts them, signs the same bytes, verifies the signature and prints
 * each result. Connect must come first, because every later call goes through the same
 * CXengineSM9.
 */
package net.pellenix.example;

import java.util.Arrays;

import net.pellenix.javakgc.base.pool.XCipherSessionUtils;
import net.pellenix.javakgc.base.sm9.engine.CXengineSM9;
import net.pellenix.javakgc.base.utils.CryptUtils;

/**
 * Connects CXengineSM9 to the engine and encrypts, decrypts, signs and verifies the given text.
 * Arguments: text [host port keyIndex password id].
 */
public class Sm9Example {

    public static void main(String[] args) throws Exception {
        // Padding the arguments to six entries turns each missing one into null, which selects its
        // default below; the text has no default, so it must be given.
        String[] a = Arrays.copyOf(args, 6);
        byte[] text = a[0].getBytes();
        String id = a[5] == null ? "alice@example.com" : a[5];
        CXengineSM9 sm9 = new CXengineSM9();
        sm9.Connect(a[1] == null ? "127.0.0.1" : a[1], a[2] == null ? 1111 : Integer.parseInt(a[2]),
                a[3] == null ? 1 : Integer.parseInt(a[3]), (a[4] == null ? "11111111" : a[4]).toCharArray());
        byte[] cipher = sm9.Encrypt(id, text).getRetData();
        System.out.println("encrypted: " + CryptUtils.byte2hex(cipher));
        System.out.println("decrypted: " + new String(sm9.Decrypt(id, cipher).getRetData()));
        byte[] sign = sm9.Signature(id, text).getRetData();
        System.out.println("signature: " + CryptUtils.byte2hex(sign));
        // The verify outcome is printed as a return code rather than thrown or asserted.
        System.out.println("verify status: " + sm9.VerifySignature(id.getBytes(), text, sign).getRetCode());
        // The pools are removed before System.exit ends the process with status 0.
        XCipherSessionUtils.getInstance().removeAllPool();
        System.exit(0);
    }
}
