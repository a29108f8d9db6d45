/*
 * Wraps the SM9/SM3/SM4 operations of the inherited cipher engine in methods that each return a
 * map with "code", "msg" and usually "data" instead of throwing. Each method borrows a session
 * with SDF_GetSession, runs one or more engine calls, fills the map on success or from the caught
 * CryptoException, and hands the session back with SDF_PutSession. Binary results are
 * Base64-encoded, and key pairs are packed into JSON. A lazily built singleton shares one engine
 * whose configuration path comes from setConfigFile, which must be called before the first
 * getInstance for that path to take effect.
 */
package net.pellenix.javakgc.base.sm9.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pellenix.javakgc.base.utils.Base64;
import net.pellenix.javakgc.base.utils.exception.CryptoException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XcipherEngineEx extends XCipherEngine {
    /**
     * Read only when getInstance first builds the singleton, so changing it later does not
     * reconfigure an instance that already exists.
     */
    private static String configFile = null;

    /**
     * Must run before the first getInstance call; until then the singleton would be built with a
     * null path.
     */
    public static void setConfigFile(String confFile) {
        configFile = confFile;
    }

    /**
     * Still public, so callers can build instances beside the singleton with their own
     * configuration path.
     */
    public XcipherEngineEx(String confFile) {
        super(confFile);
    }

    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully constructed
     * object to threads that skip the synchronized block.
     */
    private static volatile XcipherEngineEx instance = null;

    /**
     * Double-checked locking: the outer null test avoids locking on every call, and the inner one
     * stops two threads that both saw null from building two engines. The lock is the base class's
     * Class object, so it is shared with any code that synchronizes on XCipherEngine.class.
     */
    public static XcipherEngineEx getInstance() {
        if (instance == null) {
            synchronized (XCipherEngine.class) {
                if (instance == null)
                    instance = new XcipherEngineEx(configFile);
            }
        }
        return instance;
    }

    /**
     * 根据ID签名
     *
     * @param data
     * @param keyIndex
     * @param mastKeyIndex
     * @return
     */

    public Map<String, Object> signById(byte[] data, int keyIndex, int mastKeyIndex) {
        // Result contract shared by every method here: "code" holds a status, "msg" holds the
        // message CryptoException produces for that status, and "data" holds the payload only on
        // success.
        Map<String, Object> map = new HashMap<>();
        XCipherSession xSession = null;
        try {
            // The session is taken for keyIndex, the user key that signs, while mastKeyIndex only
            // tells the device which master key the user key belongs to.
            xSession = SDF_GetSession(keyIndex);
            // The signing call goes through the base-class singleton rather than this object, but
            // it still uses the session borrowed from this instance.
            byte[] signData = XCipherEngine.getInstance().SDF_InternalKeySign_SM9(xSession, keyIndex, mastKeyIndex, data);
            map.put("code", XCipherConstant.SDR_OK);
            // The success message comes from building a CryptoException with SDR_OK solely to look
            // up its text, so the wording stays the same as on error paths.
            map.put("msg", new CryptoException(XCipherConstant.SDR_OK).getMessage());
            map.put("data", Base64.encode(signData));
        } catch (CryptoException e) {
            map.put("code", e.getStatus());
            map.put("msg", e.getMessage());
        } finally {
            // xSession is still null here when SDF_GetSession itself threw. A failure while
            // returning the session overwrites "code" and "msg" even after a successful sign,
            // while "data" stays in the map.
            try {
                SDF_PutSession(xSession);
            } catch (CryptoException e) {
                map.put("code", e.getStatus());
                map.put("msg", e.getMessage());
            }
        }
        return map;
    }


    /**
     * 根据ID签名（Cmp接口）
     *
     * @param data
     * @param keyIndex
     * @param mastKeyIndex
     * @return
     */

    public Map<String, Object> signByIdCmp(byte[] data, int keyIndex, int mastKeyIndex) {
        // Same flow as signById, but it calls the engine's Cmp signing variant, so the signature
        // bytes come back in that variant's format.
        Map<String, Object> map = new HashMap<>();
        XCipherSession xSession = null;
        try {
            xSession = SDF_GetSession(keyIndex);

            byte[] signData = XCipherEngine.getInstance().SDF_InternalKeySignCmp_SM9(xSession, keyIndex, mastKeyIndex, data);
            map.put("code", XCipherConstant.SDR_OK);
            map.put("msg", new CryptoException(XCipherConstant.SDR_OK).getMessage());
            map.put("data", Base64.encode(signData));
        } catch (CryptoException e) {
            map.put("code", e.getStatus());
            map.put("msg", e.getMessage());
        } finally {
            try {
                SDF_PutSession(xSession);
            } catch (CryptoException e) {
                map.put("code", e.getStatus());
                map.put("msg", e.getMessage());
            }
        }
        return map;
    }

    /**
     * 根据ID验签
     *
     * @param Id
     * @param data
     * @param signature
     * @param keyIndex
     * @param mastKeyIndex
     * @return
     */

    public Map<String, Object> verifyById(byte[] Id, byte[] data, byte[] signature, int keyIndex, int mastKeyIndex) {
        Map<String, Object> map = new HashMap<>();
        XCipherSession xSession = null;
        try {
            // Verification borrows its session for mastKeyIndex, not keyIndex, since checking
            // against an ID needs only the master public key.
            xSession = SDF_GetSession(mastKeyIndex);
            // The engine reports the verification outcome as a return code rather than by
            // throwing, so a signature that does not verify can still reach the map as a non-OK
            // "code" with its own message.
            int code = XCipherEngine.getInstance().SDF_Verify_SM9(xSession, mastKeyIndex, Id, data, signature);
            map.put("code", code);
            map.put("msg", new CryptoException(code).getMessage());
            // "data" is always set to null here, so callers can tell the outcome only from "code".
            map.put("data", null);
        } catch (CryptoException e) {
            map.put("code", e.getStatus());
            map.put("msg", e.getMessage());
            map.put("data", null);
        } finally {
            try {
                SDF_PutSession(xSession);
            } catch (CryptoException e) {
                map.put("code", e.getStatus());
                map.put("msg", e.getMessage());
            }
        }
        return map;
    }

    /**
     * 根据ID非对称加密
     *
     * @param Id
     * @param keyIndex   密钥对索引
     * @param mastKeyIndex
     * @param plainData
     * @return
     */

    public Map<String, Object> encryptById(byte[] Id, byte[] plainData, int keyIndex, int mastKeyIndex) {
        Map<String, Object> map = new HashMap<>();
        XCipherSession xSession = null;
        try {
            xSession = SDF_GetSession(keyIndex);
            // Encrypts plainData under Id. Unlike the signing methods, this call runs on this
            // instance directly. The ciphertext is Base64-encoded.
            byte[] encData = SDF_Encrypt_SM9(xSession, keyIndex, mastKeyIndex, Id, plainData);
            map.put("code", XCipherConstant.SDR_OK);
            map.put("msg", new CryptoException(XCipherConstant.SDR_OK).getMessage());
            map.put("data", Base64.encode(encData));
        } catch (CryptoException e) {
            map.put("code", e.getStatus());
            map.put("msg", e.getMessage());
        } finally {
            try {
                SDF_PutSession(xSession);
            } catch (CryptoException e) {
                map.put("code", e.getStatus());
                map.put("msg", e.getMessage());
            }
        }
        return map;
    }

    /**
     * 根据ID非对称解密
     *
     * @param Id
     * @param encData
     * @param mastKeyIndex
     * @param keyIndex     密钥对索引
     * @return
     */

    public Map<String, Object> decryptById(byte[] Id, byte[] encData, int keyIndex, int mastKeyIndex) {
        Map<String, Object> map = new HashMap<>();
        XCipherSession xSession = null;
        try {
            xSession = SDF_GetSession(keyIndex);
            byte[] plainData = SDF_Decrypt_SM9(xSession, keyIndex, mastKeyIndex, Id, encData);
            map.put("code", XCipherConstant.SDR_OK);
            map.put("msg", new CryptoException(XCipherConstant.SDR_OK).getMessage());
            // The plaintext becomes a String in the platform's default charset, so binary
            // plaintext or text in another encoding may not come back byte for byte.
            map.put("data", new String(plainData));
        } catch (CryptoException e) {
            map.put("code", e.getStatus());
            map.put("msg", e.getMessage());
        } finally {
            try {
                SDF_PutSession(xSession);
            } catch (CryptoException e) {
                map.put("code", e.getStatus());
                map.put("msg", e.getMessage());
            }
        }
        return map;
    }

    /**
     * 杂凑
     *
     * @param data
     * @return
     */

    public Map<String, Object> hash(byte[] data) {
        Map<String, Object> map = new HashMap<>();
        XCipherSession xSession = null;
        try {
            // Hashing needs no key material, so it uses the fixed KEYINDEX only to obtain a
            // session.
            xSession = SDF_GetSession(XCipherConstant.KEYINDEX);
            // Starts an SM3 digest with no public key or ID, which gives a plain hash without the
            // SM2 signer-ID preprocessing.
            SDF_HashInit(xSession, XCipherConstant.SGD_SM3, null, null, 0);
            final int HASH_RND = 10;                             // 数据重复输入10轮
            // The digest covers data fed in HASH_RND times, for example a 3-byte input hashes 30
            // bytes, so the result differs from a single SM3 of data. Each update must follow
            // HashInit and come before HashFinal on the same session.
            for (int i = 0; i < HASH_RND; i++)
                XCipherEngine.getInstance().SDF_HashUpdate(xSession, data, data.length);
            byte[] hash = XCipherEngine.getInstance().SDF_HashFinal(xSession);
            map.put("code", XCipherConstant.SDR_OK);
            map.put("msg", new CryptoException(XCipherConstant.SDR_OK).getMessage());
            map.put("data", Base64.encode(hash));
        } catch (CryptoException e) {
            map.put("code", e.getStatus());
            map.put("msg", e.getMessage());
        } finally {
            try {
                SDF_PutSession(xSession);
            } catch (CryptoException e) {
                map.put("code", e.getStatus());
                map.put("msg", e.getMessage());
                // This is the only method that also prints the stack trace of a failure to return
                // the session.
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * MAC
     *
     * @param data
     * @return
     */

    public Map<String, Object> calculateMAC(byte[] data, int keyIndex) {
        Map<String, Object> map = new HashMap<>();
        XCipherSession xSession = null;
        try {
            xSession = SDF_GetSession(keyIndex);

            // The IV is 16 bytes, one SM4 block, and is left as all zeros, so the same key and
            // data always give the same MAC.
            byte[] iv = new byte[16];
            // The key index passed to the MAC call comes from the session via getIndex rather than
            // from the keyIndex parameter, so whichever key the session was opened for is the one
            // used.
            byte[] mac = SDF_CalculateMAC(xSession, xSession.getIndex(), XCipherConstant.ALG_MAC_EMAC_SM4, iv, data, data.length);
            map.put("code", XCipherConstant.SDR_OK);
            map.put("msg", new CryptoException(XCipherConstant.SDR_OK).getMessage());
            map.put("data", Base64.encode(mac));
        } catch (CryptoException e) {
            map.put("code", e.getStatus());
            map.put("msg", e.getMessage());
        } finally {
            try {
                SDF_PutSession(xSession);
            } catch (CryptoException e) {
                map.put("code", e.getStatus());
                map.put("msg", e.getMessage());
            }
        }
        return map;
    }

    /**
     * SM4对称加密
     *
     * @param id
     * @param data
     * @param withPadding
     * @param keyIndex
     * @return
     */

    public Map<String, Object> encryptBySM4(byte[] id, byte[] data, boolean withPadding, int keyIndex) {
        Map<String, Object> map = new HashMap<>();
        XCipherSession xSession = null;
        try {
            xSession = SDF_GetSession(keyIndex);
            // The fixed value 1026 and id are passed straight to the engine's KDF encryption.
            // withPadding decides whether the engine pads the input; callers must use the same
            // flag and id when decrypting with decryptBySM4.
            byte[] encData = SDF_KDF_Encrypt(xSession, withPadding, 1026, id, data, data.length);
            map.put("code", XCipherConstant.SDR_OK);
            map.put("msg", new CryptoException(XCipherConstant.SDR_OK).getMessage());
            map.put("data", Base64.encode(encData));
        } catch (CryptoException e) {
            map.put("code", e.getStatus());
            map.put("msg", e.getMessage());
        } finally {
            try {
                SDF_PutSession(xSession);
            } catch (CryptoException e) {
                map.put("code", e.getStatus());
                map.put("msg", e.getMessage());
            }
        }
        return map;
    }

    /**
     * SM4对称解密
     *
     * @param id
     * @param data
     * @param withPadding
     * @param keyIndex
     * @return
     */

    public Map<String, Object> decryptBySM4(byte[] id, byte[] data, boolean withPadding, int keyIndex) {
        Map<String, Object> map = new HashMap<>();
        XCipherSession xSession = null;
        try {
            xSession = SDF_GetSession(keyIndex);
            // Mirrors encryptBySM4 with the same fixed value and id. As in decryptById, the result
            // is turned into a String with the default charset.
            byte[] plainData = SDF_KDF_Decrypt(xSession, withPadding, 1026, id, data, data.length);
            map.put("code", XCipherConstant.SDR_OK);
            map.put("msg", new CryptoException(XCipherConstant.SDR_OK).getMessage());
            map.put("data", new String(plainData));
        } catch (CryptoException e) {
            map.put("code", e.getStatus());
            map.put("msg", e.getMessage());
        } finally {
            try {
                SDF_PutSession(xSession);
            } catch (CryptoException e) {
                map.put("code", e.getStatus());
                map.put("msg", e.getMessage());
            }
        }
        return map;
    }

    /**
     * 获得ASD的密钥
     *
     * @param asdId
     * @param keyIndex 密钥索引
     * @return
     */

    public Map<String, Object> getPriKeyByAsdId(byte[] asdId, int keyIndex) {
        Map<String, Object> map = new HashMap<>();
        XCipherSession xSession = null;
        try {
            xSession = SDF_GetSession(keyIndex);
            // Both private keys are derived from the same asdId in one session. The encryption key
            // comes first, and if it fails the signing key is never requested.
            byte[] encPri = GenerateSM9DecPrivateKey(xSession, asdId, asdId.length);
            byte[] signPri = SDF_GenerateSignPrivateKeyExt_IBC(xSession, asdId, asdId.length);

            map.put("code", XCipherConstant.SDR_OK);
            map.put("msg", new CryptoException(XCipherConstant.SDR_OK).getMessage());
            JSONObject obj = new JSONObject();
            obj.put("encPri", Base64.encode(encPri));
            obj.put("signPri", Base64.encode(signPri));
            // "data" is the JSON text of an object with "encPri" and "signPri", each
            // Base64-encoded, rather than a JSONObject.
            map.put("data", obj.toString());
        } catch (CryptoException e) {
            map.put("code", e.getStatus());
            map.put("msg", e.getMessage());
        } catch (JSONException e) {
            // A JSON failure gets its own status, and the library's message is appended to the
            // standard text for that status.
            map.put("code", CryptoException.ERR_JSONEXCEPTION);
            map.put("msg", new CryptoException(CryptoException.ERR_JSONEXCEPTION).getMessage() + e.getMessage());
        } finally {
            try {
                SDF_PutSession(xSession);
            } catch (CryptoException e) {
                map.put("code", e.getStatus());
                map.put("msg", e.getMessage());
            }
        }
        return map;
    }

    /**
     * 获得用户密钥
     *
     * @param id
     * @param keyIndex
     * @return
     */

    public Map<String, Object> getPriKeyById(byte[] id, int keyIndex) {
        // Does the same as getPriKeyByAsdId, taking a user ID in place of an ASD ID.
        Map<String, Object> map = new HashMap<>();
        XCipherSession xSession = null;
        try {
            xSession = SDF_GetSession(keyIndex);
            byte[] encPri = GenerateSM9DecPrivateKey(xSession, id, id.length);
            byte[] signPri = SDF_GenerateSignPrivateKeyExt_IBC(xSession, id, id.length);

            map.put("code", XCipherConstant.SDR_OK);
            map.put("msg", new CryptoException(XCipherConstant.SDR_OK).getMessage());
            JSONObject obj = new JSONObject();
            obj.put("encPri", Base64.encode(encPri));
            obj.put("signPri", Base64.encode(signPri));
            map.put("data", obj.toString());
        } catch (CryptoException e) {
            map.put("code", e.getStatus());
            map.put("msg", e.getMessage());
        } catch (JSONException e) {
            map.put("code", CryptoException.ERR_JSONEXCEPTION);
            map.put("msg", new CryptoException(CryptoException.ERR_JSONEXCEPTION).getMessage() + e.getMessage());
        } finally {
            try {
                SDF_PutSession(xSession);
            } catch (CryptoException e) {
                map.put("code", e.getStatus());
                map.put("msg", e.getMessage());
            }
        }
        return map;
    }

    /**
     * 批量制卡包
     *
     * @param cid
     * @param chip
     * @param keyIndex
     * @param mastKeyIndex
     * @return
     */
    public Map<String, Object> createIssuePackets(JSONArray cid, byte[] chip, int keyIndex, int mastKeyIndex) {
        Map<String, Object> map = new HashMap<>();
        try {
            List<JSONObject> mList = new ArrayList<>();
            JSONObject obj;
            // Each entry of cid must be an object with a "cid" string. A missing field throws
            // JSONException and discards every result built so far.
            for (int i = 0; i < cid.length(); i++) {
                obj = cid.getJSONObject(i);
                String id = obj.getString("cid");
                // A new session is opened and returned for each entry, so a batch of n IDs
                // performs n open/close cycles.
                XCipherSession xSession = SDF_GetSession(mastKeyIndex);
                byte[] encPub, signPub;
                try {
                    // The exported master public keys depend only on mastKeyIndex, so every entry
                    // in the output carries the same encPub and signPub next to its own cid.
                    encPub = XCipherEngine.getInstance().SDF_ExportKey_SM9(xSession, mastKeyIndex, XCipherConstant.SM9_KEY_TYPE_ENC_MASTER_PUBKEY);
                    signPub = XCipherEngine.getInstance().SDF_ExportKey_SM9(xSession, mastKeyIndex, XCipherConstant.SM9_KEY_TYPE_SIGN_MASTER_PUBKEY);
                } finally {
                    SDF_PutSession(xSession);
                }
                JSONObject outObj = new JSONObject();
                outObj.put("cid", id);
                outObj.put("encPub", Base64.encode(encPub));
                outObj.put("signPub", Base64.encode(signPub));
                mList.add(outObj);
            }
            map.put("code", XCipherConstant.SDR_OK);
            map.put("msg", new CryptoException(XCipherConstant.SDR_OK).getMessage());
            // "data" is a JSONArray of objects in input order, unlike the single-key methods,
            // which store JSON text.
            map.put("data", new JSONArray(mList));
        } catch (CryptoException e) {
            map.put("code", e.getStatus());
            map.put("msg", e.getMessage());
        } catch (JSONException e) {
            map.put("code", CryptoException.ERR_JSONEXCEPTION);
            map.put("msg", new CryptoException(CryptoException.ERR_JSONEXCEPTION).getMessage() + e.getMessage());
        }
        return map;
    }

    /**
     * 发卡确认
     *
     * @param cid
     * @param chip
     * @param keyIndex
     * @return
     */

    public Map<String, Object> issueSure(JSONArray cid, byte[] chip, int keyIndex) {
        // Input is an array of arrays of objects with "cid", and output keeps that shape. For
        // example, [[{"cid":"a"},{"cid":"b"}],[{"cid":"c"}]] gives a two-element array holding
        // lists of two and one key records.
        Map<String, Object> map = new HashMap<>();
        try {
            List<List<JSONObject>> mList = new ArrayList<>();
            List<JSONObject> nList;
            JSONObject obj, outObj;
            JSONArray list;
            for (int i = 0; i < cid.length(); i++) {
                list = cid.getJSONArray(i);
                nList = new ArrayList<>();
                for (int j = 0; j < list.length(); j++) {
                    obj = list.getJSONObject(j);
                    String id = obj.getString("cid");
                    XCipherSession xSession = SDF_GetSession(keyIndex);
                    byte[] decPri, signPri;
                    try {
                        // The ID string is turned into bytes with the platform's default charset
                        // before key derivation, so the same cid must be encoded the same way
                        // wherever its keys are derived.
                        decPri = GenerateSM9DecPrivateKey(xSession, id.getBytes(), id.getBytes().length);
                        signPri = SDF_GenerateSignPrivateKeyExt_IBC(xSession, id.getBytes(), id.getBytes().length);
                    } finally {
                        // The session is returned before the JSON is built. A failure here or in
                        // key generation aborts the whole batch with no partial data.
                        SDF_PutSession(xSession);
                    }
                    outObj = new JSONObject();
                    outObj.put("cid", id);
                    outObj.put("encPri", Base64.encode(decPri));
                    outObj.put("signPri", Base64.encode(signPri));
                    nList.add(outObj);
                }
                mList.add(nList);
            }
            map.put("code", XCipherConstant.SDR_OK);
            map.put("msg", new CryptoException(XCipherConstant.SDR_OK).getMessage());
            // Each inner List<JSONObject> is wrapped by the JSONArray constructor, which turns
            // nested collections into nested arrays.
            map.put("data", new JSONArray(mList));
        } catch (CryptoException e) {
            map.put("code", e.getStatus());
            map.put("msg", e.getMessage());
        } catch (JSONException e) {
            map.put("code", CryptoException.ERR_JSONEXCEPTION);
            map.put("msg", new CryptoException(CryptoException.ERR_JSONEXCEPTION).getMessage() + e.getMessage());
        }
        return map;
    }

    /**
     * 根据加密机存储的主密钥和用户ID生成用户密钥
     *
     * @param id
     * @param mastKeyIndex 主密钥索引
     * @return
     */

    public Map<String, Object> generateInternalUserKey(byte[] id, int mastKeyIndex) {
        Map<String, Object> map = new HashMap<>();
        XCipherSession xSession = null;
        try {
            xSession = SDF_GetSession(mastKeyIndex);
            byte[] encPri = SDF_GenerateUserKey_SM9(xSession, id, mastKeyIndex, 2);    // 生成加密密钥
            // Type 1 asks the device for the signing key under the same master key and ID. Both
            // keys are generated inside the device from the master key stored at mastKeyIndex.
            byte[] signPri = SDF_GenerateUserKey_SM9(xSession, id, mastKeyIndex, 1);

            map.put("code", XCipherConstant.SDR_OK);
            map.put("msg", new CryptoException(XCipherConstant.SDR_OK).getMessage());
            JSONObject obj = new JSONObject();
            obj.put("encPri", Base64.encode(encPri));
            obj.put("signPri", Base64.encode(signPri));
            map.put("data", obj.toString());
        } catch (CryptoException e) {
            map.put("code", e.getStatus());
            map.put("msg", e.getMessage());
        } catch (JSONException e) {
            map.put("code", CryptoException.ERR_JSONEXCEPTION);
            map.put("msg", new CryptoException(CryptoException.ERR_JSONEXCEPTION).getMessage() + e.getMessage());
        } finally {
            try {
                SDF_PutSession(xSession);
            } catch (CryptoException e) {
                map.put("code", e.getStatus());
                map.put("msg", e.getMessage());
            }
        }
        return map;
    }

    /**
     * Passes the check straight to the base class's checkKeyindexExits, keeping this method's name
     * as the one callers use.
     */
    public boolean checkKeyIndexExits(int keyIndex) {
        return super.checkKeyindexExits(keyIndex);
    }
}
