/*
 * A plain stand-in for the crypto engine (HSM), not the device itself. It listens on a loopback
 * TCP port, reads the XCipher packets that XCipher writes (as protected messages), checks
 * access rights against the key-index passwords of its settings file, and answers each opcode
 * from one small handler, computed from the request and its own state.
 *
 * It is no SM9 implementation. Each key index has a random master secret; the "SM9" ciphertext
 * for an id is SM4 under a key derived with SM3 from that secret and the id, followed by an
 * HMAC-SM3 tag; a "signature" is an HMAC-SM3 over the data under the id's key; user private keys
 * and public data are SM3 derivations of the secret. Digests are real SM3; MACs and KDF
 * encryption use SM4 under keys derived the same way from the index. Session keys (imported
 * plain, imported or generated as that "SM9" ciphertext for an id, which an exchange wraps again
 * for another id) are kept by handle and serve SM4 ECB for the symmetric and FPE batch work
 * (formats are not preserved); an envelope holds that "SM9" ciphertext of its content for each
 * listed id; each ECC key index has a real SM2 key pair for internal sign and verify.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=net.pellenix.stubs.HsmStandIn -Dexec.args="[port] [settings]"
 */
package net.pellenix.stubs;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SM3Digest;

import net.pellenix.javakgc.base.sm2.KeyPairECC;
import net.pellenix.javakgc.base.sm2.SM2Util;
import net.pellenix.javakgc.base.sm3.Sm3Util;
import net.pellenix.javakgc.base.sm4.Sm4Util;
import net.pellenix.javakgc.base.sm9.bean.ConvertUtils;
import net.pellenix.javakgc.base.sm9.bean.FpeBean;
import net.pellenix.javakgc.base.sm9.engine.XCipherConstant;
import net.pellenix.javakgc.base.sm9.engine.XEngineMgmtPktType;
import net.pellenix.javakgc.base.utils.CryptUtils;
import net.pellenix.javakgc.base.utils.CryptoApi;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

public class HsmStandIn {

    /** One opcode's work: the packet body in, the answer's data out, or a CryptoException status. */
    interface Handler {
        byte[] handle(Request request) throws Exception;
    }

    /** A request: its opcode, the key index of the protected message and the body after the header. */
    static class Request {
        int op;
        int index;
        byte[] body;
        HsmStandIn hsm;
        /** State of the connection, such as a running digest. */
        Map<String, Object> state;

        int u16(int pos) {
            return CryptUtils.ntohs(body, pos);
        }

        int u32(int pos) {
            return (int) CryptUtils.ntohl(body, pos);
        }

        byte[] bytes(int pos, int len) {
            return Arrays.copyOfRange(body, pos, pos + len);
        }
    }

    /** Key types of derive beside the SM9 ones. */
    private static final int MAC_KEY = 0x10, KDF_KEY = 0x11;

    private static final Map<Integer, Handler> HANDLERS = new HashMap<Integer, Handler>();

    static void on(XEngineMgmtPktType type, Handler handler) {
        HANDLERS.put(type.getOperation() & 0xffff, handler);
    }

    static {
        on(XEngineMgmtPktType.CRYPTO_ENGINE_GET_ACCESS_EXT, HsmStandIn::accessRight);
        on(XEngineMgmtPktType.IBC_KGC_QUERY_STATUS, r -> new byte[0]);
        // SM9 bodies: 16-bit index and master key index at 0 and 2; the lengths at 20 and 24 (16
        // and 20 for sign and verify) precede the data, then the uid.
        on(XEngineMgmtPktType.CRYPTO_ENGINE_SM9_ENC_STD, r -> r.hsm.seal(r.u16(2), XCipherConstant.SM9_KEY_TYPE_ENC_ID,
                r.bytes(28 + r.u32(20), r.u32(24)), r.bytes(28, r.u32(20))));
        on(XEngineMgmtPktType.CRYPTO_ENGINE_SM9_DEC_STD, r -> r.hsm.open(r.u16(2), XCipherConstant.SM9_KEY_TYPE_ENC_ID,
                r.bytes(28 + r.u32(20), r.u32(24)), r.bytes(28, r.u32(20))));
        // without a uid the key held at the index signs, under the id of its settings
        on(XEngineMgmtPktType.CRYPTO_ENGINE_SM9_SIGN_STD, r -> r.hsm.sm9Sign(r.u16(2),
                r.u32(20) == 0 ? r.hsm.id(r.u16(0)) : r.bytes(24 + r.u32(16), r.u32(20)), r.bytes(24, r.u32(16))));
        on(XEngineMgmtPktType.CRYPTO_ENGINE_SM9_VERIFY_STD, r -> {
            int pos = 24 + r.u32(16);
            byte[] sign = r.bytes(pos, r.u16(6));
            byte[] id = r.bytes(pos + sign.length, r.u32(20));
            if (!Arrays.equals(sign, r.hsm.sm9Sign(r.u16(2), id, r.bytes(24, r.u32(16))))) {
                throw new CryptoException(XCipherConstant.SDR_VERIFYERR);
            }
            return new byte[0];
        });
        // 16-bit index and id length, 32-bit algId: a signing algorithm asks for the sign key
        on(XEngineMgmtPktType.CRYPTO_ENGINE_GEN_PRVKEYEX, r -> {
            int type = r.u32(4) == XCipherConstant.ALG_ID_SM9_SIGN_SM3 ? XCipherConstant.SM9_KEY_TYPE_SIGN_ID
                    : XCipherConstant.SM9_KEY_TYPE_ENC_ID;
            byte[] key = r.hsm.derive(r.u16(0), type, r.bytes(11, r.u16(2)), 32);
            byte[] out = new byte[2 + key.length];
            CryptUtils.htons(out, 0, (short) key.length);
            System.arraycopy(key, 0, out, 2, key.length);
            return out;
        });
        // 16-bit master index, 32-bit flag (1 signing, 2 encryption) and uid length at 4 and 8
        on(XEngineMgmtPktType.CRYPTO_ENGINE_SM9_GENUSERKEY_STD, r -> r.hsm.derive(r.u16(0),
                r.u32(4) == 1 ? XCipherConstant.SM9_KEY_TYPE_SIGN_ID : XCipherConstant.SM9_KEY_TYPE_ENC_ID,
                r.bytes(20, r.u32(8)), 32));
        on(XEngineMgmtPktType.CRYPTO_ENGINE_DIGESTINIT, r -> {
            if (r.u32(2) != XCipherConstant.ALG_HASH_SM3) {
                throw new CryptoException(XCipherConstant.SDR_ALGNOTSUPPORT);
            }
            r.state.put("digest", new SM3Digest());
            return new byte[0];
        });
        on(XEngineMgmtPktType.CRYPTO_ENGINE_DIGESTUPDATE, r -> {
            digest(r).update(r.body, 4, r.u16(2));
            return new byte[0];
        });
        on(XEngineMgmtPktType.CRYPTO_ENGINE_DIGESTFINAL, r -> {
            byte[] out = new byte[32];
            digest(r).doFinal(out, 0);
            r.state.remove("digest");
            return out;
        });
        // 32-bit alg and index, 16-bit format, IV and data lengths at 10 and 12: the last block of
        // SM4-CBC under the index's MAC key
        on(XEngineMgmtPktType.CRYPTO_ENGINE_MAC, r -> {
            byte[] iv = r.u16(10) == 0 ? new byte[16] : r.bytes(14, r.u16(10));
            byte[] cbc = Sm4Util.encrypt_Cbc_Padding(r.hsm.derive(r.u32(4), MAC_KEY, new byte[0], 16), iv,
                    r.bytes(14 + r.u16(10), r.u16(12)));
            return Arrays.copyOfRange(cbc, cbc.length - 16, cbc.length);
        });
        // 32-bit alg, kdf and key index, then 16-bit format, IV, data (and MAC) and KDF input
        // lengths: sealed under a key derived from the index and the KDF input; with kdf 0 the
        // key index is an imported key's handle and the work is SM4 under that key
        on(XEngineMgmtPktType.CRYPTO_ENGINE_SECENC_EX, r -> r.u32(4) == 0
                ? Sm4Util.encrypt_Ecb_Padding(r.hsm.key(r.u32(8)), r.bytes(20 + r.u16(14), r.u16(16)))
                : r.hsm.seal(r.u32(8), KDF_KEY, r.bytes(20 + r.u16(14) + r.u16(16), r.u16(18)),
                        r.bytes(20 + r.u16(14), r.u16(16))));
        on(XEngineMgmtPktType.CRYPTO_ENGINE_SECDEC_EX, r -> r.u32(4) == 0
                ? Sm4Util.decrypt_Ecb_Padding(r.hsm.key(r.u32(8)), r.bytes(22 + r.u16(14), r.u16(16)))
                : r.hsm.open(r.u32(8), KDF_KEY, r.bytes(22 + r.u16(14) + r.u16(16) + r.u16(18), r.u16(20)),
                        r.bytes(22 + r.u16(14), r.u16(16))));
        on(XEngineMgmtPktType.CRYPTO_ENGINE_IMPORT_SKEY, r -> r.hsm.handle(r.bytes(2, r.u16(0))));
        on(XEngineMgmtPktType.CRYPTO_ENGINE_DESTROY_SKEY, r -> {
            r.hsm.keys.remove(r.u32(0));
            return new byte[0];
        });
        on(XEngineMgmtPktType.CRYPTO_ENGINE_FPE_BATCH_ENC, r -> fpeBatch(r, true));
        on(XEngineMgmtPktType.CRYPTO_ENGINE_FPE_BATCH_DEC, r -> fpeBatch(r, false));
        // 32-bit index at 0 and content length at 28; 16-bit sender, recipient, cert, server and
        // OID lengths from 36; the data from 48 in that order, then the content
        on(XEngineMgmtPktType.CRYPTO_ENGINE_ENCAP_ENVELOPE_EXT, r -> {
            int pos = 48 + r.u16(36);
            String recipients = new String(r.bytes(pos, r.u16(38)));
            byte[] content = r.bytes(pos + r.u16(38) + r.u16(40) + r.u16(42) + r.u16(44), r.u32(28));
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (String id : recipients.split(";")) {
                byte[] cipher = r.hsm.seal(r.u32(0), XCipherConstant.SM9_KEY_TYPE_ENC_ID, id.getBytes(), content);
                out.write(cipher.length >> 8);
                out.write(cipher.length);
                out.write(cipher);
            }
            return out.toByteArray();
        });
        // 32-bit index at 0 and envelope length at 8, 16-bit recipient and domain lengths at 16
        // and 18; the data from 20: envelope, domain, recipient
        on(XEngineMgmtPktType.CRYPTO_ENGINE_DECAP_ENVELOPE_EXT2, r -> {
            byte[] envelope = r.bytes(20, r.u32(8));
            byte[] id = r.bytes(20 + envelope.length + r.u16(18), r.u16(16));
            for (int pos = 0; pos + 2 <= envelope.length; pos += 2 + CryptUtils.ntohs(envelope, pos)) {
                try {
                    return r.hsm.open(r.u32(0), XCipherConstant.SM9_KEY_TYPE_ENC_ID, id,
                            Arrays.copyOfRange(envelope, pos + 2, pos + 2 + CryptUtils.ntohs(envelope, pos)));
                } catch (CryptoException notForThisId) {
                }
            }
            throw new CryptoException(XCipherConstant.SDR_ENCDATAERR);
        });
        // 16-bit key index and data length at 4 and 6 (verify: signature length at 8, data from 12)
        on(XEngineMgmtPktType.CRYPTO_ENGINE_SIGN,
                r -> SM2Util.signEx(r.hsm.ecc(r.u16(4)).getPrivateKey(), r.bytes(8, r.u16(6))));
        on(XEngineMgmtPktType.CRYPTO_ENGINE_VERIFY, r -> {
            if (!SM2Util.verifyEx(r.hsm.ecc(r.u16(4)).getPublicKey(), r.bytes(12, r.u16(6)),
                    r.bytes(12 + r.u16(6), r.u16(8)))) {
                throw new CryptoException(XCipherConstant.SDR_VERIFYERR);
            }
            return new byte[0];
        });
        // 16-bit index at 0, cipher length at 6, 32-bit uid length at 20; cipher and uid from 24
        on(XEngineMgmtPktType.CRYPTO_ENGINE_SM9_IMPORT_SKEY_STD, r -> r.hsm.handle(r.hsm.open(r.u16(0),
                XCipherConstant.SM9_KEY_TYPE_ENC_ID, r.bytes(24 + r.u16(6), r.u32(20)), r.bytes(24, r.u16(6)))));
        // 16-bit key index and bits at 0 and 6: the handle of a new key, then that key wrapped for
        // the id the index exports as key type 4
        on(XEngineMgmtPktType.CRYPTO_ENGINE_SM9_EXPORT_SKEY_STD, r -> {
            byte[] key = new byte[r.u16(6) / 8];
            new SecureRandom().nextBytes(key);
            byte[] id = r.hsm.derive(r.u16(0), XCipherConstant.SM9_KEY_TYPE_ENC_ID, new byte[0], 64);
            byte[] wrapped = r.hsm.seal(r.u16(0), XCipherConstant.SM9_KEY_TYPE_ENC_ID, id, key);
            byte[] out = Arrays.copyOf(r.hsm.handle(key), 4 + wrapped.length);
            System.arraycopy(wrapped, 0, out, 4, wrapped.length);
            return out;
        });
        // 16-bit index at 4; 16-bit key cipher, source id and destination id lengths at 14, 16 and
        // 18; the data from 20 in that order
        on(XEngineMgmtPktType.CRYPTO_ENGINE_EXCHANGE_ENVELOPE_EX, r -> {
            int type = XCipherConstant.SM9_KEY_TYPE_ENC_ID;
            byte[] key = r.hsm.open(r.u16(4), type, r.bytes(20 + r.u16(14), r.u16(16)), r.bytes(20, r.u16(14)));
            return r.hsm.seal(r.u16(4), type, r.bytes(20 + r.u16(14) + r.u16(16), r.u16(18)), key);
        });
        on(XEngineMgmtPktType.CRYPTO_ENGINE_SM9_EXPORT_KEY_STD, r -> r.hsm.derive(r.u16(0), r.u16(2), new byte[0],
                r.u16(2) == XCipherConstant.SM9_KEY_TYPE_SIGN_MASTER_PUBKEY ? 128 : 64));
    }

    final Properties passwords;
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private final Map<Integer, byte[]> secrets = new ConcurrentHashMap<Integer, byte[]>();
    private final Map<Integer, byte[]> keys = new ConcurrentHashMap<Integer, byte[]>();
    private final AtomicInteger nextHandle = new AtomicInteger(0x10000);
    private final Map<Integer, KeyPairECC> eccKeys = new ConcurrentHashMap<Integer, KeyPairECC>();

    public HsmStandIn(int port, Properties passwords) throws IOException {
        this.passwords = passwords;
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "hsm-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Closes the listening socket and every open connection. */
    public void stop() throws IOException {
        server.close();
        for (Socket s : clients) {
            s.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                clients.add(socket);
                Thread t = new Thread(() -> serve(socket), "hsm-stand-in-connection");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed by stop
        }
    }

    private void serve(Socket socket) {
        try {
            Map<String, Object> state = new HashMap<String, Object>();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                byte[] msg = new byte[4 + CryptUtils.ntohs(head, 2)];
                System.arraycopy(head, 0, msg, 0, 4);
                in.readFully(msg, 4, msg.length - 4);
                if (CryptUtils.ntohl(msg, 4) == 0) {
                    // a plain access request repeats its session id after the counted length
                    msg = Arrays.copyOf(msg, msg.length + 8);
                    in.readFully(msg, msg.length - 8, 8);
                }
                out.write(answer(msg, state, in));
                out.flush();
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            clients.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** An FPE batch's frame follows the protected packet, and its result follows the protected answer. */
    private byte[] answer(byte[] msg, Map<String, Object> state, DataInputStream in) throws Exception {
        int alg = (int) CryptUtils.ntohl(msg, 4);
        int index = (int) CryptUtils.ntohl(msg, 8);
        byte[] packet = alg == 0 ? Arrays.copyOfRange(msg, 20, msg.length)
                : CryptoApi.decMsg(msg, ConvertUtils.getCommonPwd());
        Request request = new Request();
        request.op = CryptUtils.ntohs(packet, 2);
        request.index = index;
        request.body = Arrays.copyOfRange(packet, 16, packet.length);
        boolean batch = request.op == (XEngineMgmtPktType.CRYPTO_ENGINE_FPE_BATCH_ENC.getOperation() & 0xffff)
                || request.op == (XEngineMgmtPktType.CRYPTO_ENGINE_FPE_BATCH_DEC.getOperation() & 0xffff);
        if (batch) {
            int frame = request.u32(28);
            request.body = Arrays.copyOf(request.body, request.body.length + frame);
            in.readFully(request.body, request.body.length - frame, frame);
        }
        request.hsm = this;
        request.state = state;
        int status = XCipherConstant.SDR_OK;
        byte[] data = new byte[0];
        Handler handler = HANDLERS.get(request.op);
        if (handler == null) {
            status = XCipherConstant.SDR_NOTSUPPORT;
        } else {
            try {
                data = handler.handle(request);
            } catch (CryptoException e) {
                status = e.getStatus();
            } catch (GeneralSecurityException e) {
                status = XCipherConstant.SDR_ENCDATAERR; // such as the padding of a wrong key
            }
        }
        byte[] reply = new byte[16 + 8 + (batch ? 0 : data.length)];
        reply[0] = 1;
        CryptUtils.htons(reply, 2, (short) XEngineMgmtPktType.CRYPTO_ENGINE_RESPONSE.getOperation());
        System.arraycopy(packet, 4, reply, 4, 12);
        CryptUtils.htonl(reply, 16, status);
        CryptUtils.htonl(reply, 20, data.length);
        System.arraycopy(data, 0, reply, 24, reply.length - 24);
        byte[] answer = CryptoApi.encMsg(reply, ConvertUtils.getCommonPwd(), index,
                XCipherConstant.ALG_DEM2_KDF1_SM4_CBC_HMAC_SM3);
        byte[] out = Arrays.copyOf(answer, answer.length + (batch ? data.length : 0));
        System.arraycopy(data, 0, out, answer.length, out.length - answer.length);
        return out;
    }

    private static SM3Digest digest(Request r) throws CryptoException {
        SM3Digest digest = (SM3Digest) r.state.get("digest");
        if (digest == null) {
            throw new CryptoException(XCipherConstant.SDR_STEPERR);
        }
        return digest;
    }

    /** The id of the user key held at a key index (setting index.id), or SDR_KEYNOTEXIST. */
    byte[] id(int index) throws CryptoException {
        String id = passwords.getProperty(index + ".id");
        if (id == null) {
            throw new CryptoException(XCipherConstant.SDR_KEYNOTEXIST);
        }
        return id.getBytes();
    }

    /** The password of a key index, or SDR_KEYNOTEXIST. */
    byte[] password(int index) throws CryptoException {
        String password = passwords.getProperty(Integer.toString(index));
        if (password == null) {
            throw new CryptoException(XCipherConstant.SDR_KEYNOTEXIST);
        }
        return password.getBytes();
    }

    /** len bytes derived with SM3 from the master secret of index, a type byte and an id. */
    byte[] derive(int index, int type, byte[] id, int len) throws CryptoException {
        byte[] secret = secrets.computeIfAbsent(index, i -> {
            byte[] b = new byte[32];
            new SecureRandom().nextBytes(b);
            return b;
        });
        byte[] input = Arrays.copyOf(secret, 33 + id.length);
        input[32] = (byte) type;
        System.arraycopy(id, 0, input, 33, id.length);
        byte[] out = new byte[len];
        CryptoApi.kdf1(out, len, input, CryptoApi.SM3_HASH, 0);
        return out;
    }

    byte[] sm9Sign(int index, byte[] id, byte[] data) throws CryptoException {
        return Sm3Util.hmac(derive(index, XCipherConstant.SM9_KEY_TYPE_SIGN_ID, id, 32), data);
    }

    /** SM4 under the key derived from index, type and id, then an HMAC-SM3 tag. */
    byte[] seal(int index, int type, byte[] id, byte[] plain) throws Exception {
        byte[] key = derive(index, type, id, 32);
        byte[] cipher = Sm4Util.encrypt_Ecb_Padding(Arrays.copyOf(key, 16), plain);
        byte[] tag = Sm3Util.hmac(key, cipher);
        byte[] out = Arrays.copyOf(cipher, cipher.length + tag.length);
        System.arraycopy(tag, 0, out, cipher.length, tag.length);
        return out;
    }

    /** Opens what seal gave; another index, type or id, or a changed byte, fails. */
    byte[] open(int index, int type, byte[] id, byte[] cipher) throws Exception {
        byte[] key = derive(index, type, id, 32);
        int len = cipher.length - 32;
        if (len <= 0 || !Arrays.equals(Sm3Util.hmac(key, Arrays.copyOf(cipher, len)),
                Arrays.copyOfRange(cipher, len, cipher.length))) {
            throw new CryptoException(XCipherConstant.SDR_ENCDATAERR);
        }
        return Sm4Util.decrypt_Ecb_Padding(Arrays.copyOf(key, 16), Arrays.copyOf(cipher, len));
    }

    /** The session key of a handle, or SDR_KEYNOTEXIST. */
    byte[] key(int handle) throws CryptoException {
        byte[] key = keys.get(handle);
        if (key == null) {
            throw new CryptoException(XCipherConstant.SDR_KEYNOTEXIST);
        }
        return key;
    }

    /** Keeps a session key (its first 16 bytes serve SM4) and returns its 4-byte handle. */
    byte[] handle(byte[] key) {
        byte[] handle = new byte[4];
        int h = nextHandle.incrementAndGet();
        keys.put(h, Arrays.copyOf(key, 16));
        CryptUtils.htonl(handle, 0, h);
        return handle;
    }

    KeyPairECC ecc(int index) {
        return eccKeys.computeIfAbsent(index, i -> SM2Util.generateKeyPairEx());
    }

    /**
     * 32-bit key handle at 4, 16-bit IV and aux lengths at 24 and 26, the frame length at 28; the
     * TLV list comes and goes as reliable-channel frames under the common password, numbered per
     * connection (received, sent).
     */
    private static byte[] fpeBatch(Request r, boolean encrypt) throws Exception {
        long[] seq = (long[]) r.state.computeIfAbsent("safe", k -> new long[2]);
        byte[] pwd = ConvertUtils.getCommonPwd();
        List<FpeBean> list = ConvertUtils.ConvertTLVList(CryptoApi.SafeReliableRead(
                r.bytes(32 + r.u16(24) + r.u16(26), r.u32(28)), pwd, pwd.length, 0, seq[0]++));
        byte[] key = r.hsm.key(r.u32(4));
        int size = 0;
        for (FpeBean bean : list) {
            bean.setMsg(encrypt ? Sm4Util.encrypt_Ecb_Padding(key, bean.getMsg())
                    : Sm4Util.decrypt_Ecb_Padding(key, bean.getMsg()));
            size += 6 + bean.getMsg().length;
        }
        return CryptoApi.SafeReliableWrite(ConvertUtils.GetTLVList(list, size), pwd, pwd.length, 1, seq[1]++);
    }

    /** Extent after the header: algId, 16-bit index, 0, option, MAC length, MAC; then the session id. */
    private static byte[] accessRight(Request r) throws Exception {
        byte[] sessionId = r.bytes(32, 8);
        byte[] macKey = CryptoApi.pbkdf2(r.hsm.password(r.u16(4)), sessionId, 4, 20);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(macKey, "HmacSHA1"));
        if (!Arrays.equals(mac.doFinal(new byte[16]), r.bytes(12, r.u16(10)))) {
            throw new CryptoException(XCipherConstant.SDR_PRKRERR);
        }
        return new byte[0];
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : XCipherConstant.port;
        Properties passwords = new Properties();
        try (InputStream in = new FileInputStream(args.length > 1 ? args[1] : "stubs/hsm.properties")) {
            passwords.load(in);
        }
        new HsmStandIn(port, passwords);
        System.out.println("HSM stand-in listening on 127.0.0.1:" + port);
        synchronized (HsmStandIn.class) {
            try {
                HsmStandIn.class.wait();
            } catch (InterruptedException e) {
            }
        }
    }
}
