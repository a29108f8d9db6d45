/*
 * MgmtServerStub: a plain stand-in for the HSM's management server, for local runs and tests. It
 * is not the real server. It listens on a loopback port, reads one frame (4-byte big-endian length,
 * then JSON text) per connection and writes one frame back, computed from the request and its own
 * small state: the registered client key, its own SM2 key pair and the VSMs created so far.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=net.pellenix.stubs.MgmtServerStub -Dexec.args=8101
 */
package net.pellenix.stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import net.pellenix.javakgc.base.sm2.SM2Util;
import net.pellenix.javakgc.base.sm3.Sm3Util;
import org.json.JSONException;
import org.json.JSONObject;

public class MgmtServerStub implements Runnable {

    private final ServerSocket server;

    private final String hsmPubkey = b64(SM2Util.generateKeyPairEx().getPublicKey());

    /** Base64 X||Y of the key registered by CCSP_ConfigHSMPk; null until then. */
    private String clientPk;

    private final Map<String, JSONObject> vsms = new HashMap<>();

    public MgmtServerStub(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        MgmtServerStub stub = new MgmtServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8101);
        System.out.println("management server stand-in on 127.0.0.1:" + stub.port());
        stub.run();
    }

    public int port() {
        return server.getLocalPort();
    }

    public String hsmPubkey() {
        return hsmPubkey;
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                byte[] reply = answer(new String(frame, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            } catch (IOException | RuntimeException e) {
                // a closed server or a broken request: go on with the next connection
            }
        }
    }

    String answer(String frame) {
        JSONObject data = new JSONObject(frame).getJSONObject("Data");
        String command = data.getString("Command");
        JSONObject reqInfo = data.optJSONObject("ReqInfo");
        reqInfo = reqInfo == null ? new JSONObject() : reqInfo;
        JSONObject info = reqInfo;
        String result = "OK";
        String vsmId = data.optString("VSMId", reqInfo.optString("VSMId", reqInfo.optString("VsmId")));
        JSONObject vsm = vsms.get(vsmId);
        if (command.equals("CCSP_ConfigHSMPk")) {
            clientPk = reqInfo.getJSONArray("Pks").getString(0);
        } else if (!signed(new JSONObject(frame).getJSONObject("SignV"), rawData(frame))) {
            result = "ERR_SIGNATURE";
            info = new JSONObject();
        } else if (command.equals("CCSP_GetHSMInfo")) {
            info = new JSONObject().put("HSMPubkey", hsmPubkey);
        } else if (command.equals("CCSP_GetHSMPkFingerprint")) {
            info = new JSONObject().put("Fingerprint", b64(Sm3Util.hash(Base64.getDecoder().decode(clientPk))));
        } else if (command.equals("CCSP_NewVSM")) {
            vsmId = "vsm" + (vsms.size() + 1);
            vsms.put(vsmId, info = new JSONObject(reqInfo.toString()).put("VSMId", vsmId).put("Status", "running"));
        } else if (command.matches("CCSP_(VSMControl|QueryVSMStatus|GetVSMStatus|GetVSMQosInfo|ConfigVSMNetwork)")) {
            if (vsm == null) {
                result = "ERR_NO_VSM";
                info = new JSONObject();
            } else if (command.equals("CCSP_VSMControl")) {
                info = vsm.put("Status", reqInfo.getString("ControlType"));
            } else if (command.equals("CCSP_ConfigVSMNetwork")) {
                for (String key : reqInfo.keySet()) {
                    vsm.put(key, reqInfo.get(key));
                }
                info = vsm;
            } else {
                info = vsm;
            }
        } else if (!command.matches("CCSP_(UpgradeHSM|ConfigHSMNtp|ServerControl|GenLMK|GetKey|ComposeKEK)")) {
            result = "ERR_UNKNOWN_COMMAND";
        }
        JSONObject answer = new JSONObject().put("Command", command).put("Result", result).put("ResponseInfo", info);
        return new JSONObject().put("Data", answer).toString();
    }

    /** Authpk must be Base64(SM3(registered key)) and Signature an SM2-with-SM3 one over the Data text. */
    private boolean signed(JSONObject signV, String dataText) {
        try {
            byte[] pk = Base64.getDecoder().decode(clientPk);
            return signV.getString("Authpk").equals(b64(Sm3Util.hash(pk)))
                    && SM2Util.verifyEx(pk, dataText.getBytes(StandardCharsets.UTF_8),
                            Base64.getDecoder().decode(signV.getString("Signature")));
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The Data object's text exactly as received, which is what the client signed. */
    static String rawData(String frame) {
        int start = frame.indexOf('{', frame.indexOf("\"Data\""));
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < frame.length(); i++) {
            char ch = frame.charAt(i);
            if (inString) {
                if (ch == '\\') {
                    i++;
                } else if (ch == '"') {
                    inString = false;
                }
            } else if (ch == '"') {
                inString = true;
            } else if (ch == '{') {
                depth++;
            } else if (ch == '}' && --depth == 0) {
                return frame.substring(start, i + 1);
            }
        }
        throw new JSONException("no Data object");
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
