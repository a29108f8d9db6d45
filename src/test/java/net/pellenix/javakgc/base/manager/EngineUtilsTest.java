/*
 * Drives each EngineUtils command against an MgmtServerStub that runs on a daemon thread, opening
 * one loopback socket per command and checking the Result field inside the JSON reply's Data. The
 * class-wide server starts once before all tests and is closed after them. Before every test the
 * HSM public key is registered again with CCSP_ConfigHSMPk, so the server holds the key the client
 * signs with. The helpers run and ok wrap a Call lambda: run asserts the expected Result and
 * returns Data, and ok narrows that to ResponseInfo, where each test reads its values.
 */
package net.pellenix.javakgc.base.manager;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import net.pellenix.javakgc.base.sm3.Sm3Util;
import net.pellenix.stubs.MgmtServerStub;

/** EngineUtils against the management-server stand-in, started here on a free loopback port. */
public class EngineUtilsTest {

    private static final String SN = "1001";
    /**
     * One EngineUtils obtained once and shared by every test, including the test that registers a
     * second key and so changes what later commands are signed with.
     */
    private static final EngineUtils EU = EngineUtils.getInstance();
    private static MgmtServerStub stub;

    /**
     * One command sent over the given socket, returning the raw reply text; the tests pass lambdas
     * that hand the socket and SN to an EngineUtils method.
     */
    interface Call {
        String on(Socket socket) throws Exception;
    }

    /**
     * The daemon flag lets the JVM exit even if a server's accept loop is still running; callers
     * read the chosen port back through port().
     */
    private static MgmtServerStub start() throws Exception {
        MgmtServerStub s = new MgmtServerStub(0);
        Thread t = new Thread(s);
        t.setDaemon(true);
        t.start();
        return s;
    }

    /** Runs one command on its own socket and gives the reply's Data, after checking Result. */
    private static JSONObject run(MgmtServerStub server, String expected, Call call) throws Exception {
        // The try-with-resources closes the socket after each command, so no connection is shared
        // between calls. A reply lacking Data or Result makes getJSONObject or getString throw
        // JSONException, which fails the test.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.port())) {
            JSONObject data = new JSONObject(call.on(socket)).getJSONObject("Data");
            assertEquals(expected, data.getString("Result"));
            return data;
        }
    }

    private static JSONObject ok(Call call) throws Exception {
        return run(stub, "OK", call).getJSONObject("ResponseInfo");
    }

    /** As ok, checking first that the reply names the command sent. */
    private static JSONObject ok(String command, Call call) throws Exception {
        // Checks that Command was echoed before checking the inner ResponseInfo.
        JSONObject data = run(stub, "OK", call);
        assertEquals(command, data.getString("Command"));
        return data.getJSONObject("ResponseInfo");
    }

    @BeforeClass
    public static void startStub() throws Exception {
        stub = start();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub.close();
    }

    @Before
    public void registerKey() throws Exception {
        // Runs before every test so each starts with the key registered on the shared server,
        // whatever an earlier test did.
        ok(s -> EU.CCSP_ConfigHSMPk(s, SN));
    }

    @Test
    public void m1MainRegistersTheKeyAndReadsTheHsm() throws Exception {
        // System.out is swapped so main's printing can be parsed, and the finally restores it even
        // if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            EngineUtils.main(new String[] {"127.0.0.1", String.valueOf(stub.port())});
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString().split("\n");
        JSONObject[] infos = new JSONObject[3];
        for (int i = 0; i < 3; i++) {
            JSONObject data = new JSONObject(lines[i].substring(lines[i].indexOf('{'))).getJSONObject("Data");
            assertEquals("OK", data.getString("Result"));
            infos[i] = data.getJSONObject("ResponseInfo");
        }
        byte[] pk = Base64.getDecoder().decode(infos[0].getJSONArray("Pks").getString(0));
        assertEquals(stub.hsmPubkey(), infos[1].getString("HSMPubkey"));
        // The fingerprint must equal the Base64 of Sm3Util.hash over the first public key decoded
        // from the registration reply.
        assertEquals(Base64.getEncoder().encodeToString(Sm3Util.hash(pk)), infos[2].getString("Fingerprint"));
    }

    @Test
    public void m2VsmLifecycle() throws Exception {
        // The VSMId from creation feeds every later call, so the steps must run in this order.
        String id = ok(s -> EU.CCSP_NewVSM(s, SN, "vsmA", "1", "1024", "20", "10.0.0.2", "255.255.255.0",
                "10.0.0.1", "10.0.1.2", "255.255.255.0", "10.0.1.1", "8008", "8009")).getString("VSMId");
        assertEquals("stop", ok(s -> EU.CCSP_VSMControl(s, SN, id, "stop")).getString("Status"));
        // CCSP_QueryVSMStatus takes the id before SN, unlike the other VSM calls.
        assertEquals("stop", ok(s -> EU.CCSP_QueryVSMStatus(s, id, SN)).getString("Status"));
        ok(s -> EU.CCSP_ConfigVSMNetwork(s, SN, id, "10.0.0.9", "255.255.255.0", "10.0.0.1", "1500", "eth0"));
        assertEquals("10.0.0.9", ok(s -> EU.CCSP_GetVSMStatus(s, SN, id)).getString("Ip"));
        assertEquals("1024", ok(s -> EU.CCSP_GetVSMQosInfo(s, SN, id)).getString("MemParam"));
    }

    @Test
    public void m3HsmUpkeep() throws Exception {
        assertEquals("2.1", ok(s -> EU.CCSP_UpgradeHSM(s, SN, "2.1", "http://pkg/2.1", "SM3", "ab")).getString("PackVersion"));
        assertEquals(3600, ok(s -> EU.CCSP_ConfigHSMNtp(s, SN, "10.0.0.5", 3600)).getLong("SyncPeriod"));
        assertEquals("crypto", ok(s -> EU.CCSP_ServerControl(s, SN, "vsm1", 1, "crypto")).getString("ServiceName"));
    }

    @Test
    public void m4KeyMaterial() throws Exception {
        // Each reply must name its command and echo a given input: the third cipher, the exponent
        // and the KEK.
        assertEquals("c3", ok("CCSP_GenLMK", s -> EU.CCSP_GenLMK(s, SN, "vsm1", "c1", "c2", "c3"))
                .getString("CipherLMK3"));
        assertEquals("010001", ok("CCSP_GetKey", s -> EU.CCSP_GetKey(s, SN, "vsm1", "RSA", "c0ffee", "010001"))
                .getString("Exponent"));
        assertEquals("kek", ok("CCSP_ComposeKEK", s -> EU.CCSP_ComposeKEK(s, SN, "vsm1", "kek")).getString("CipherKEK"));
    }

    @Test
    public void commandSignedWithAKeyTheServerDoesNotHoldIsRefused() throws Exception {
        // A second server that must accept the first registration before the shared server
        // receives a new one; afterwards GetHSMInfo sent to it must come back ERR_SIGNATURE. The
        // finally closes it even when an assertion fails.
        MgmtServerStub other = start();
        try {
            run(other, "OK", s -> EU.CCSP_ConfigHSMPk(s, SN));
            ok(s -> EU.CCSP_ConfigHSMPk(s, SN)); // the client now signs with a newer key
            run(other, "ERR_SIGNATURE", s -> EU.CCSP_GetHSMInfo(s, SN));
        } finally {
            other.close();
        }
    }
}
