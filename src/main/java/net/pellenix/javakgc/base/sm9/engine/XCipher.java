/*
 * Builds byte-array packets for a crypto engine; nothing here sends them or reads replies. Every
 * builder except getAccessRightInstruction follows one pattern. It sets the inherited operation
 * and HEADER_LENGTH fields and calls COMPOSE_GENERIC_HEADER with the session. It copies the first
 * 16 bytes of that header, writes a fixed body of HEADER_LENGTH bytes from 2-byte (htons), 4-byte
 * (htonl) and single-byte fields, then appends the variable-length data. The operation,
 * HEADER_LENGTH, commonPkt and header fields are inherited from InstructionBase and reassigned on
 * each call, so they hold the values of the most recent build. getAccessRightInstruction lays out
 * its own header with a random session id and an HMAC under a PBKDF2-derived key.
 */
package net.pellenix.javakgc.base.sm9.engine;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.pellenix.javakgc.base.sm9.bean.ConvertUtils;
import net.pellenix.javakgc.base.sm9.bean.SM9EncMastPublicKey;
import net.pellenix.javakgc.base.utils.CryptUtils;
import net.pellenix.javakgc.base.utils.CryptoApi;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

/**
 * Each SDF_/TEE_ builder returns a new array sized as 16 plus HEADER_LENGTH plus the variable
 * lengths it counts. Positions that are skipped or never copied stay zero because Java zero-fills
 * new arrays; the reserved gaps in the bodies below rely on this.
 */
public class XCipher extends InstructionBase {

    /**
     * Keeps the session in the inherited xSession field, which every COMPOSE_GENERIC_HEADER call
     * receives; a null session is rejected here with a CryptoException instead of being stored.
     */
    public XCipher(XCipherSession xCipherSession) throws CryptoException {
        if (xCipherSession == null)
            throw new CryptoException("session is null");
        else
            this.xSession = xCipherSession;
    }

    /**
     * Creates a new CommonHeader on every call, stores it in the inherited header field and
     * returns its header bytes for the session and operation. Builders copy only the first 16
     * bytes of the result, so System.arraycopy throws if it is shorter than that.
     */
    @Override
    public byte[] COMPOSE_GENERIC_HEADER(XCipherSession xSession, short operation) {
        header = new CommonHeader();
        return header.getHeaderInstruction(xSession, operation);
    }

    // Builds a protected get-access request; the HMAC key is derived from the password and a random session id.
    public byte[] getAccessRightInstruction(int index, byte[] password) throws IOException, CryptoException {
        // xPos is a write cursor reused for the three buffers this method fills; it is reset to 0
        // before each new buffer.
        int xPos = 0;
        // The session id is used three times: inside the local header, as the PBKDF2 salt for the
        // MAC key, and appended in clear at the end of the returned message.
        byte[] sessionId = new byte[XCipherConstant.CRYPTO_ENGINE_SESSION_ID_LENGTH];
        final int cmd_counter = 0;
        final int algId = XCipherConstant.ALG_MAC_HMAC_SHA1;
        byte[] pSalt;

        // This header is built by hand rather than by COMPOSE_GENERIC_HEADER: bytes 1 and 0, the
        // 2-byte get-access opcode, the session id, then a 4-byte counter of 0. XEnginePktHeadlen
        // must be at least 8 plus the session id length, or the writes below run past the array
        // and throw.
        byte[] XEnginePktHeader = new byte[XCipherConstant.XEnginePktHeadlen];
        short opCode = XEngineMgmtPktType.CRYPTO_ENGINE_GET_ACCESS_EXT.getOperation();

        XEnginePktHeader[xPos++] = 1;
        XEnginePktHeader[xPos++] = 0;

        CryptUtils.htons(XEnginePktHeader, xPos, opCode);
        xPos += 2;

        // A new SecureRandom per call fills the session id, so each call draws a fresh id and
        // therefore a fresh salt and MAC key, even for the same password.
        SecureRandom random = new SecureRandom();
        random.nextBytes(sessionId);

        System.arraycopy(sessionId, 0, XEnginePktHeader, xPos, sessionId.length);
        xPos += sessionId.length;

        CryptUtils.htonl(XEnginePktHeader, xPos, cmd_counter);
        xPos += 4;

        // Extension layout: 4-byte algorithm id, 2-byte index, a 2-byte zero, the 2-byte option
        // 12, the 2-byte value 20, then the MAC from offset 12. HMAC-SHA1 output is 20 bytes, the
        // same as the value written, so PktGetAccessExtentLen must be at least 32 for the copy to
        // fit.
        final byte[] PktGetAccessExtent = new byte[XCipherConstant.PktGetAccessExtentLen];
        xPos = 0;

        CryptUtils.htonl(PktGetAccessExtent, xPos, algId);
        xPos += 4;

        CryptUtils.htons(PktGetAccessExtent, xPos, (short) index);
        xPos += 2;

        CryptUtils.htons(PktGetAccessExtent, xPos, (short) 0);
        xPos += 2;

        final short option = 12;
        CryptUtils.htons(PktGetAccessExtent, xPos, option);
        xPos += 2;

        CryptUtils.htons(PktGetAccessExtent, xPos, (short) 20);
        xPos += 2;

        // The MAC is computed over this fixed 16-byte zero-filled message, so its value depends
        // only on the password and the session id.
        final byte[] msg = new byte[16];
        try {
            // On any of the caught exceptions the stack trace is printed and the method carries
            // on. The MAC area of the extension then stays zero and a message is still returned.
            final byte[] macKey = CryptoApi.pbkdf2(password, sessionId, XCipherConstant.PBKDF2_ITERATIONS,
                    XCipherConstant.HASH_BYTES);

            final SecretKeySpec hMacSpec = new SecretKeySpec(macKey, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(hMacSpec);
            byte[] pMac = mac.doFinal(msg);
            // The copy starts at offset 12, right after the value 20, and its length comes from
            // the Mac result, which is 20 bytes for HmacSHA1.
            System.arraycopy(pMac, 0, PktGetAccessExtent, xPos, pMac.length);

        } catch (final NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException e) {
            e.printStackTrace();
        }

        // Outer message: bytes 1 and 0, a 2-byte length, a 4-byte zero algorithm id, a 4-byte
        // index and 8 salt bytes (20 bytes so far), then header, extension and session id. The
        // fixed 68 leaves 48 bytes for header plus extension. If they total more, a copy throws
        // ArrayIndexOutOfBoundsException; if less, the tail stays zero.
        final byte[] PROTECTED_MSG = new byte[68 + sessionId.length];
        // pSalt is a new array that is never filled, so the salt field carries 8 zero bytes.
        pSalt = new byte[8];
        xPos = 0;
        PROTECTED_MSG[xPos++] = 1;
        PROTECTED_MSG[xPos++] = 0;

        // The length field counts 16 plus the header and extension lengths, not the array length.
        // For example, if header and extension total 48 bytes, the field holds 64 while the array
        // holds 68 plus the session id length.
        CryptUtils.htons(PROTECTED_MSG, xPos,
                (short) (16 + XEnginePktHeader.length + PktGetAccessExtent.length));
        xPos += 2;

        final int pAlgId = 0;
        CryptUtils.htonl(PROTECTED_MSG, xPos, pAlgId);
        xPos += 4;

        // The index goes in here as 4 bytes, while the extension above carries it cut to 2 bytes.
        CryptUtils.htonl(PROTECTED_MSG, xPos, index);
        xPos += 4;

        System.arraycopy(pSalt, 0, PROTECTED_MSG, xPos, pSalt.length);
        xPos += pSalt.length;

        System.arraycopy(XEnginePktHeader, 0, PROTECTED_MSG, xPos, XEnginePktHeader.length);
        xPos += XEnginePktHeader.length;

        System.arraycopy(PktGetAccessExtent, 0, PROTECTED_MSG, xPos, PktGetAccessExtent.length);
        xPos += PktGetAccessExtent.length;

        System.arraycopy(sessionId, 0, PROTECTED_MSG, xPos, sessionId.length);
        xPos += sessionId.length;
        return PROTECTED_MSG;
    }

    /**
     * Release packet: the 16-byte common header followed by a 2-byte key index, 18 bytes in all.
     * An index above 65535 keeps only its low 16 bits.
     */
    public byte[] SDF_ReleasePrivateKeyAccessRight(int keyIndex) {
        int xPos;
        // operation must be set before COMPOSE_GENERIC_HEADER because it is passed in to build the
        // header. Every builder below repeats this set-then-compose order.
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_RELEASE_ACCESS.getOperation();
        HEADER_LENGTH = 2;
        int packet_len = 16 + HEADER_LENGTH;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        // Only the first 16 bytes of the composed header are used; everything from offset 16 on is
        // the body this method writes.
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htons(XEnginePkt, xPos, (short) keyIndex);
        xPos += 2;

        return XEnginePkt;
    }

    /**
     * MAC packet with a 14-byte body: 4-byte algId and index, then 2-byte message format, IV
     * length and data length, followed by the IV when given and plainLen data bytes. IVLength is
     * written even for a null IV but is not counted in the size; for example, a null IV with
     * IVLength 16 still records 16.
     */
    public byte[] SDF_CalculateMAC_Ex2(int index, int algId, int msgFormat, byte[] pucIV, int IVLength,
            byte[] plainText, int plainLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_MAC.getOperation();
        HEADER_LENGTH = 14;
        // The size uses plainLen rather than plainText.length, so only the first plainLen bytes of
        // a longer array are sent.
        int packet_len = 16 + HEADER_LENGTH + plainLen;
        if (pucIV != null) {
            packet_len += IVLength;
        }
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;

        CryptUtils.htonl(XEnginePkt, xPos, index);
        xPos += 4;

        CryptUtils.htons(XEnginePkt, xPos, (short) msgFormat);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) IVLength);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) plainLen);
        xPos += 2;

        if (pucIV != null) {
            System.arraycopy(pucIV, 0, XEnginePkt, xPos, IVLength);
            xPos += IVLength;
        }

        // plainText must be non-null and hold at least plainLen bytes, or this copy throws.
        System.arraycopy(plainText, 0, XEnginePkt, xPos, plainLen);
        xPos += plainLen;
        return XEnginePkt;
    }

    /**
     * 10-byte body: 4-byte index, the fixed value 977 as 4 bytes, then one byte each for the uid
     * and token lengths, followed by uid and then DAKTKN. The length bytes wrap above 255; for
     * example, a 300-byte uid is recorded as 44 while all 300 bytes are appended.
     */
    public byte[] TEE_GetDAKCNT(int index, byte[] uid, int uidLen, byte[] DAKTKN, int DAKLen) {
        int xPos;
        operation = XEngineMgmtPktType.TEE_GETDAKCNT.getOperation();
        HEADER_LENGTH = 10;
        int algId = 977;
        int packet_len = 16 + HEADER_LENGTH + DAKLen + uidLen;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htonl(XEnginePkt, xPos, index);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        XEnginePkt[xPos++] = (byte) uidLen;
        XEnginePkt[xPos++] = (byte) DAKLen;

        // Both arrays are copied without a null check, and System.arraycopy throws on a null
        // source even for length 0, so neither may be null.
        System.arraycopy(uid, 0, XEnginePkt, xPos, uidLen);
        xPos += uidLen;
        System.arraycopy(DAKTKN, 0, XEnginePkt, xPos, DAKLen);
        xPos += DAKLen;

        return XEnginePkt;
    }

    /**
     * 20-byte body: 4-byte index, operation, input length and serial, then 2-byte recipient and
     * domain lengths. The data follows in the order input, domain, recipient, which is not the
     * order of the length fields.
     */
    public byte[] SDF_DecapEnvelope_Ex4(int index, int nOperation, int nSerial, byte[] pRecp, int nRecpLen,
            byte[] domainData, int nDomainLen, byte[] inputData, int inputDataLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_DECAP_ENVELOPE_EXT2.getOperation();

        HEADER_LENGTH = 20;

        // inputDataLen enters the size only when inputData is present but is written to the body
        // either way. nRecpLen and nDomainLen are always counted, so a null domain or recipient
        // leaves that many zero bytes at the end.
        int packet_len = 16 + HEADER_LENGTH + nRecpLen + nDomainLen;
        if (inputData != null) {
            packet_len = 16 + HEADER_LENGTH + nRecpLen + nDomainLen + inputDataLen;
        }
        byte[] XEnginePkt = new byte[packet_len];

        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, index);
        xPos += 4;

        CryptUtils.htonl(XEnginePkt, xPos, nOperation);
        xPos += 4;

        CryptUtils.htonl(XEnginePkt, xPos, inputDataLen);
        xPos += 4;

        CryptUtils.htonl(XEnginePkt, xPos, nSerial);
        xPos += 4;

        CryptUtils.htons(XEnginePkt, xPos, (short) nRecpLen);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) nDomainLen);
        xPos += 2;
        if (inputData != null) {
            System.arraycopy(inputData, 0, XEnginePkt, xPos, inputDataLen);
            xPos += inputDataLen;
        }

        if (domainData != null) {
            System.arraycopy(domainData, 0, XEnginePkt, xPos, nDomainLen);
            xPos += nDomainLen;
        }

        if (pRecp != null) {
            System.arraycopy(pRecp, 0, XEnginePkt, xPos, nRecpLen);
            xPos += nRecpLen;
        }
        return XEnginePkt;
    }

    /**
     * 28-byte body: 2-byte index, master key index and master key length, a PC byte, 9 reserved
     * bytes, then 4-byte algId, cipher length and uidLen. The data is cipher, uid, master key. The
     * uid segment is sized by uid.length even though the length field carries the uidLen argument.
     */
    public byte[] SDF_Decrypt_SM9(int index, int mkeyindex, byte[] mKey, int mKeyLen, int algId, int PC, byte[] uid,
            int uidLen, byte[] cipher) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SM9_DEC_STD.getOperation();
        HEADER_LENGTH = 28;
        int packet_len = 0;
        // Rev is 9 zero bytes copied in after the PC byte, bringing the first part of the body to
        // 16 bytes (2+2+2+1+9) before algId.
        byte[] Rev = new byte[9];
        if (mKey != null) {
            // cipher is read for its length, so a null cipher throws before anything is built.
            // mKeyLen is counted only when mKey is present, yet the field below records mKeyLen in
            // both cases.
            packet_len = 16 + HEADER_LENGTH + cipher.length + mKeyLen;
        } else {
            packet_len = 16 + HEADER_LENGTH + cipher.length;
        }
        if (uid != null) {
            packet_len += uid.length;
        }

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) mkeyindex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) mKeyLen);
        xPos += 2;
        XEnginePkt[xPos++] = (byte) PC;

        System.arraycopy(Rev, 0, XEnginePkt, xPos, Rev.length);
        xPos += Rev.length;

        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, cipher.length);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, uidLen);
        xPos += 4;

        System.arraycopy(cipher, 0, XEnginePkt, xPos, cipher.length);
        xPos += cipher.length;
        if (uid != null) {
            System.arraycopy(uid, 0, XEnginePkt, xPos, uid.length);
            xPos += uid.length;
        }
        if (mKey != null) {
            System.arraycopy(mKey, 0, XEnginePkt, xPos, mKeyLen);
            xPos += mKeyLen;
        }
        return XEnginePkt;
    }

    /**
     * 22-byte body: 4-byte alg, kdf and keyHandle, then 2-byte format, IV, cipher, MAC and
     * KDF-buffer lengths. The size adds macLen but no MAC bytes are copied, so that region stays
     * zero. For example, cipherLen 32 and macLen 16 with no IV or KDF buffer give 16+22+32+16 = 86
     * bytes, with bytes 70 to 85 zero.
     */
    public byte[] SDF_Decrypt_Ex2(int alg, int kdf, int keyHandle, int msgFormat, byte[] iv, int ivlen, byte[] cipher,
            int cipherLen, int macLen, byte[] kdfbuf, int kdfLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SECDEC_EX.getOperation();
        HEADER_LENGTH = 22;
        int packet_len = 16 + HEADER_LENGTH + ivlen + cipherLen + macLen + kdfLen;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, alg);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, kdf);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, keyHandle);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) msgFormat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) ivlen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) cipherLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) macLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) kdfLen);
        xPos += 2;

        if (iv != null) {
            System.arraycopy(iv, 0, XEnginePkt, xPos, ivlen);
            xPos += ivlen;
        }

        System.arraycopy(cipher, 0, XEnginePkt, xPos, cipherLen);
        xPos += cipherLen;
        if (kdfbuf != null) {
            System.arraycopy(kdfbuf, 0, XEnginePkt, xPos, kdfLen);
            xPos += kdfLen;
        }
        return XEnginePkt;

    }

    /**
     * Returns null without building anything when cipherData is null, though operation and
     * HEADER_LENGTH have already been overwritten. 12-byte body: 4-byte algId, then 2-byte index,
     * format, cipher length and public id length (0 when absent), followed by the cipher and then
     * the public id.
     */
    public byte[] SDF_InternalDecrypt_Ex(int algId, short msgFormat, int index, byte[] cipherData, byte[] publicID) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_DECRYPT.getOperation();
        HEADER_LENGTH = 12;
        if (cipherData == null) {
            return null;
        }
        int packet_len = 0;

        if (publicID != null) {
            packet_len = 16 + HEADER_LENGTH + cipherData.length + publicID.length;
        } else {
            packet_len = 16 + HEADER_LENGTH + cipherData.length;
        }
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, msgFormat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) cipherData.length);
        xPos += 2;
        if (publicID != null) {
            CryptUtils.htons(XEnginePkt, xPos, (short) publicID.length);
        } else {
            CryptUtils.htons(XEnginePkt, xPos, (short) 0);
        }
        xPos += 2;

        System.arraycopy(cipherData, 0, XEnginePkt, xPos, cipherData.length);
        xPos += cipherData.length;
        if (publicID != null) {
            System.arraycopy(publicID, 0, XEnginePkt, xPos, publicID.length);
            xPos += publicID.length;
        }

        return XEnginePkt;
    }

    /**
     * 4-byte body holding the key index as a full 32-bit value, where several other builders send
     * indexes in 2 bytes.
     */
    public byte[] SDF_DestroyKey(int keyindex) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_DESTROY_SKEY.getOperation();
        HEADER_LENGTH = 4;
        int packet_len = 16 + HEADER_LENGTH;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, keyindex);
        xPos += 4;
        return XEnginePkt;
    }

    /**
     * 9-byte body: 4-byte index, the fixed 977 as 4 bytes and one uid-length byte. uidLen always
     * enters the size, so a null uid leaves uidLen zero bytes after the body.
     */
    public byte[] TEE_GetDRKTKN(int index, byte[] uid, int uidLen) {
        int xPos;
        operation = XEngineMgmtPktType.TEE_GETDRKTKN.getOperation();
        HEADER_LENGTH = 9;
        int algId = 977;
        int packet_len = 16 + HEADER_LENGTH + uidLen;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htonl(XEnginePkt, xPos, index);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        XEnginePkt[xPos++] = (byte) uidLen;

        if (uid != null) {
            System.arraycopy(uid, 0, XEnginePkt, xPos, uidLen);
            xPos += uidLen;
        }

        return XEnginePkt;

    }

    /**
     * 48-byte body made of nine 4-byte fields (index, envelope and content formats, the three
     * algorithms, P7 flags, content length, operation) and six 2-byte fields (sender, recipient,
     * cert, forward-server and OID lengths, reserved). The data follows as sender, recipient,
     * cert, forward server, OID, content.
     */
    public byte[] SDF_EncapEnvelope_Ex3(int index, int nEnvelopeFormat, int nContentFormat, int nEnvAlg, int nSigAlg,
            int nEncAlg, int nP7Flags, int nOperation, byte[] sender, int senderLen, byte[] recp, int recpLen,
            byte[] cert, int certLen, byte[] FwdSvr, int FwdSvrLen, byte[] EvpOid, int EvpOidLen, int nReserved,
            byte[] contentData, int contentDataLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_ENCAP_ENVELOPE_EXT.getOperation();

        HEADER_LENGTH = 48;

        // contentDataLen counts only when contentData is present but is always written to the
        // body. The other lengths are counted regardless, so a null array with a nonzero length
        // pulls later segments earlier than the length fields describe and leaves zero bytes at
        // the end.
        int packet_len = 16 + HEADER_LENGTH + senderLen + certLen + FwdSvrLen + EvpOidLen
                + recpLen;
        if (contentData != null) {
            packet_len = 16 + HEADER_LENGTH + senderLen + certLen + FwdSvrLen + EvpOidLen
                    + recpLen + contentDataLen;
        }
        byte[] XEnginePkt = new byte[packet_len];

        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, index);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, nEnvelopeFormat);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, nContentFormat);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, nEnvAlg);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, nSigAlg);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, nEncAlg);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, nP7Flags);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, contentDataLen);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, nOperation);
        xPos += 4;

        CryptUtils.htons(XEnginePkt, xPos, (short) senderLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) recpLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) certLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) FwdSvrLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) EvpOidLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) nReserved);
        xPos += 2;
        if (sender != null) {
            System.arraycopy(sender, 0, XEnginePkt, xPos, senderLen);
            xPos += senderLen;
        }
        if (recp != null) {
            System.arraycopy(recp, 0, XEnginePkt, xPos, recpLen);
            xPos += recpLen;
        }
        if (cert != null) {
            System.arraycopy(cert, 0, XEnginePkt, xPos, certLen);
            xPos += certLen;
        }
        if (FwdSvr != null) {
            System.arraycopy(FwdSvr, 0, XEnginePkt, xPos, FwdSvrLen);
            xPos += FwdSvrLen;
        }
        if (EvpOid != null) {
            System.arraycopy(EvpOid, 0, XEnginePkt, xPos, EvpOidLen);
            xPos += EvpOidLen;
        }
        if (contentData != null) {
            System.arraycopy(contentData, 0, XEnginePkt, xPos, contentDataLen);
            xPos += contentDataLen;
        }
        return XEnginePkt;
    }

    /**
     * Same 28-byte layout as SDF_Decrypt_SM9, with plain in place of cipher. plain must be
     * non-null because its length drives the size and the length field.
     */
    public byte[] SDF_Encrypt_SM9(int index, int algId, int MKeyIndex, byte[] Mkey, int MkeyLen, int PC, byte[] uid,
            byte[] plain) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SM9_ENC_STD.getOperation();
        HEADER_LENGTH = 28;
        int packet_len = 0;
        byte[] Rev = new byte[9];

        // Deriving uidLen from uid keeps the field and the appended bytes in step: a 16-byte uid
        // gives 16, and a null uid gives 0 with nothing appended.
        int uidLen = uid == null ? 0 : uid.length;

        if (Mkey == null) {
            packet_len = 16 + HEADER_LENGTH + uidLen + plain.length;
        } else {
            packet_len = 16 + HEADER_LENGTH + uidLen + plain.length + MkeyLen;
        }
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) MKeyIndex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) MkeyLen);
        xPos += 2;
        XEnginePkt[xPos++] = (byte) PC;

        System.arraycopy(Rev, 0, XEnginePkt, xPos, Rev.length);
        xPos += Rev.length;

        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, plain.length);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, uidLen);
        xPos += 4;
        System.arraycopy(plain, 0, XEnginePkt, xPos, plain.length);
        xPos += plain.length;
        if (uid != null) {
            System.arraycopy(uid, 0, XEnginePkt, xPos, uid.length);
            xPos += uid.length;
        }
        if (Mkey != null) {
            System.arraycopy(Mkey, 0, XEnginePkt, xPos, MkeyLen);
            xPos += MkeyLen;
        }
        return XEnginePkt;
    }

    /**
     * 20-byte body: 4-byte alg, kdf and keyHandle, then 2-byte format, IV, plain and KDF lengths.
     * The data is IV, plain, KDF buffer. There is no MAC length field, so the body is 2 bytes
     * shorter than SDF_Decrypt_Ex2's.
     */
    public byte[] SDF_Encrypt_Ex2(int alg, int kdf, int keyHandle, int msgFormat, byte[] iv, int ivlen, byte[] plain,
            int plainLen, byte[] kdfbuf, int kdfLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SECENC_EX.getOperation();
        HEADER_LENGTH = 20;
        int packet_len = 16 + HEADER_LENGTH + ivlen + plainLen + kdfLen;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, alg);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, kdf);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, keyHandle);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) msgFormat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) ivlen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) plainLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) kdfLen);
        xPos += 2;

        if (iv != null) {
            System.arraycopy(iv, 0, XEnginePkt, xPos, ivlen);
            xPos += ivlen;
        }

        System.arraycopy(plain, 0, XEnginePkt, xPos, plainLen);
        xPos += plainLen;
        if (kdfbuf != null) {
            System.arraycopy(kdfbuf, 0, XEnginePkt, xPos, kdfLen);
            xPos += kdfLen;
        }
        return XEnginePkt;
    }

    /**
     * 12-byte body: 2-byte index, 2-byte key type and 8 zero reserved bytes; no variable data
     * follows.
     */
    public byte[] SDF_ExportKey_SM9(int index, int keyType) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SM9_EXPORT_KEY_STD.getOperation();
        HEADER_LENGTH = 12;
        byte[] Rev = new byte[8];
        int packet_len = 16 + HEADER_LENGTH;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) keyType);
        xPos += 2;

        System.arraycopy(Rev, 0, XEnginePkt, xPos, Rev.length);
        xPos += Rev.length;

        return XEnginePkt;
    }

    /**
     * 4-byte body of 2-byte key index and 2-byte usage. SDF_ExportPulicKey_Ex and
     * SDF_ExportPulicKey_Ex2 write the same body and differ only in the operation code.
     */
    public byte[] SDF_ExportPulicKey_ECC_Ex(int uiKeyIndex, int uiKeyUsage) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_EXPORT_PUBKEY.getOperation();
        HEADER_LENGTH = 4;
        int packet_len = 16 + HEADER_LENGTH;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyUsage);
        xPos += 2;
        return XEnginePkt;
    }

    public byte[] SDF_ExportPulicKey_Ex(int index, int usage) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_EXPORT_PUBKEY_EX.getOperation();
        HEADER_LENGTH = 4;
        int packet_len = 16 + HEADER_LENGTH;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) usage);
        xPos += 2;

        return XEnginePkt;
    }

    /**
     * 12-byte body: 2-byte key index and padding, then 4-byte algorithm id and key bits; no
     * variable data.
     */
    public byte[] SDF_GenerateKeyPair_ECC(int uiKeyIndex, int nPadding, int uiAlgID, int uiKeyBits) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_GEN_ECCKEY.getOperation();
        HEADER_LENGTH = 12;
        int packet_len = 16 + HEADER_LENGTH;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) nPadding);
        xPos += 2;
        CryptUtils.htonl(XEnginePkt, xPos, uiAlgID);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, uiKeyBits);
        xPos += 4;
        return XEnginePkt;
    }

    /**
     * 16-byte body. Mechanism is the first parameter but is written after the index and padding,
     * followed by 4-byte key usage and export flag.
     */
    public byte[] SDF_GenerateKeyPairEx_ECC(int Mechanism, int uiKeyIndex, int nPadding, int uiKeyUsage,
            int uiExportFlag) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_GEN_ECCKEYEX.getOperation();
        HEADER_LENGTH = 16;
        int packet_len = 16 + HEADER_LENGTH;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) nPadding);
        xPos += 2;
        CryptUtils.htonl(XEnginePkt, xPos, Mechanism);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, uiKeyUsage);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, uiExportFlag);
        xPos += 4;
        return XEnginePkt;
    }

    /**
     * 24-byte body: 2-byte key index, master key index, master key length and key bits, 8 zero
     * bytes, then 4-byte algId and uidLen. The data is uid then master key, each only when
     * non-null. uidLen and mkeyLen are written even when their arrays are null, though they are
     * then left out of the size.
     */
    public byte[] SDF_GenerateSKeyWithInternalKey_SM9(int keyIndex, int mkeyIndex, int keyBits, byte[] uid, int uidLen,
            byte[] mKey, int mkeyLen, int algId) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SM9_EXPORT_SKEY_STD.getOperation();
        HEADER_LENGTH = 24;
        byte[] Rev = new byte[8];
        int packet_len = 16 + HEADER_LENGTH;
        if (uid != null) {
            packet_len += uidLen;
        }

        if (mKey != null) {
            packet_len += mkeyLen;
        }

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) keyIndex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) mkeyIndex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) mkeyLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) keyBits);
        xPos += 2;
        System.arraycopy(Rev, 0, XEnginePkt, xPos, Rev.length);
        xPos += Rev.length;

        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, uidLen);
        xPos += 4;
        if (uid != null) {
            System.arraycopy(uid, 0, XEnginePkt, xPos, uidLen);
            xPos += uidLen;
        }
        if (mKey != null) {
            System.arraycopy(mKey, 0, XEnginePkt, xPos, mkeyLen);
            xPos += mkeyLen;
        }
        return XEnginePkt;
    }

    /**
     * 20-byte body: 2-byte index and destination index, 4-byte flag and uid length, then 8 zero
     * bytes, followed by the uid. uid must be non-null because its length drives both the size and
     * the length field.
     */
    public byte[] SDF_GenerateUserKey_SM9(int index, int DstIndex, int flag, byte[] uid, int keyType) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SM9_GENUSERKEY_STD.getOperation();
        HEADER_LENGTH = 20;
        byte[] Rev = new byte[8];
        int packet_len = 16 + HEADER_LENGTH + uid.length;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) DstIndex);
        xPos += 2;
        CryptUtils.htonl(XEnginePkt, xPos, flag);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, uid.length);
        xPos += 4;

        System.arraycopy(Rev, 0, XEnginePkt, xPos, Rev.length);
        xPos += Rev.length;

        System.arraycopy(uid, 0, XEnginePkt, xPos, uid.length);
        xPos += uid.length;
        return XEnginePkt;
    }

    /**
     * 2-byte body holding only the index; no data.
     */
    public byte[] SDF_HashFinal(int index) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_DIGESTFINAL.getOperation();
        HEADER_LENGTH = 2;
        int packet_len = 16 + HEADER_LENGTH;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;
        return XEnginePkt;
    }

    /**
     * 6-byte body: 2-byte index and the mapped 4-byte engine algorithm id. The mapping runs before
     * the packet is built, so an unsupported id throws CryptoException after only operation and
     * HEADER_LENGTH have changed.
     */
    public byte[] SDF_HashInit(int index, int algID) throws CryptoException {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_DIGESTINIT.getOperation();
        HEADER_LENGTH = 6;

        // maps the caller's digest id to the engine's id
        switch (algID) {
        case XCipherConstant.SGD_SM3:
            algID = XCipherConstant.ALG_HASH_SM3;
            break;
        case XCipherConstant.SGD_SHA1:
            algID = XCipherConstant.ALG_HASH_SHA1;
            break;
        case XCipherConstant.SGD_SHA256:
            algID = XCipherConstant.ALG_HASH_SHA256;
            break;
        case XCipherConstant.SGD_SHA512:
            algID = XCipherConstant.ALG_HASH_SHA512;
            break;
        case XCipherConstant.SGD_SHA384:
            algID = XCipherConstant.ALG_HASH_SHA384;
            break;
        case XCipherConstant.SGD_SHA224:
            algID = XCipherConstant.ALG_HASH_SHA224;
            break;
        case XCipherConstant.SGD_MD5:
            algID = XCipherConstant.ALG_HASH_MD5;
            break;
        // Every id not listed is refused, unlike SDF_Decrypt_Ex, which forwards unknown ids
        // unchanged.
        default:
            throw new CryptoException(XCipherConstant.SDR_ALGNOTSUPPORT);
        }

        int packet_len = 16 + HEADER_LENGTH;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;
        CryptUtils.htonl(XEnginePkt, xPos, algID);
        xPos += 4;

        return XEnginePkt;
    }

    /**
     * 4-byte body: 2-byte index and data length, followed by uiDataLength bytes of pucData. The
     * length field keeps only the low 16 bits; for example, 70000 is recorded as 4464 while all
     * 70000 bytes are appended.
     */
    public byte[] SDF_HashUpdate(int index, byte[] pucData, int uiDataLength) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_DIGESTUPDATE.getOperation();
        HEADER_LENGTH = 4;
        int packet_len = 16 + HEADER_LENGTH + uiDataLength;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiDataLength);
        xPos += 2;

        System.arraycopy(pucData, 0, XEnginePkt, xPos, uiDataLength);
        xPos += uiDataLength;
        return XEnginePkt;
    }

    /**
     * 14-byte body: 4-byte index, the fixed 977, one byte each for uid length, token length, group
     * id 0 and a zero byte, then a 2-byte kid length. The data is uid, token, kid. All three
     * arrays must be non-null because their lengths are read before any copy.
     */
    public byte[] TEE_GetIBKTKN(int index, byte[] uid, byte[] pDAKTKN, byte[] kid) {
        byte[] XEnginePkt;
        int xPos;
        operation = XEngineMgmtPktType.TEE_GETIBKTKN.getOperation();
        HEADER_LENGTH = 14;
        int algId = 977;
        int groupID = 0;
        int uidLen = uid.length;
        int uiDAKLen = pDAKTKN.length;
        int kidLen = kid.length;
        int packet_len = 16 + HEADER_LENGTH + uid.length + pDAKTKN.length + kid.length;
        XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htonl(XEnginePkt, xPos, index);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        // The uid and token lengths are single bytes, so only lengths below 256 are recorded
        // exactly; the kid length gets 2 bytes.
        XEnginePkt[xPos++] = (byte) uidLen;
        XEnginePkt[xPos++] = (byte) uiDAKLen;
        XEnginePkt[xPos++] = (byte) groupID;
        XEnginePkt[xPos++] = 0;

        CryptUtils.htons(XEnginePkt, xPos, (short) kidLen);
        xPos += 2;

        if (uid != null) {
            System.arraycopy(uid, 0, XEnginePkt, xPos, uidLen);
            xPos += uidLen;
        }

        if (pDAKTKN != null) {
            System.arraycopy(pDAKTKN, 0, XEnginePkt, xPos, uiDAKLen);
            xPos += uiDAKLen;
        }

        if (kid != null) {
            System.arraycopy(kid, 0, XEnginePkt, xPos, kidLen);
            xPos += kidLen;
        }
        return XEnginePkt;
    }

    /**
     * 2-byte body with the key length, followed by the key bytes; key must be non-null because its
     * length sizes the packet.
     */
    public byte[] SDF_ImportKey(byte[] key) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_IMPORT_SKEY.getOperation();
        HEADER_LENGTH = 2;
        int packet_len = 16 + HEADER_LENGTH + key.length;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htons(XEnginePkt, xPos, (short) key.length);
        xPos += 2;

        System.arraycopy(key, 0, XEnginePkt, xPos, key.length);
        xPos += key.length;
        return XEnginePkt;
    }

    /**
     * 24-byte body: 2-byte key index, two 2-byte zero fields, 2-byte cipher length, 8 zero bytes,
     * then 4-byte algId and uidLen. The data is cipherText then uid. cipherText is copied
     * unconditionally, while uid is optional but its uidLen is written either way.
     */
    public byte[] SDF_ImportSKeyWithInternalKey_SM9(int keyIndex, byte[] uid, int uidLen, int algId, byte[] cipherText,
            int cipherLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SM9_IMPORT_SKEY_STD.getOperation();
        HEADER_LENGTH = 24;
        byte[] Rev = new byte[8];
        int packet_len = 16 + HEADER_LENGTH + cipherLen;
        if (uid != null) {
            packet_len += uidLen;
        }
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) keyIndex);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) 0);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) 0);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) cipherLen);
        xPos += 2;

        System.arraycopy(Rev, 0, XEnginePkt, xPos, Rev.length);
        xPos += Rev.length;

        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;

        CryptUtils.htonl(XEnginePkt, xPos, uidLen);
        xPos += 4;

        System.arraycopy(cipherText, 0, XEnginePkt, xPos, cipherLen);
        xPos += cipherLen;
        if (uid != null) {
            System.arraycopy(uid, 0, XEnginePkt, xPos, uidLen);
            xPos += uidLen;
        }
        return XEnginePkt;
    }

    /**
     * Same 12-byte layout and operation code as the five-argument overload, but the lengths come
     * from the caller. auxIdLen is always counted and written, so a null auxId leaves auxIdLen
     * zero bytes at the end. cipher must be non-null.
     */
    public byte[] SDF_InternalDecrypt_Ex(int uiKeyIndex, int uiAlgorithm, int uiMsgFormat, byte[] auxId, int auxIdLen,
            byte[] cipher, int cipherLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_DECRYPT.getOperation();
        HEADER_LENGTH = 12;

        int packet_len = 16 + HEADER_LENGTH + cipherLen + auxIdLen;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htonl(XEnginePkt, xPos, uiAlgorithm);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiMsgFormat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) cipherLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) auxIdLen);
        xPos += 2;

        System.arraycopy(cipher, 0, XEnginePkt, xPos, cipherLen);
        xPos += cipherLen;
        if (auxId != null) {
            System.arraycopy(auxId, 0, XEnginePkt, xPos, auxIdLen);
            xPos += auxIdLen;
        }
        return XEnginePkt;
    }

    /**
     * 12-byte body: 4-byte algorithm, then 2-byte key index, format, plain length and recipient
     * length, followed by the plain data and then the recipient id. recpLen counts toward the size
     * even when recpId is null.
     */
    public byte[] SDF_InternalEncrypt_Ex(int uiKeyIndex, int uiAlgorithm, int uiMsgFormat, byte[] recpId, int recpLen,
            byte[] plain, int plainLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_ENCRYPT.getOperation();
        HEADER_LENGTH = 12;
        int packet_len = 16 + HEADER_LENGTH + plainLen + recpLen;

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htonl(XEnginePkt, xPos, uiAlgorithm);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiMsgFormat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) plainLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) recpLen);
        xPos += 2;
        System.arraycopy(plain, 0, XEnginePkt, xPos, plainLen);
        xPos += plainLen;
        if (recpId != null) {
            System.arraycopy(recpId, 0, XEnginePkt, xPos, recpLen);
            xPos += recpLen;
        }

        return XEnginePkt;
    }

    /**
     * 8-byte body: 4-byte algorithm, then 2-byte key index and input length, followed by the
     * input; pucDataInput must be non-null.
     */
    public byte[] SDF_InternalSign_Ex(int uiKeyIndex, int uiAlgorithm, byte[] pucDataInput, int uiInputLength) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SIGN.getOperation();
        HEADER_LENGTH = 8;
        int packet_len = 16 + HEADER_LENGTH + uiInputLength;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htonl(XEnginePkt, xPos, uiAlgorithm);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiInputLength);
        xPos += 2;

        System.arraycopy(pucDataInput, 0, XEnginePkt, xPos, uiInputLength);
        xPos += uiInputLength;

        return XEnginePkt;
    }

    /**
     * 12-byte body: 4-byte algorithm, then 2-byte key index, message, signature and signer
     * lengths. The data is message, signature, signer. Message and signature must be non-null;
     * only the signer may be null, and its length is counted either way.
     */
    public byte[] SDF_InternalVerify_Ex(int uiKeyIndex, int uiAlgorithm, byte[] pucMessageInput, int uiMessageLength,
            byte[] pucSignInput, int uiSignLength, byte[] pucSignerInput, int uiSignerLength) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_VERIFY.getOperation();
        HEADER_LENGTH = 12;
        int packet_len = 16 + HEADER_LENGTH + uiMessageLength + uiSignLength
                + uiSignerLength;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, uiAlgorithm);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiMessageLength);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiSignLength);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiSignerLength);
        xPos += 2;

        System.arraycopy(pucMessageInput, 0, XEnginePkt, xPos, uiMessageLength);
        xPos += uiMessageLength;
        System.arraycopy(pucSignInput, 0, XEnginePkt, xPos, uiSignLength);
        xPos += uiSignLength;
        if (pucSignerInput != null) {
            System.arraycopy(pucSignerInput, 0, XEnginePkt, xPos, uiSignerLength);
            xPos += uiSignerLength;
        }
        return XEnginePkt;
    }

    /**
     * 24-byte body: 2-byte index, master key index and master key length, a PC byte, 9 zero bytes,
     * then 4-byte digest length and uidLen. The data is digest, uid, master key. It is the SM9
     * decrypt layout without the algId field, which is why it is 24 bytes rather than 28.
     */
    public byte[] SDF_Sign_SM9(int index, int mastKeyIndex, byte[] Mkey, int MKeyLen, int PC, byte[] uid, int uidLen,
            byte[] digest, int mode) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SM9_SIGN_STD.getOperation();
        HEADER_LENGTH = 24;

        byte[] Rev = new byte[9];

        // digest is read for its length, so it must be non-null. uid contributes uid.length to the
        // size while the body records the uidLen argument.
        int packet_len = 16 + HEADER_LENGTH + digest.length;
        if (uid != null) {
            packet_len += uid.length;
        }
        if (Mkey != null) {
            packet_len += MKeyLen;
        }

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);

        xPos = 16;
        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) mastKeyIndex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) MKeyLen);
        xPos += 2;
        XEnginePkt[xPos++] = (byte) PC;

        System.arraycopy(Rev, 0, XEnginePkt, xPos, Rev.length);
        xPos += Rev.length;

        CryptUtils.htonl(XEnginePkt, xPos, digest.length);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, uidLen);
        xPos += 4;

        System.arraycopy(digest, 0, XEnginePkt, xPos, digest.length);
        xPos += digest.length;
        if (uid != null) {
            System.arraycopy(uid, 0, XEnginePkt, xPos, uid.length);
            xPos += uid.length;
        }
        if (Mkey != null) {
            System.arraycopy(Mkey, 0, XEnginePkt, xPos, MKeyLen);
            xPos += MKeyLen;
        }

        return XEnginePkt;

    }

    /**
     * 24-byte body: 2-byte index, master key index, master key length and signature length, 8 zero
     * bytes, then 4-byte digest length and uidLen. The data is digest, signature, uid, master key.
     * The 2-byte signature length takes the place of the sign layout's PC byte and one reserved
     * byte, so both layouts reach 16 bytes before the 4-byte fields.
     */
    public byte[] SDF_Verify_SM9(int index, int masterKeyIndex, byte[] MKey, int MkeyLen, byte[] uid, int uidLen,
            byte[] digest, byte[] signature, int signLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SM9_VERIFY_STD.getOperation();
        HEADER_LENGTH = 24;
        byte[] Rev = new byte[8];
        int packet_len = 16 + HEADER_LENGTH + digest.length + signLen;
        if (uid != null) {
            packet_len += uidLen;
        }
        if (MKey != null) {
            packet_len += MkeyLen;
        }
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) masterKeyIndex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) MkeyLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) signLen);
        xPos += 2;

        System.arraycopy(Rev, 0, XEnginePkt, xPos, Rev.length);
        xPos += Rev.length;
        CryptUtils.htonl(XEnginePkt, xPos, digest.length);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, uidLen);
        xPos += 4;

        System.arraycopy(digest, 0, XEnginePkt, xPos, digest.length);
        xPos += digest.length;
        System.arraycopy(signature, 0, XEnginePkt, xPos, signLen);
        xPos += signLen;
        if (uid != null) {
            System.arraycopy(uid, 0, XEnginePkt, xPos, uidLen);
            xPos += uidLen;
        }
        if (MKey != null) {
            System.arraycopy(MKey, 0, XEnginePkt, xPos, MkeyLen);
            xPos += MkeyLen;
        }
        return XEnginePkt;
    }

    /**
     * 4-byte body: 2-byte index and requested length, with no data. A length above 65535 keeps
     * only its low 16 bits.
     */
    public byte[] SDF_GenerateRandom(int index, int ulen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_RANDOM.getOperation();
        HEADER_LENGTH = 4;
        int packet_len = 16 + HEADER_LENGTH;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) ulen);
        xPos += 2;
        return XEnginePkt;

    }

    /**
     * 16-byte body: 4-byte mapped algId and index, then 2-byte format, IV length, cipher length
     * and MAC length, followed by the IV and then the cipher. MACLen is only a body value and adds
     * nothing to the size; cipher must be non-null.
     */
    public byte[] SDF_Decrypt_Ex(int index, int format, int algId, int MACLen, byte[] iv, byte[] cipher)
            throws CryptoException {
        int xPos;

        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SECDEC.getOperation();

        HEADER_LENGTH = 16;
        int ivLen = 0;
        if (iv != null) {
            ivLen = iv.length;
        }
        // maps the caller's cipher id to the engine's id; unknown ids pass through
        switch (algId) {
        case XCipherConstant.SGD_SM1_CBC:
            algId = XCipherConstant.ALG_CIPHER_SCB2_CBC;
            break;

        case XCipherConstant.SGD_SMS4_ECB:
            algId = XCipherConstant.ALG_CIPHER_SM4_ECB;
            break;

        case XCipherConstant.SGD_SMS4_CBC:
            algId = XCipherConstant.ALG_CIPHER_SM4_CBC;
            break;

        case XCipherConstant.SGD_3DES_ECB:
            algId = XCipherConstant.ALG_CIPHER_3DES_ECB;
            break;

        case XCipherConstant.SGD_3DES_CBC:
            algId = XCipherConstant.ALG_CIPHER_3DES_CBC;
            break;

        default:
            break;
        }
        // A null iv leaves ivLen at 0, so the IV field records 0 and no IV bytes are added. For
        // example, a 16-byte IV and a 32-byte cipher give 16 + 16 + 16 + 32 = 80 bytes.
        int packet_len = 16 + HEADER_LENGTH + cipher.length;
        if (iv != null) {
            packet_len += ivLen;
        }

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, index);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) format);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) ivLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) cipher.length);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) MACLen);
        xPos += 2;

        if (iv != null) {
            System.arraycopy(iv, 0, XEnginePkt, xPos, ivLen);
            xPos += iv.length;
        }
        System.arraycopy(cipher, 0, XEnginePkt, xPos, cipher.length);
        xPos += cipher.length;
        return XEnginePkt;

    }

    /**
     * 14-byte body, the SDF_Decrypt_Ex layout without the MAC length: 4-byte mapped algorithm and
     * index, then 2-byte format, IV length and plain length, followed by the IV and then the plain
     * data. Unlisted algorithms throw CryptoException before anything is built.
     */
    public byte[] SDF_Encrypt_Ex(int index, int nFormat, int alg, byte[] iv, byte[] plain) throws CryptoException {
        int xPos;

        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SECENC.getOperation();
        HEADER_LENGTH = 14;
        int ivLen = 0;
        if (iv != null) {
            ivLen = iv.length;
        }
        // maps the caller's cipher id to the engine's id
        switch (alg) {
        case XCipherConstant.SGD_SM1_CBC:
            alg = XCipherConstant.ALG_CIPHER_SCB2_CBC;
            break;

        case XCipherConstant.SGD_SMS4_ECB:
            alg = XCipherConstant.ALG_CIPHER_SM4_ECB;
            break;

        case XCipherConstant.SGD_SMS4_CBC:
            alg = XCipherConstant.ALG_CIPHER_SM4_CBC;
            break;

        case XCipherConstant.SGD_3DES_ECB:
            alg = XCipherConstant.ALG_CIPHER_3DES_ECB;
            break;

        case XCipherConstant.SGD_3DES_CBC:
            alg = XCipherConstant.ALG_CIPHER_3DES_CBC;
            break;

        default:
            throw new CryptoException(XCipherConstant.SDR_ALGNOTSUPPORT);
        }

        // For example, no IV and a 20-byte plain give 16 + 14 + 20 = 50 bytes.
        int packet_len = 16 + HEADER_LENGTH + plain.length;
        if (iv != null) {
            packet_len += ivLen;
        }

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, alg);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, index);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) nFormat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) ivLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) plain.length);
        xPos += 2;

        if (iv != null) {
            System.arraycopy(iv, 0, XEnginePkt, xPos, ivLen);
            xPos += ivLen;
        }

        System.arraycopy(plain, 0, XEnginePkt, xPos, plain.length);
        xPos += plain.length;
        return XEnginePkt;

    }

    /**
     * 4-byte body: 2-byte key index and a 2-byte item number fixed at 0.
     */
    public byte[] SDF_ServiceStatus(int keyIndex) {
        int xPos;

        operation = XEngineMgmtPktType.IBC_KGC_QUERY_STATUS.getOperation();
        HEADER_LENGTH = 4;
        int packet_len = 16 + HEADER_LENGTH;
        int item = 0;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);

        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) keyIndex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) item);
        xPos += 2;
        return XEnginePkt;

    }

    /**
     * 14-byte body: 4-byte algId and index, then 2-byte format, requested KDF length and input
     * length, followed by the input. Only inputLen adds to the size; kdfLen is just a body value.
     */
    public byte[] SDF_KDF_Ex(int index, int algId, int msgFormat, int kdfLen, int inputLen, byte[] pucDataInput) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_KDF.getOperation();
        HEADER_LENGTH = 14;
        int packet_len = 16 + HEADER_LENGTH + inputLen;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, index);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) msgFormat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) kdfLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) inputLen);
        xPos += 2;
        System.arraycopy(pucDataInput, 0, XEnginePkt, xPos, inputLen);
        xPos += inputLen;
        return XEnginePkt;
    }

    /**
     * Returns null when msg is null. 16-byte body: 4-byte algId, 2-byte index and message length,
     * a 4-byte zero field, 2-byte public id length (0 when absent), then one byte each for message
     * format and group. The data is the message, then the public id.
     */
    public byte[] SDF_InternalSign_Ex2(int algId, int index, byte[] publicID, byte[] msg) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SIGN_EX.getOperation();
        HEADER_LENGTH = 16;
        byte msgFormat = 0;
        // group is fixed at 2 and msgFormat at 0; neither comes from the caller.
        int group = 2;
        if (msg == null) {
            return null;
        }
        int packet_len = 0;
        if (publicID != null) {
            packet_len = 16 + HEADER_LENGTH + msg.length + publicID.length;
        } else {
            packet_len = 16 + HEADER_LENGTH + msg.length;
        }

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) msg.length);
        xPos += 2;
        CryptUtils.htonl(XEnginePkt, xPos, 0);
        xPos += 4;

        if (publicID != null) {
            CryptUtils.htons(XEnginePkt, xPos, (short) publicID.length);
        } else {
            CryptUtils.htons(XEnginePkt, xPos, (short) 0);
        }
        xPos += 2;
        XEnginePkt[xPos] = msgFormat;
        xPos += 1;
        XEnginePkt[xPos] = (byte) group;
        xPos += 1;
        System.arraycopy(msg, 0, XEnginePkt, xPos, msg.length);
        xPos += msg.length;
        if (publicID != null) {
            System.arraycopy(publicID, 0, XEnginePkt, xPos, publicID.length);
            xPos += publicID.length;
        }
        return XEnginePkt;
    }

    /**
     * Returns null when plainData or signature is null. Same 12-byte layout as the eight-argument
     * overload, but every length is taken from the arrays and the signer length is 0 when publicID
     * is absent, so the size matches the appended data.
     */
    public byte[] SDF_InternalVerify_Ex(int algId, int index, byte[] publicID, byte[] plainData, byte[] signature) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_VERIFY.getOperation();
        HEADER_LENGTH = 12;

        if (plainData == null || signature == null) {
            return null;
        }
        int packet_len = 0;
        if (publicID != null) {
            packet_len = 16 + HEADER_LENGTH + plainData.length + signature.length
                    + publicID.length;
        } else {
            packet_len = 16 + HEADER_LENGTH + plainData.length + signature.length;
        }
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) plainData.length);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) signature.length);
        xPos += 2;
        if (publicID != null) {
            CryptUtils.htons(XEnginePkt, xPos, (short) publicID.length);
        } else {
            CryptUtils.htons(XEnginePkt, xPos, (short) 0);
        }
        xPos += 2;
        System.arraycopy(plainData, 0, XEnginePkt, xPos, plainData.length);
        xPos += plainData.length;
        System.arraycopy(signature, 0, XEnginePkt, xPos, signature.length);
        xPos += signature.length;
        if (publicID != null) {
            System.arraycopy(publicID, 0, XEnginePkt, xPos, publicID.length);
            xPos += publicID.length;
        }
        return XEnginePkt;

    }

    /**
     * 26-byte body: 4-byte algId followed by eleven 2-byte fields, with the operation written
     * before the output token format, the reverse of the parameter order. The data is uid, aux,
     * msg, client public key, input token. uid is copied unconditionally and must be non-null; the
     * other lengths count even for null arrays.
     */
    public byte[] SDF_ThresholdGenerateTokens(int algId, int index, int inKeyFormat, int inTokenFormat, int auxFormat,
            int outTokenformat, int uiOperation, byte[] aux, int auxLen, byte[] msg, int msgLen, byte[] clientPubKey,
            int clientPubKeyLen, byte[] uid, int uidLen, byte[] inToken, int inTokenLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_THRESHOLD_GENERATE_TOKENS.getOperation();
        HEADER_LENGTH = 26;

        int packet_len = 16 + HEADER_LENGTH + uidLen + auxLen + msgLen + clientPubKeyLen
                + inTokenLen;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) inKeyFormat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) inTokenFormat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) auxFormat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiOperation);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) outTokenformat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uidLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) auxLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) msgLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) clientPubKeyLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) inTokenLen);
        xPos += 2;

        System.arraycopy(uid, 0, XEnginePkt, xPos, uidLen);
        xPos += uidLen;

        if (aux != null) {
            System.arraycopy(aux, 0, XEnginePkt, xPos, auxLen);
            xPos += auxLen;
        }

        if (msg != null) {
            System.arraycopy(msg, 0, XEnginePkt, xPos, msgLen);
            xPos += msgLen;
        }
        if (clientPubKey != null) {
            System.arraycopy(clientPubKey, 0, XEnginePkt, xPos, clientPubKeyLen);
            xPos += clientPubKeyLen;
        }
        if (inToken != null) {
            System.arraycopy(inToken, 0, XEnginePkt, xPos, inTokenLen);
            xPos += inTokenLen;
        }
        return XEnginePkt;

    }

    /**
     * Body, 24 bytes: 16-bit index and uid length, one byte each for encMethod and group, 32-bit
     * keyUsage, symAlg and asymAlg, then 16-bit pass, public key and private key lengths. Data: 14
     * reserved zero bytes, begin time, end time, uid, pass, public key, private key. beginTime,
     * endTime and uid must be non-null.
     */
    public byte[] SDF_EncodePrivateKeyExt_IBC(int index, byte[] uid, int uidLen, int encMethod, int group, int keyUsage,
            int symAlg, int asymAlg, byte[] beginTime, byte[] endTime, byte[] pass, int passLen, byte[] pubKey,
            int pubKeyLen, byte[] priKey, int priKeyLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_PRVKEY_ENCODE.getOperation();
        HEADER_LENGTH = 24;
        byte[] rev = new byte[14];
        // Both times go into fixed 20-byte fields: shorter input is zero-padded and longer input
        // is cut. For example, a 14-byte time fills bytes 0 to 13 and leaves 6 zeros, while a
        // 25-byte time loses its last 5 bytes.
        byte[] pBeginTime = new byte[20];
        byte[] pEndTime = new byte[20];
        System.arraycopy(beginTime, 0, pBeginTime, 0,
                ((beginTime.length < 20) ? beginTime.length : 20));
        System.arraycopy(endTime, 0, pEndTime, 0,
                ((endTime.length < 20) ? endTime.length : 20));
        // The fixed data part is 14 + 20 + 20 = 54 bytes. passLen, pubKeyLen and priKeyLen are
        // always counted, so a null pass, pubKey or priKey leaves that many zero bytes at the end.
        int packet_len = 16 + HEADER_LENGTH + uidLen + rev.length + pBeginTime.length
                + pEndTime.length + passLen + pubKeyLen + priKeyLen;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) uidLen);
        xPos += 2;

        XEnginePkt[xPos++] = (byte) encMethod;
        XEnginePkt[xPos++] = (byte) group;

        CryptUtils.htonl(XEnginePkt, xPos, keyUsage);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, symAlg);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, asymAlg);
        xPos += 4;

        CryptUtils.htons(XEnginePkt, xPos, (short) passLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) pubKeyLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) priKeyLen);
        xPos += 2;

        System.arraycopy(rev, 0, XEnginePkt, xPos, rev.length);
        xPos += rev.length;

        System.arraycopy(pBeginTime, 0, XEnginePkt, xPos, pBeginTime.length);
        xPos += pBeginTime.length;
        System.arraycopy(pEndTime, 0, XEnginePkt, xPos, pEndTime.length);
        xPos += pEndTime.length;

        System.arraycopy(uid, 0, XEnginePkt, xPos, uidLen);
        xPos += uidLen;
        if (pass != null) {
            System.arraycopy(pass, 0, XEnginePkt, xPos, passLen);
            xPos += passLen;
        }
        if (pubKey != null) {
            System.arraycopy(pubKey, 0, XEnginePkt, xPos, pubKeyLen);
            xPos += pubKeyLen;
        }
        if (priKey != null) {
            System.arraycopy(priKey, 0, XEnginePkt, xPos, priKeyLen);
            xPos += priKeyLen;
        }
        return XEnginePkt;

    }

    /**
     * Encrypt counterpart of the five-argument SDF_InternalDecrypt_Ex: it returns null for null
     * plainData and otherwise writes the same 12-byte body under the ENCRYPT code, with a public
     * id length of 0 when publicID is absent.
     */
    public byte[] SDF_InternalEncrypt_Ex(int algId, short msgFormat, int index, byte[] plainData, byte[] publicID) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_ENCRYPT.getOperation();
        HEADER_LENGTH = 12;
        if (plainData == null) {
            return null;
        }
        int packet_len = 0;
        if (publicID != null) {
            packet_len = 16 + HEADER_LENGTH + plainData.length + publicID.length;
        } else {
            packet_len = 16 + HEADER_LENGTH + plainData.length;
        }
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, msgFormat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) plainData.length);
        xPos += 2;
        if (publicID != null) {
            CryptUtils.htons(XEnginePkt, xPos, (short) publicID.length);
        } else {
            CryptUtils.htons(XEnginePkt, xPos, (short) 0);
        }
        xPos += 2;

        System.arraycopy(plainData, 0, XEnginePkt, xPos, plainData.length);
        xPos += plainData.length;
        if (publicID != null) {
            System.arraycopy(publicID, 0, XEnginePkt, xPos, publicID.length);
            xPos += publicID.length;
        }

        return XEnginePkt;

    }


    /**
     * The operation code comes from the caller, so this one 32-byte layout serves whatever op
     * names. Body: 4-byte algId and index, a protect byte, 7 zero bytes, 4-byte recipient count
     * and max length, 2-byte IV and aux lengths, then a 4-byte data length. Only IV and aux
     * follow; datalen is recorded but no data bytes are appended.
     */
    public byte[] SDF_Encrypt_Ex3(short op, int index, int algId, int recpNum, int maxLen, int datalen, int ivLen,
            int auxLen, byte protect, byte[] iv, byte[] aux) {

        int xPos;
        operation = op;
        HEADER_LENGTH = 32;
        int packet_len = 16 + HEADER_LENGTH + ivLen + auxLen;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, index);
        xPos += 4;
        XEnginePkt[xPos++] = protect;
        // The 7 bytes after the protect byte are skipped unwritten and stay zero, so the recipient
        // count starts at body offset 16.
        xPos += 7;
        CryptUtils.htonl(XEnginePkt, xPos, recpNum);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, maxLen);
        xPos += 4;

        CryptUtils.htons(XEnginePkt, xPos, (short) ivLen);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) auxLen);
        xPos += 2;

        CryptUtils.htonl(XEnginePkt, xPos, datalen);
        xPos += 4;

        if (iv != null) {
            System.arraycopy(iv, 0, XEnginePkt, xPos, ivLen);
            xPos += ivLen;
        }
        if (aux != null) {
            System.arraycopy(aux, 0, XEnginePkt, xPos, auxLen);
            xPos += auxLen;
        }

        return XEnginePkt;

    }

    /**
     * Returns null when publicID is null. 11-byte body: 2-byte index and public id length, 4-byte
     * algId, 2-byte procKey length (0 when absent) and a group byte. The data, public id then
     * procKey, therefore starts at packet offset 27.
     */
    public byte[] SDF_GeneratePrivateKeyExt_IBC(int index, byte group, byte[] publicID, int algId, byte[] procKey) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_GEN_PRVKEYEX.getOperation();
        HEADER_LENGTH = 11;
        if (publicID == null) {
            return null;
        }
        int packet_len = 0;
        if (procKey != null) {
            packet_len = 16 + HEADER_LENGTH + publicID.length + procKey.length;
        } else {
            packet_len = 16 + HEADER_LENGTH + publicID.length;
        }

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) publicID.length);
        xPos += 2;

        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        if (procKey != null) {
            CryptUtils.htons(XEnginePkt, xPos, (short) procKey.length);
        } else {
            CryptUtils.htons(XEnginePkt, xPos, (short) 0);
        }
        xPos += 2;

        XEnginePkt[xPos] = group;
        xPos += 1;

        System.arraycopy(publicID, 0, XEnginePkt, xPos, publicID.length);
        xPos += publicID.length;
        if (procKey != null) {
            System.arraycopy(procKey, 0, XEnginePkt, xPos, procKey.length);
            xPos += procKey.length;
        }
        return XEnginePkt;
    }

    /**
     * Same 20-byte layout as SDF_GenerateUserKey_SM9 under the GEN_PRVKEY code: 2-byte index and
     * destination index, 4-byte flag and id length, 8 zero bytes, then the public id, which must
     * be non-null.
     */
    public byte[] SDF_GeneratePrivateKey_IBC(int index, int dstIndex, int flag, byte[] publicID) {
        int xPos;

        operation = XEngineMgmtPktType.CRYPTO_ENGINE_GEN_PRVKEY.getOperation();
        HEADER_LENGTH = 20;
        byte[] Rev = new byte[8];
        int packet_len = 16 + HEADER_LENGTH + publicID.length;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) dstIndex);
        xPos += 2;

        CryptUtils.htonl(XEnginePkt, xPos, flag);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, publicID.length);
        xPos += 4;

        System.arraycopy(Rev, 0, XEnginePkt, xPos, Rev.length);
        xPos += Rev.length;

        System.arraycopy(publicID, 0, XEnginePkt, xPos, publicID.length);
        xPos += publicID.length;
        return XEnginePkt;

    }

    /**
     * Converts the master public key object with ConvertUtils into a 512-byte scratch buffer,
     * trims it to the returned length and sends it with the user id. 20-byte body: 2-byte key
     * index, a key-type byte, a byte fixed at 1, a 4-byte algorithm, then 2-byte public key and
     * user id lengths and 8 zero bytes.
     */
    public byte[] SDF_BackupKeyPair_SM9(int uiAlgID, int uiKeyType, int uiKeyIndex,
            SM9EncMastPublicKey pucEncMastPubKey, byte[] pucUserID, int uiUserIDLen) {

        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SM9_EXPORT_PKEY_STD.getOperation();
        HEADER_LENGTH = 20;
        byte[] pubKey = new byte[512];
        int uiPubKeyLength = pubKey.length;
        // The converter's return value becomes the key length used for the trim, the packet size
        // and the length field, so all three match.
        uiPubKeyLength = ConvertUtils.convertEncMastPubKey2RawData(pucEncMastPubKey, pubKey, uiPubKeyLength);
        pubKey = net.pellenix.javakgc.base.utils.Arrays.copyOfRange(pubKey, 0, uiPubKeyLength);
        int packet_len = 16 + HEADER_LENGTH + uiUserIDLen + uiPubKeyLength;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;
        XEnginePkt[xPos++] = (byte) uiKeyType;
        XEnginePkt[xPos++] = 1;

        CryptUtils.htonl(XEnginePkt, xPos, uiAlgID);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiPubKeyLength);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiUserIDLen);
        xPos += 2;
        // 8 bytes are skipped unwritten, ending the 20-byte body at packet offset 36.
        xPos += 8;

        if (pubKey != null) {
            System.arraycopy(pubKey, 0, XEnginePkt, xPos, uiPubKeyLength);
            xPos += uiPubKeyLength;
        }
        // pucUserID may be null, but uiUserIDLen is counted regardless, leaving that many zero
        // bytes at the end in that case.
        if (pucUserID != null) {
            System.arraycopy(pucUserID, 0, XEnginePkt, xPos, uiUserIDLen);
            xPos += uiUserIDLen;
        }
        return XEnginePkt;

    }

    /**
     * 36-byte body: 2-byte key, master public key and destination indexes; key-type and version
     * bytes; 4-byte symmetric and asymmetric algorithm ids; 2-byte bits, key cipher, private key,
     * public key and user id lengths; one byte for each password length; then 8 zero bytes. The
     * data is key cipher, private key, public key, user id, master password, password.
     */
    public byte[] SDF_ImportKeyPair_SM9(int uiKeyIndex, int uiMastPubKeyIndex, int uiDstKeyIndex,
            byte[] pucMastPassword, int uiMastPwdLength, byte[] pucPassword, int uiPwdLength, int version, int symAlgID,
            int aSymmAlgID, int bits, int uiKeyType, byte[] pucEncryptedPriKey, int uiPrvKeyLength, byte[] pucPubKey,
            int uiPubKeyLength, byte[] pucUserID, int uiUserIDLen, byte[] pucKeyCipherText, int uiKeyCipherLength) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_SM9_IMPORT_KEY_STD.getOperation();
        HEADER_LENGTH = 36;
        int packet_len = 16 + HEADER_LENGTH + uiKeyCipherLength + uiPrvKeyLength + uiPubKeyLength
                + uiUserIDLen + uiMastPwdLength + uiPwdLength;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiMastPubKeyIndex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiDstKeyIndex);
        xPos += 2;

        XEnginePkt[xPos++] = (byte) uiKeyType;
        XEnginePkt[xPos++] = (byte) version;

        CryptUtils.htonl(XEnginePkt, xPos, symAlgID);
        xPos += 4;

        CryptUtils.htonl(XEnginePkt, xPos, aSymmAlgID);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) bits);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyCipherLength);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiPrvKeyLength);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiPubKeyLength);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiUserIDLen);
        xPos += 2;
        // The password lengths are single bytes, so a password longer than 255 bytes is recorded
        // modulo 256 while all its bytes are still appended.
        XEnginePkt[xPos++] = (byte) uiMastPwdLength;
        XEnginePkt[xPos++] = (byte) uiPwdLength;
        xPos += 8;
        // Key ciphertext, private key, public key and user id are copied unconditionally and must
        // be non-null. Only the two passwords may be null, and their lengths count toward the size
        // either way.
        System.arraycopy(pucKeyCipherText, 0, XEnginePkt, xPos, uiKeyCipherLength);
        xPos += uiKeyCipherLength;
        System.arraycopy(pucEncryptedPriKey, 0, XEnginePkt, xPos, uiPrvKeyLength);
        xPos += uiPrvKeyLength;
        System.arraycopy(pucPubKey, 0, XEnginePkt, xPos, uiPubKeyLength);
        xPos += uiPubKeyLength;
        System.arraycopy(pucUserID, 0, XEnginePkt, xPos, uiUserIDLen);
        xPos += uiUserIDLen;
        if (pucMastPassword != null) {
            System.arraycopy(pucMastPassword, 0, XEnginePkt, xPos, uiMastPwdLength);
            xPos += uiMastPwdLength;
        }
        if (pucPassword != null) {
            System.arraycopy(pucPassword, 0, XEnginePkt, xPos, uiPwdLength);
            xPos += uiPwdLength;
        }
        return XEnginePkt;

    }

    public byte[] SDF_ExportPulicKey_Ex2(int uiKeyIndex, int uiKeyUsage) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_EXPORT_PUBKEY_EX2.getOperation();
        HEADER_LENGTH = 4;
        int packet_len = 16 + HEADER_LENGTH;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyUsage);
        xPos += 2;
        return XEnginePkt;
    }

    /**
     * 20-byte body: 4-byte algId and eight 2-byte fields, with the operation before the output key
     * format as in SDF_ThresholdGenerateTokens. The data is uid, aux, client public key. It is the
     * token builder without the input-token format, message and input token, and uid must be
     * non-null.
     */
    public byte[] SDF_ThresholdGenerateKeys(int algId, int index, int inKeyFormat, int auxFormat, int outKeyformat,
            int uiOperation, byte[] aux, int auxLen, byte[] clientPubKey, int clientPubKeyLen, byte[] uid, int uidLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_THRESHOLD_GENERATE_KEYS.getOperation();
        HEADER_LENGTH = 20;

        int packet_len = 16 + HEADER_LENGTH + uidLen + auxLen + clientPubKeyLen;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htonl(XEnginePkt, xPos, algId);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) index);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) inKeyFormat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) auxFormat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiOperation);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) outKeyformat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uidLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) auxLen);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) clientPubKeyLen);
        xPos += 2;

        System.arraycopy(uid, 0, XEnginePkt, xPos, uidLen);
        xPos += uidLen;

        if (aux != null) {
            System.arraycopy(aux, 0, XEnginePkt, xPos, auxLen);
            xPos += auxLen;
        }
        if (clientPubKey != null) {
            System.arraycopy(clientPubKey, 0, XEnginePkt, xPos, clientPubKeyLen);
            xPos += clientPubKeyLen;
        }

        return XEnginePkt;
    }

    /**
     * 10-byte body: the 4-byte algorithm first, then 2-byte key index, key cipher length and
     * public key length, followed by the key cipher and then the public key. Both lengths count
     * even when their arrays are null.
     */
    public byte[] SDF_ExchangeDigitEnvelope_Ex(int uiKeyIndex, int uiAlgorithm, byte[] pucKeyCipherIn,
            int uiKeyCipherInLength, byte[] pucPubKey, int uiPubKeyLength) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_EXCHANGE_ENVELOPE.getOperation();
        HEADER_LENGTH = 10;
        int packet_len = 16 + HEADER_LENGTH + uiKeyCipherInLength + uiPubKeyLength;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);

        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, uiAlgorithm);
        xPos += 4;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyCipherInLength);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiPubKeyLength);
        xPos += 2;

        if (pucKeyCipherIn != null) {
            System.arraycopy(pucKeyCipherIn, 0, XEnginePkt, xPos, uiKeyCipherInLength);
            xPos += uiKeyCipherInLength;
        }
        if (pucPubKey != null) {
            System.arraycopy(pucPubKey, 0, XEnginePkt, xPos, uiPubKeyLength);
            xPos += uiPubKeyLength;
        }

        return XEnginePkt;
    }

    /**
     * 20-byte body: 4-byte algorithm, 2-byte key index, 4-byte input and output message formats,
     * then 2-byte key cipher, public key and recipient lengths. The data is key cipher, public
     * key, recipient; each length counts toward the size even for a null array.
     */
    public byte[] SDF_ExchangeDigitEnvelope_Ex2(int uiKeyIndex, int uiAlgorithm, int uiMsgFormatIn, int uiMsgFormatOut,
            byte[] pucRecp, int uiRecpLen, byte[] pucKeyCipherIn, int uiKeyCipherInLength, byte[] pucPubKey,
            int uiPubKeyLength) {
        int xPos;

        HEADER_LENGTH = 20;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_EXCHANGE_ENVELOPE_EX.getOperation();
        int packet_len = 16 + HEADER_LENGTH + uiKeyCipherInLength + uiPubKeyLength + uiRecpLen;

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);

        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, uiAlgorithm);
        xPos += 4;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;

        CryptUtils.htonl(XEnginePkt, xPos, uiMsgFormatIn);
        xPos += 4;

        CryptUtils.htonl(XEnginePkt, xPos, uiMsgFormatOut);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyCipherInLength);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiPubKeyLength);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiRecpLen);
        xPos += 2;
        if (pucKeyCipherIn != null) {
            System.arraycopy(pucKeyCipherIn, 0, XEnginePkt, xPos, uiKeyCipherInLength);
            xPos += uiKeyCipherInLength;
        }
        if (pucPubKey != null) {
            System.arraycopy(pucPubKey, 0, XEnginePkt, xPos, uiPubKeyLength);
            xPos += uiPubKeyLength;
        }
        if (pucRecp != null) {
            System.arraycopy(pucRecp, 0, XEnginePkt, xPos, uiRecpLen);
            xPos += uiRecpLen;
        }

        return XEnginePkt;
    }

    /**
     * 12-byte body: 2-byte key index, a 2-byte zero slot, a 4-byte zero field, then 4-byte key
     * bits; no variable data.
     */
    public byte[] SDF_GenerateKeyPair_RSA(int uiKeyIndex, int uiKeyBits) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_GEN_RSAKEY.getOperation();
        HEADER_LENGTH = 12;
        int packet_len = 16 + HEADER_LENGTH;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;
        // Only the first byte of the 2-byte slot is written; the second is skipped and stays zero.
        XEnginePkt[xPos] = 0;
        xPos += 2;

        CryptUtils.htonl(XEnginePkt, xPos, 0);
        xPos += 4;

        CryptUtils.htonl(XEnginePkt, xPos, uiKeyBits);
        xPos += 4;

        return XEnginePkt;
    }

    /**
     * 12-byte body: 4-byte algorithm, then 2-byte key index, message format, key bits and key
     * cipher length, followed by the key cipher. Key bits fit in 2 bytes here, so values above
     * 65535 keep only their low 16 bits.
     */
    public byte[] SDF_GenerateKeyWithInternalKey_Ex(int uiKeyIndex, int uiKeyBits, int uiAlgorithm, int uiMsgFormat,
            byte[] pucKeyCipherIn, int uiKeyCipherInLength) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_GENERATE_KEY_INTERNAL_ENCRYPT.getOperation();
        HEADER_LENGTH = 12;
        int packet_len = 16 + HEADER_LENGTH + uiKeyCipherInLength;

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);

        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, uiAlgorithm);
        xPos += 4;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiMsgFormat);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyBits);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyCipherInLength);
        xPos += 2;

        if (pucKeyCipherIn != null) {
            System.arraycopy(pucKeyCipherIn, 0, XEnginePkt, xPos, uiKeyCipherInLength);
            xPos += uiKeyCipherInLength;
        }

        return XEnginePkt;
    }

    /**
     * 10-byte body, the internal-key layout without the message format: 4-byte algorithm, then
     * 2-byte key index, key bits and external key length, followed by the external key.
     */
    public byte[] SDF_GenerateKeyWithExternalKey_Ex(int uiKeyIndex, int uiKeyBits, int uiAlgorithm, byte[] pucExtKey,
            int uiExtKeyLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_GENERATE_KEY_EXTERNAL_ENCRYPT.getOperation();
        HEADER_LENGTH = 10;
        int packet_len = 16 + HEADER_LENGTH + uiExtKeyLen;

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);

        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, uiAlgorithm);
        xPos += 4;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyBits);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiExtKeyLen);
        xPos += 2;

        if (pucExtKey != null) {
            System.arraycopy(pucExtKey, 0, XEnginePkt, xPos, uiExtKeyLen);
            xPos += uiExtKeyLen;
        }

        return XEnginePkt;
    }

    /**
     * 12-byte body: 4-byte algorithm, then 2-byte key index, format, input length and key length.
     * The data is input, then private key; since the key is the last segment, its copy does not
     * advance xPos.
     */
    public byte[] SDF_ExternalDecrypt_Ex(int uiKeyIndex, int uiAlgorithm, int uiMsgFormat, byte[] pucPrvKey,
            int uiKeyLength, byte[] pucDataInput, int uiInputLength) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_EXTERNAL_DECRYPT.getOperation();
        HEADER_LENGTH = 12;
        int packet_len = 16 + HEADER_LENGTH + uiKeyLength + uiInputLength;
        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);
        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;
        CryptUtils.htonl(XEnginePkt, xPos, uiAlgorithm);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiMsgFormat);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiInputLength);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyLength);
        xPos += 2;

        if (pucDataInput != null) {
            System.arraycopy(pucDataInput, 0, XEnginePkt, xPos, uiInputLength);
            xPos += uiInputLength;
        }

        if (pucPrvKey != null) {
            System.arraycopy(pucPrvKey, 0, XEnginePkt, xPos, uiKeyLength);
        }
        return XEnginePkt;
    }

    /**
     * 16-byte body: 4-byte algorithm, 2-byte key index and input length, 4-byte hash algorithm,
     * 2-byte signer key length, then signer format and group bytes. The data is the input, then
     * the signer private key.
     */
    public byte[] SDF_ExternalSign_Ex(int uiKeyIndex, int uiAlgorithm, byte[] pucDataInput, int uiInputLength,
            int uiHashAlg, int uiSignerFmt, int uiSignerGroup, byte[] pucSignerPrvKey, int uiSignerPrvKeyLength) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_EXTERNAL_SIGN.getOperation();
        HEADER_LENGTH = 16;
        int packet_len = 16 + HEADER_LENGTH + uiSignerPrvKeyLength + uiInputLength;

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);

        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, uiAlgorithm);
        xPos += 4;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiKeyIndex);
        xPos += 2;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiInputLength);
        xPos += 2;

        CryptUtils.htonl(XEnginePkt, xPos, uiHashAlg);
        xPos += 4;

        CryptUtils.htons(XEnginePkt, xPos, (short) uiSignerPrvKeyLength);
        xPos += 2;

        XEnginePkt[xPos++] = (byte) uiSignerFmt;
        XEnginePkt[xPos++] = (byte) uiSignerGroup;

        if (pucDataInput != null) {
            System.arraycopy(pucDataInput, 0, XEnginePkt, xPos, uiInputLength);
            xPos += uiInputLength;
        }

        if (pucSignerPrvKey != null) {
            System.arraycopy(pucSignerPrvKey, 0, XEnginePkt, xPos, uiSignerPrvKeyLength);
            xPos += uiSignerPrvKeyLength;
        }

        return XEnginePkt;
    }

    /**
     * 40-byte body: 4-byte algorithm, source and destination key handles; a protection byte; 7
     * zero bytes; 4-byte message count and max length; 2-byte IV and aux key lengths; 4-byte list
     * length; 2-byte destination IV and aux key lengths. The four optional arrays follow in that
     * order; listLen is recorded but no list bytes are appended.
     */
    public byte[] SDF_ExchangeFpe(int hKeyHandle, int hDstKeyHandle, int uiAlgID, int nMaxLen, int listLen, int msgNum,
            byte[] pucIV, int uiIVLength, byte[] auxKey, int auxKeyLen, byte[] pucDstIV, int uiDstIVLength,
            byte[] dstAuxKey, int dstAuxKeyLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_EXCHANGE_FPE_BATCH.getOperation();
        HEADER_LENGTH = 40;
        int msgProtected = 0;
        int packet_len = 16 + HEADER_LENGTH + uiIVLength + auxKeyLen + uiDstIVLength
                + dstAuxKeyLen;

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);

        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, uiAlgID);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, hKeyHandle);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, hDstKeyHandle);
        xPos += 4;

        // The protection byte is fixed at 0, and the 7 skipped bytes after it put the message
        // count at body offset 20.
        XEnginePkt[xPos++] = (byte) msgProtected;
        xPos += 7;
        CryptUtils.htonl(XEnginePkt, xPos, msgNum);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, nMaxLen);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiIVLength);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) auxKeyLen);
        xPos += 2;
        CryptUtils.htonl(XEnginePkt, xPos, listLen);
        xPos += 4;
        CryptUtils.htons(XEnginePkt, xPos, (short) uiDstIVLength);
        xPos += 2;
        CryptUtils.htons(XEnginePkt, xPos, (short) dstAuxKeyLen);
        xPos += 2;
        if (pucIV != null) {
            System.arraycopy(pucIV, 0, XEnginePkt, xPos, uiIVLength);
            xPos += uiIVLength;
        }
        if (auxKey != null) {
            System.arraycopy(auxKey, 0, XEnginePkt, xPos, auxKeyLen);
            xPos += auxKeyLen;
        }
        if (pucDstIV != null) {
            System.arraycopy(pucDstIV, 0, XEnginePkt, xPos, uiDstIVLength);
            xPos += uiDstIVLength;
        }
        if (dstAuxKey != null) {
            System.arraycopy(dstAuxKey, 0, XEnginePkt, xPos, dstAuxKeyLen);
            xPos += dstAuxKeyLen;
        }
        return XEnginePkt;

    }

    /**
     * 24-byte body of which only the first 4 bytes, the key index, are written; the other 20 stay
     * zero and no variable data is appended.
     */
    public byte[] SDF_ExportKey(int uiKeyIndex, int uiAlg, int uiMKeyIndex, byte[] keyV, int keyLen, byte[] id,
            int idLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_EXPORT_SKEY.getOperation();
        HEADER_LENGTH = 24;
        int packet_len = 16 + HEADER_LENGTH;

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);

        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, uiKeyIndex);
        xPos += 4;

        return XEnginePkt;

    }

    /**
     * 24-byte body with no data: 4-byte algorithm and key index, two protection bytes fixed at 0,
     * 6 zero bytes, then 4-byte message format and message length.
     */
    public byte[] SDF_NONELINE_OP(int uiKeyIndex, int uiAlgID, int uiMsgFormat, int uiMsgLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_NONELINE_OP.getOperation();
        HEADER_LENGTH = 24;
        int msgProtected = 0;
        int msgPeerProtected = 0;
        int packet_len = 16 + HEADER_LENGTH;

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);

        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, uiAlgID);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, uiKeyIndex);
        xPos += 4;
        XEnginePkt[xPos++] = (byte) msgProtected;
        XEnginePkt[xPos++] = (byte) msgPeerProtected;
        xPos += 6;
        CryptUtils.htonl(XEnginePkt, xPos, uiMsgFormat);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, uiMsgLen);
        xPos += 4;
        return XEnginePkt;

    }

    /**
     * 40-byte body with no data: 4-byte algorithm and key index, protection and peer-protection
     * bytes fixed at 1, an enc byte, 5 zero bytes, 4-byte projection type and zone number, an
     * 8-byte encoded double, then 4-byte format and message length.
     */
    public byte[] SDF_Internal_WKB_OP(int uiKeyIndex, int uiAlgID, int enc, int nProjType, int nZoneNum,
            double dCentMedian, int uiMsgFormat, byte[] msg, int uiMsgLen) {
        int xPos;
        operation = XEngineMgmtPktType.CRYPTO_ENGINE_NONELINE_OP_EX.getOperation();
        HEADER_LENGTH = 40;
        int msgProtected = 1;
        int msgPeerProtected = 1;
        int packet_len = 16 + HEADER_LENGTH;

        byte[] XEnginePkt = new byte[packet_len];
        commonPkt = COMPOSE_GENERIC_HEADER(xSession, operation);

        System.arraycopy(commonPkt, 0, XEnginePkt, 0, 16);
        xPos = 16;

        CryptUtils.htonl(XEnginePkt, xPos, uiAlgID);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, uiKeyIndex);
        xPos += 4;
        XEnginePkt[xPos++] = (byte) msgProtected;
        XEnginePkt[xPos++] = (byte) msgPeerProtected;

        XEnginePkt[xPos++] = (byte) enc;
        xPos += 5;
        CryptUtils.htonl(XEnginePkt, xPos, nProjType);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, nZoneNum);
        xPos += 4;

        // The first 8 bytes of CryptUtils.Batchhtonll(dCentMedian) fill the slot before the format
        // field, so that result must be at least 8 bytes long.
        System.arraycopy(CryptUtils.Batchhtonll(dCentMedian), 0, XEnginePkt, xPos, 8);
        xPos += 8;
        CryptUtils.htonl(XEnginePkt, xPos, uiMsgFormat);
        xPos += 4;
        CryptUtils.htonl(XEnginePkt, xPos, uiMsgLen);
        xPos += 4;
        return XEnginePkt;

    }

}
