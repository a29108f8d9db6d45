/*
 * Checks XcipherEngineEx, configured from the project's xcipher.json with its port rewritten to a
 * running HsmStandIn. Each method returns a Map: the code entry is compared with SDR_OK, and the
 * data entry is Base64, plain text, JSON text or a JSONArray depending on the method. The server
 * table also has an id entry for index 1 equal to ID, so signatures and private keys for that id
 * can be checked. Two tests build their own instances to check a config with a wrong password and
 * a missing config file.
 */
package net.pellenix.javakgc.base.sm9.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.pellenix.javakgc.base.pool.XCipherSessionUtils;
import net.pellenix.javakgc.base.sm3.Sm3Util;
import net.pellenix.javakgc.base.utils.exception.CryptoException;
import net.pellenix.stubs.HsmStandIn;

public class XcipherEngineExTest {

    static HsmStandIn hsm;
    static XcipherEngineEx engine;
    static final byte[] ID = "alice@example.com".getBytes();
    static final byte[] DATA = "engine data".getBytes();

    @BeforeClass
    public static void start() throws Exception {
        Properties keys = new Properties();
        keys.setProperty("1", "11111111");
        keys.setProperty("1.id", "alice@example.com");
        keys.setProperty("2", "22222222");
        keys.setProperty("4", "44444444");
        keys.setProperty("5", "55555555");
        hsm = new HsmStandIn(0, keys);
        // The replace matches the exact text "port": 1111 with one space; if the JSON were spaced
        // differently, the port would stay unchanged.
        String conf = new String(Files.readAllBytes(new File("src/main/resources/xcipher.json").toPath()))
                .replace("\"port\": 1111", "\"port\": " + hsm.getPort());
        // setConfigFile must come before getInstance so the instance reads the rewritten temporary
        // file.
        XcipherEngineEx.setConfigFile(config(conf));
        engine = XcipherEngineEx.getInstance();
    }

    private static String config(String conf) throws Exception {
        // Written to a temporary file that is deleted when the JVM exits; the path is returned for
        // the engine to read.
        File file = File.createTempFile("xcipher", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), conf.getBytes());
        return file.getPath();
    }

    @AfterClass
    public static void stop() throws Exception {
        XCipherSessionUtils.getInstance().removeAllPool();
        hsm.stop();
    }

    /**
     * Asserts SDR_OK first, so a failed call fails the test here rather than in Base64 decoding.
     */
    private static byte[] data(Map<String, Object> map) {
        assertEquals(XCipherConstant.SDR_OK, map.get("code"));
        return Base64.getDecoder().decode((String) map.get("data"));
    }

    private static JSONObject json(Map<String, Object> map) {
        assertEquals(XCipherConstant.SDR_OK, map.get("code"));
        return new JSONObject((String) map.get("data"));
    }

    @Test
    public void signAndVerifyById() {
        // Signatures from signById and signByIdCmp must both verify under ID, and flipping one bit
        // must break verification.
        byte[] sign = data(engine.signById(DATA, 1, 2));
        byte[] signCmp = data(engine.signByIdCmp(DATA, 1, 2));
        assertEquals(XCipherConstant.SDR_OK, engine.verifyById(ID, DATA, sign, 1, 2).get("code"));
        assertEquals(XCipherConstant.SDR_OK, engine.verifyById(ID, DATA, signCmp, 1, 2).get("code"));
        sign[0] ^= 1;
        assertNotEquals(XCipherConstant.SDR_OK, engine.verifyById(ID, DATA, sign, 1, 2).get("code"));
    }

    @Test
    public void encryptAndDecryptById() {
        byte[] cipher = data(engine.encryptById(ID, DATA, 1, 2));
        assertEquals(new String(DATA), engine.decryptById(ID, cipher, 1, 2).get("data"));
    }

    @Test
    public void hashAndMac() {
        // DATA is 11 bytes, so tenRounds is 110 bytes. The engine's hash of DATA must equal
        // Sm3Util.hash of DATA repeated ten times.
        byte[] tenRounds = new byte[DATA.length * 10];
        for (int i = 0; i < 10; i++) {
            System.arraycopy(DATA, 0, tenRounds, i * DATA.length, DATA.length);
        }
        assertArrayEquals(Sm3Util.hash(tenRounds), data(engine.hash(DATA)));
        byte[] mac = data(engine.calculateMAC(DATA, 1));
        assertEquals(16, mac.length);
        // The MAC is 16 bytes and must differ between key indexes 1 and 2.
        assertNotEquals(new String(mac), new String(data(engine.calculateMAC(DATA, 2))));
    }

    @Test
    public void sm4ByIdOpensOnlyForThatId() {
        byte[] cipher = data(engine.encryptBySM4(ID, DATA, true, 1));
        assertEquals(new String(DATA), engine.decryptBySM4(ID, cipher, true, 1).get("data"));
        // The SM4 ciphertext made for ID must not decrypt for another id.
        assertNotEquals(XCipherConstant.SDR_OK, engine.decryptBySM4("bob".getBytes(), cipher, true, 1).get("code"));
    }

    @Test
    public void userKeys() {
        JSONObject byId = json(engine.getPriKeyById(ID, 1));
        assertEquals(byId.toString(), json(engine.getPriKeyByAsdId(ID, 1)).toString());
        JSONObject internal = json(engine.generateInternalUserKey(ID, 1));
        byte[] encPri = Base64.getDecoder().decode(byId.getString("encPri"));
        // The internal key's encPri must equal the by-id encPri without its first two bytes.
        assertArrayEquals(Base64.getDecoder().decode(internal.getString("encPri")),
                java.util.Arrays.copyOfRange(encPri, 2, encPri.length));
        assertNotEquals(internal.getString("encPri"), internal.getString("signPri"));
        assertTrue(engine.checkKeyIndexExits(1));
        assertFalse(engine.checkKeyIndexExits(7));
    }

    @Test
    public void issuePackets() {
        // org.json accepts the unquoted keys. Both packets must share encPub, and encPub must
        // differ from signPub.
        Map<String, Object> packets = engine.createIssuePackets(new JSONArray("[{cid:c1},{cid:c2}]"), null, 1, 2);
        JSONArray list = (JSONArray) packets.get("data");
        assertEquals("c2", list.getJSONObject(1).getString("cid"));
        assertEquals(list.getJSONObject(0).getString("encPub"), list.getJSONObject(1).getString("encPub"));
        assertNotEquals(list.getJSONObject(0).getString("encPub"), list.getJSONObject(0).getString("signPub"));
        // issueSure takes a nested array, and the issued signPri must equal the one getPriKeyById
        // returns for c1.
        JSONArray issued = (JSONArray) engine.issueSure(new JSONArray("[[{cid:c1}]]"), null, 1).get("data");
        assertEquals(json(engine.getPriKeyById("c1".getBytes(), 1)).getString("signPri"),
                issued.getJSONArray(0).getJSONObject(0).getString("signPri"));
    }

    @Test
    public void configAnswersTheFirstCallAndMakesItsPoolsOnce() throws Exception {
        // Index 4 has a valid password and index 5 a wrong one, with connNum 2.
        XcipherEngineEx fresh = new XcipherEngineEx(config("{ip: '127.0.0.1', port: " + hsm.getPort()
                + ", connNum: 2, keys: [{index: 4, password: '44444444'}, {index: 5, password: 'wrong'}]}"));
        assertTrue(fresh.checkKeyIndexExits(4));
        // Both calls must return -1021, and the pool for index 4 must still hold exactly 2 normal
        // sessions, showing the second call reused the first result instead of building pools
        // again.
        assertEquals(-1021, fresh.hash(DATA).get("code"));
        assertEquals(-1021, fresh.hash(DATA).get("code"));
        assertEquals(2, XCipherSessionUtils.poolMap.get("xcipher").get(4).getNormalObjectsSize());
    }

    @Test
    public void missingConfigFile() {
        // A config path that does not exist must make hash return CryptoException.ERR_FILENOEXIT
        // as its code.
        assertEquals(CryptoException.ERR_FILENOEXIT,
                new XcipherEngineEx("no-such-config.json").hash(DATA).get("code"));
    }
}
