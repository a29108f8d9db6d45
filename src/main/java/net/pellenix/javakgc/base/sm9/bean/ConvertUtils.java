/*
 * Converts between flat byte layouts and the SM2/SM9 bean classes for ciphertexts, signatures,
 * keys and master public keys, and packs FpeBean lists as TLV entries. ECCCipher and ECCSignature
 * keep values right-aligned in 64-byte buffers, so the converters read and write at 64 minus the
 * value length. Most raw-to-bean methods have a bean-to-raw partner that uses the same field
 * order. Bad lengths either raise a CryptoException with an XCipherConstant code or return -1,
 * depending on the method.
 */
package net.pellenix.javakgc.base.sm9.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import net.pellenix.javakgc.base.sm9.engine.XCipherConstant;
import net.pellenix.javakgc.base.utils.Arrays;
import net.pellenix.javakgc.base.utils.CryptUtils;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

public class ConvertUtils {
    /**
     * Derives the coordinate size from the total length: one prefix byte, two coordinates, a
     * 32-byte M, then uiDataLength bytes of C. For example, 113 bytes with 16 data bytes gives
     * (113-1-16-32)/2 = 32. X then comes from bytes 1..32 into x[32..63], Y from 33..64, M from
     * 65..96 and C from 97 onward.
     */
    public static ECCCipher SM2RawCipher2ECCCipher(byte[] ucDataOutput, int uiOutputLen, int uiDataLength) {
        int bits = ((uiOutputLen - 1 - uiDataLength - 32) / 2) * 8;

        ECCCipher eCipher = new ECCCipher();
        eCipher.setX(ucDataOutput, 1, bits / 8, 64 - bits / 8);
        eCipher.setY(ucDataOutput, 1 + bits / 8, bits / 8, 64 - bits / 8);
        eCipher.setM(ucDataOutput, 1 + (bits / 8) * 2, 32);
        eCipher.setC(ucDataOutput, 1 + (bits / 8) * 2 + 32, uiOutputLen - 1 - ((bits / 8) * 2 + 32));
        eCipher.setL(uiDataLength);

        return eCipher;
    }
    /**
     * Fixed at 32-byte coordinates: writes 0x04, the last 32 bytes of x and y, then M and getL()
     * bytes of C. ucDataInput must hold 97 + L bytes, and only that prefix is returned.
     */
    public static byte[] ECCCipher2SM2RawCipher(byte[] ucDataInput, ECCCipher pucCipherText) {

        int uiInputLen = 0;
        int bits = 32 * 8;

        ucDataInput[0] = 0x04;
        uiInputLen++;

        System.arraycopy(pucCipherText.getX(), 64 - bits / 8, ucDataInput, uiInputLen, bits / 8);
        uiInputLen += bits / 8;
        System.arraycopy(pucCipherText.getY(), 64 - bits / 8, ucDataInput, uiInputLen, bits / 8);
        uiInputLen += bits / 8;
        System.arraycopy(pucCipherText.getM(), 0, ucDataInput, uiInputLen, 32);
        uiInputLen += 32;
        System.arraycopy(pucCipherText.getC(), 0, ucDataInput, uiInputLen, pucCipherText.getL());
        uiInputLen += pucCipherText.getL();

        return Arrays.copyOfRange(ucDataInput, 0, uiInputLen);
    }
    /**
     * Splits the input into halves for r and s, each right-aligned: 64 bytes put bytes 0-31 into
     * r[32..63] and bytes 32-63 into s[32..63]. With an odd length the last byte is never read.
     */
    public static ECCSignature SM2RawSig2ECCSignature(byte[] ucDataInput, int uiInputLen) throws CryptoException {
        if (uiInputLen < 2 || uiInputLen > 128) {
            throw new CryptoException(XCipherConstant.SDR_PARAMERR);
        }

        ECCSignature signature = new ECCSignature();
        signature.setR(ucDataInput, 0, uiInputLen / 2, 64 - uiInputLen / 2);
        signature.setS(ucDataInput, uiInputLen / 2, uiInputLen / 2, 64 - uiInputLen / 2);

        return signature;
    }
    /**
     * With bits 256 this takes the last 32 bytes of r and of s and returns 64 bytes. The output
     * buffer must hold 2 * bits/8 bytes, otherwise SDR_PARAMERR is thrown.
     */
    public static byte[] ECCSignature2SM2RawSig(ECCSignature pucSignaText, byte[] ucDataOutput, int uiDataOutLen, int bits) throws CryptoException {
        int slen = bits / 8;

        int offset = 0;
        if (uiDataOutLen < slen * 2) {
            throw new CryptoException(XCipherConstant.SDR_PARAMERR);
        }

        System.arraycopy(pucSignaText.getR(), 64 - (slen), ucDataOutput, offset, slen);
        offset += slen;

        System.arraycopy(pucSignaText.getS(), 64 - (slen), ucDataOutput, offset, slen);
        offset += slen;

        return Arrays.copyOfRange(ucDataOutput, 0, offset);
    }
    /**
     * Records uiKeyBits on the key and rejects data shorter than uiKeyBits/8 bytes (32 for 256
     * bits) before calling setD.
     */
    public static ECCrefPrivateKey RawData2ECCPrvKey(int uiKeyBits, byte[] pcData, int uiDataLength) throws CryptoException {

        ECCrefPrivateKey eKey = new ECCrefPrivateKey();
        eKey.setBits(uiKeyBits);
        int xlen = uiKeyBits / 8;

        if (uiDataLength < xlen) {
            throw new CryptoException(XCipherConstant.SDR_PARAMERR);
        }

        eKey.setD(pcData, 64 - xlen, xlen);
        return eKey;
    }
    /**
     * Expects X then Y back to back, uiKeyBits/8 bytes each, so 256 bits needs at least 64 bytes
     * of pcData.
     */
    public static ECCrefPublicKey RawData2ECCPubKey(int uiKeyBits, byte[] pcData, int uiDataLength) throws CryptoException {
        int offset = 0;

        ECCrefPublicKey eKey = new ECCrefPublicKey();
        eKey.setBits(uiKeyBits);
        int xlen = uiKeyBits / 8;

        if (uiDataLength < xlen * 2) {
            throw new CryptoException(XCipherConstant.SDR_PARAMERR);
        }

        eKey.setX(pcData, offset, 64 - xlen, xlen);
        offset += xlen;
        eKey.setY(pcData, offset, 64 - xlen, xlen);
        offset += xlen;

        return eKey;
    }
    /**
     * Copies the last bits/8 bytes of X and Y to the start of retV and returns retV itself,
     * untrimmed, so bytes past 2*xlen keep their earlier contents. Bits below 8 or a retL too
     * small for both coordinates raise SDR_PARAMERR.
     */
    public static byte[] ECCPubKey2RawData(ECCrefPublicKey pucSignPubKey, byte[] retV, int retL) throws CryptoException {
        int offset = 0;

        int xlen = pucSignPubKey.getBits() / 8;

        if (pucSignPubKey.getBits() < 8) {
            throw new CryptoException(XCipherConstant.SDR_PARAMERR);
        }

        if (pucSignPubKey.getBits() / 8 * 2 > retL) {
            throw new CryptoException(XCipherConstant.SDR_PARAMERR);
        }

        System.arraycopy(pucSignPubKey.getX(), 64 - xlen, retV, offset, xlen);
        offset += xlen;
        System.arraycopy(pucSignPubKey.getY(), 64 - xlen, retV, offset, xlen);
        offset += xlen;

        return retV;
    }
    /**
     * Uses the same scheme for D: its last bits/8 bytes go to the start of pcData, which is
     * returned untrimmed.
     */
    public static byte[] ECCPrvKey2RawData(ECCrefPrivateKey pucPrvKey, byte[] pcData, int uiDataLength) throws CryptoException {
        int xlen = pucPrvKey.getBits() / 8;

        if (pucPrvKey.getBits() < 8) {
            throw new CryptoException(XCipherConstant.SDR_PARAMERR);
        }

        if (pucPrvKey.getBits() / 8 > uiDataLength) {
            throw new CryptoException(XCipherConstant.SDR_PARAMERR);
        }

        System.arraycopy(pucPrvKey.getD(), 64 - xlen , pcData, 0, xlen);

        return pcData;
    }
    /**
     * 97 is the prefix byte plus X, Y and the 32-byte H. C must add at least one byte, otherwise
     * SDR_PKOPERR is thrown. For example, 113 bytes yield L = 16, with C read from offset 97.
     */
    public static int convertRawData2SM9Cipher(int uiAlgID, byte[] pucData, int uiDataLength, SM9Cipher pucEncData) throws CryptoException {
        int offset = 0;
        int xlen = 32;
        int  macl = 32;

        if (uiDataLength < 97) {
            throw new CryptoException(XCipherConstant.SDR_PKOPERR);
        }

        // skip the leading point-format byte
        offset++;

        pucEncData.setEnType(uiAlgID);
        pucEncData.setX(pucData, offset, xlen);
        offset += xlen;
        pucEncData.setY(pucData, offset, xlen);
        offset += xlen;
        pucEncData.setH(pucData, offset, macl);
        offset += macl;
        if (uiDataLength <= offset) {
            throw new CryptoException(XCipherConstant.SDR_PKOPERR);
        }
        int L = uiDataLength - offset;
        pucEncData.setL(L);
        pucEncData.setC(pucData, offset, L);

        return XCipherConstant.SDR_OK;
    }

    /**
     * Bits 0 counts as 256, and any other size returns -1. Otherwise the last 32 bytes of X and Y
     * fill retV[0..64) and 64 is returned; retL is never consulted.
     */
    public static int convertEncMastPubKey2RawData(SM9EncMastPublicKey pucEncMastPubKey, byte[] retV, int retL) {
        int offset = 0;

        int xlen = pucEncMastPubKey.getBits() / 8;

        if (xlen == 0) {
            xlen = 32;
        }

        if (xlen != 32) {
            return -1;
        }

        System.arraycopy(pucEncMastPubKey.getX(), pucEncMastPubKey.getX().length - xlen, retV, offset, xlen);
        offset += xlen;
        System.arraycopy(pucEncMastPubKey.getY(), pucEncMastPubKey.getY().length - xlen, retV, offset, xlen);
        offset += xlen;
        return offset;
    }
    /**
     * Compress type 0x04 writes Xa, Xb, Ya and Yb with no prefix, for 128 bytes. Any other type
     * writes that type byte and then Xa and Xb, for 65 bytes. These are the two forms
     * convertRawData2SignMastPubKey accepts. Bits other than 0 or 256 return -1.
     */
    public static int convertSignMastPubKey2RawData(SM9SignMastPublicKey pucSignMastPubKey, byte[] retV, int retL) {
        int offset = 0;

        int xlen = 32;
        if (pucSignMastPubKey.getBits() != 0 && pucSignMastPubKey.getBits() != 256) {
            return -1;
        }

        if (pucSignMastPubKey.getCompressType() != 0x04) {
            retV[0] = (byte) pucSignMastPubKey.getCompressType();
            offset++;
        }

        System.arraycopy(pucSignMastPubKey.getXa(), 0, retV, offset, xlen);
        offset += xlen;
        System.arraycopy(pucSignMastPubKey.getXb(), 0, retV, offset, xlen);
        offset += xlen;

        if (pucSignMastPubKey.getCompressType() == 0x04) {
            System.arraycopy(pucSignMastPubKey.getYa(), 0, retV, offset, xlen);
            offset += xlen;
            System.arraycopy(pucSignMastPubKey.getYb(), 0, retV, offset, xlen);
            offset += xlen;
        }

        return offset;
    }

    /**
     * Each entry has a 6-byte header: the format's low byte, one unset byte, then a 4-byte length
     * written by CryptUtils.htonl, followed by the message. A 10-byte message therefore fills
     * bytes 0-15. The loop stops once len reaches size, and the full size-byte buffer is returned
     * with unused bytes left zero.
     */
    public static byte[] GetTLVList(List<FpeBean> fpeBeanList, int size) {
        int i = 0;
        int tlv_hdr_size = 4;
        int msgNum = fpeBeanList.size();

        byte[] buf = new byte[size];

        int len = 0;
        for (i = 0; i < msgNum; i++) {
            FpeBean fpeBean = fpeBeanList.get(i);
            byte[] msg = fpeBean.getMsg();
            byte format = (byte) fpeBean.getFpeformat();

            buf[len] =  format;
            len += tlv_hdr_size / 2;

            CryptUtils.htonl(buf, len, msg.length);
            len += tlv_hdr_size;

            System.arraycopy(msg, 0, buf, len, msg.length);
            len += msg.length;

            if (len >= size) {
                break;
            }
        }

        return buf;
    }
    /**
     * Splits retV into two halves of retL/2 bytes each and sets bits from that, so retL 64 gives
     * 256. Returns retL rounded down to an even number.
     */
    public static int convertRawData2EncMastPubKey(byte[] retV, int retL, SM9EncMastPublicKey pucEncMastPubKey) {
        int offset = 0;

        int xlen = retL / 2;

        pucEncMastPubKey.setBits(xlen * 8);

        pucEncMastPubKey.setX(retV, offset, pucEncMastPubKey.getX().length - xlen, xlen);
        offset += xlen;
        pucEncMastPubKey.setY(retV, offset, pucEncMastPubKey.getY().length - xlen, xlen);
        offset += xlen;

        return offset;
    }
    /**
     * Only two lengths are accepted: 128 bytes (type 0x04 with Xa, Xb, Ya, Yb) or 65 bytes (a type
     * byte, then Xa and Xb). A 65-byte input whose first byte is 4 returns -1. Bits is set to 256
     * even when -1 is returned.
     */
    public static int convertRawData2SignMastPubKey(byte[] retV, int retL, SM9SignMastPublicKey pucSignMastPubKey) {
        int offset = 0;

        pucSignMastPubKey.setBits(256);

        if (retL == 128) {
            pucSignMastPubKey.setCompressType(0x04);
        } else if (retL == 65) {
            pucSignMastPubKey.setCompressType(retV[0]);
            offset++;

            if (retV[0] == 4) {
                return -1;
            }
        } else {
            return -1;
        }

        pucSignMastPubKey.setXa(retV, offset, 32);
        offset += 32;
        pucSignMastPubKey.setXb(retV, offset, 32);
        offset += 32;

        if (pucSignMastPubKey.getCompressType() == 0x04) {
            pucSignMastPubKey.setYa(retV, offset, 32);
            offset += 32;
            pucSignMastPubKey.setYb(retV, offset, 32);
            offset += 32;
        }

        return offset;
    }
    /**
     * Mirrors convertRawData2SM9Cipher and returns 97 + L. pucData must hold that many bytes,
     * since uiDataLength is not checked.
     */
    public static int convertSM9Cipher2RawData(SM9Cipher pucEncData, byte[] pucData, int uiDataLength) {
        int offset = 0;
        int xlen = 32;
        int  macl = 32;

        pucData[0] = 0x04;
        offset++;
        System.arraycopy(pucEncData.getX(), pucEncData.getX().length - xlen, pucData, offset, xlen);
        offset += xlen;
        System.arraycopy(pucEncData.getY(), pucEncData.getY().length - xlen, pucData, offset, xlen);
        offset += xlen;
        System.arraycopy(pucEncData.getH(), 0, pucData, offset, macl);
        offset += macl;
        System.arraycopy(pucEncData.getC(), 0, pucData, offset, pucEncData.getL());
        offset += pucEncData.getL();
        return offset;
    }

    /**
     * Reads back the layout GetTLVList writes. The format comes from the first header byte and is
     * sign-extended, so values above 0x7F come back negative. The length is read from offset 2 via
     * CryptUtils.ntohl, followed by the message. A length running past the end of srcData makes
     * System.arraycopy throw.
     */
    public static List<FpeBean> ConvertTLVList(byte[] srcData) {
        int offset = 0;

        List<FpeBean> fpeBeanList = new ArrayList<>();
        // Zero padding shorter than an entry header ends the list.
        while (offset + 6 <= srcData.length) {
            int format = srcData[offset];
            FpeBean fBean = new FpeBean();

            fBean.setFpeformat(format);
            offset += 2;

            int msgLen = (int)CryptUtils.ntohl(srcData, offset);
            offset += 4;

            byte[] msg = new byte[msgLen];
            System.arraycopy(srcData, offset, msg, 0,msgLen);
            offset += msgLen;

            fBean.setMsg(msg);

            fpeBeanList.add(fBean);
        }

        return fpeBeanList;
    }


    /**
     * Writes the least significant byte first, so 1 becomes {1, 0, 0, 0}, while the _be encoder
     * gives {0, 0, 0, 1}. The decoders read the first 4 bytes and throw BufferUnderflowException
     * on shorter arrays.
     */
    public static byte[] my_int_to_bb_le(int myInteger){
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(myInteger).array();
    }
    public static int my_bb_to_int_le(byte[] byteBarray){
        return ByteBuffer.wrap(byteBarray).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
    public static byte[] my_int_to_bb_be(int myInteger){
        return ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(myInteger).array();
    }
    public static int my_bb_to_int_be(byte[] byteBarray){
        return ByteBuffer.wrap(byteBarray).order(ByteOrder.BIG_ENDIAN).getInt();
    }

    /**
     * random_secret first fills all 64 bytes of secret, then pass is centred over it: (64 - 32) /
     * 2 = 16 puts pass at offsets 16-47. If pass were longer than secret, only its first 64 bytes
     * would be used.
     */
    public static byte[] getCommonPwd() {

        // 公共密码占位，32 bytes
        byte[] pass = new byte[32];

        //默认公共密码的随机因子
        int slen = 0;
        int plen = pass.length;
        byte [] secret = new byte[64];
        int nlen= secret.length;
        //随机因子占位，64 bytes
        byte[] random_secret = new byte[64];
        //使用前，先检查两个数组的长度和填充
        slen = nlen > random_secret.length ? random_secret.length : nlen;
        System.arraycopy(random_secret,0,secret,0,slen);

        if (plen > nlen) {
            slen = nlen;
            System.arraycopy(pass,0,secret,0,slen);
        } else {
            slen = nlen - plen;
            slen /= 2;
            System.arraycopy(pass,0,secret,slen,plen);
        }
        return secret;
    }
}
