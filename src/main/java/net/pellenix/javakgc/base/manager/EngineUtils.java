/*
 * Builds, signs and exchanges JSON management commands with a remote server over TCP, one command
 * per CCSP_ method. Each method assembles a Data object holding Command, SerialNum and
 * command-specific fields, then signs the serialized Data with SM2 using the static SIGNPRVKEY. It
 * attaches a SignV object carrying the Base64 SM3 digest of SIGNPUBKEY and the Base64 signature,
 * and hands the whole object to sendAndReadMsg. The two key fields are shared static state that
 * only CCSP_ConfigHSMPk fills, by generating a fresh key pair and sending its public half, so it
 * must run before any signed command. sendMsg and readMsg frame every message as a four-byte
 * length header followed by the JSON bytes.
 */
package net.pellenix.javakgc.base.manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.pellenix.javakgc.base.sm2.SM2Util;
import net.pellenix.javakgc.base.sm3.Sm3Util;
import net.pellenix.javakgc.base.utils.Base64;
import net.pellenix.javakgc.base.utils.CryptUtils;
import net.pellenix.javakgc.base.utils.exception.CryptoException;
import org.json.JSONException;
import org.json.JSONObject;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.Arrays;

/**
 * Holds no per-instance state. Every instance, whether it comes from getInstance or the public
 * constructor, shares the same static key strings and cached HSMPubkey. Sockets are supplied by
 * the caller and are never closed by these methods.
 */
public class EngineUtils {

    /**
     * Default server port that main uses when neither a second argument nor the mgmt.port property
     * supplies one.
     */
    private static final int PORT = 8101;

    /**
     * Hex of the public key's X||Y coordinates, which is the uncompressed point with its prefix
     * byte removed. It is set by CCSP_ConfigHSMPk, and its SM3 digest becomes Authpk in each
     * signed request.
     */
    private static String SIGNPUBKEY = "";

    /**
     * Hex of the private scalar, set by CCSP_ConfigHSMPk and decoded back to bytes for every SM2
     * signature. A later CCSP_ConfigHSMPk call replaces it for all subsequent requests.
     */
    private static String SIGNPRVKEY = "";

    /**
     * Holds HSMPubkey from the last CCSP_GetHSMInfo reply whose Result was OK. A reply with any
     * other Result leaves the previous value in place.
     */
    private static String HSMPubkey = "";

    private static String result;

    public EngineUtils(){}

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed object
     * to other threads.
     */
    public static volatile  EngineUtils instance;

    /**
     * Runs a fixed sequence of five commands against one server. It opens a new connection per
     * command because each method sends one request and reads one reply on the socket it is
     * handed. CCSP_ConfigHSMPk goes first so the signing key is set before the four signed
     * requests.
     */
    public static void main(String args[]){
        try {
            String serialNum = "1001";
            String VSMID = "olym";
            // The server address comes from the arguments (host port) or -Dmgmt.host / -Dmgmt.port.
            String host = args.length > 0 ? args[0] : System.getProperty("mgmt.host", "127.0.0.1");
            // Integer.getInteger falls back to PORT when the property is missing or not a number.
            // A non-numeric second argument instead makes parseInt throw.
            int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("mgmt.port", PORT);
            //ConfigHSMPk
            Socket socket = new Socket(host, port);
            String result = EngineUtils.getInstance().CCSP_ConfigHSMPk(socket, serialNum);
            System.out.println("--CCSP_ConfigHSMPk--"+result);
            socket.close();
            //CCSP_GetHSMInfo
            socket = new Socket(host, port);
            result = EngineUtils.getInstance().CCSP_GetHSMInfo(socket, serialNum);
            System.out.println("--CCSP_GetHSMInfo--"+result);
            socket.close();
            //CCSP_GetHSMPkFingerprint
            socket = new Socket(host, port);
            result = EngineUtils.getInstance().CCSP_GetHSMPkFingerprint(socket, serialNum);
            System.out.println("--CCSP_GetHSMPkFingerprint--"+result);
            socket.close();
            //CCSP_QueryVSMStatus
            socket = new Socket(host, port);
            result = EngineUtils.getInstance().CCSP_QueryVSMStatus(socket, VSMID, serialNum);
            System.out.println("--CCSP_QueryVSMStatus--"+result);
            socket.close();
            //CCSP_GetVSMQosInfo
            socket = new Socket(host, port);
            result = EngineUtils.getInstance().CCSP_GetVSMQosInfo(socket, serialNum, VSMID);
            System.out.println("--CCSP_GetVSMQosInfo--"+result);
            socket.close();
            }catch (IOException e){
            e.printStackTrace();
        }catch (CryptoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the shared instance. The second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static EngineUtils getInstance(){
        if(instance == null){
            synchronized (EngineUtils.class){
                if (instance == null){
                    instance = new EngineUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Sends CCSP_GetHSMInfo with only Command and SerialNum in Data, then parses the reply as
     * JSON. The reply must contain Data.Result, and when Result is OK also
     * Data.ResponseInfo.HSMPubkey; otherwise the JSONException is rewrapped as CryptoException.
     * Returns the parsed object reserialized rather than the raw bytes, so key order and spacing
     * may differ from what came over the wire.
     */
    public String CCSP_GetHSMInfo(Socket socket, String SerialNum) throws CryptoException {
        try{
            JSONObject obj = new JSONObject();
            String command = "CCSP_GetHSMInfo";
            JSONObject dataObj = new JSONObject();
            dataObj.put("Command",command);
            dataObj.put("SerialNum",SerialNum);
            obj.put("Data",dataObj);
            //签名过程
            byte[] priKey = CryptUtils.hexStringToBytes(SIGNPRVKEY);
            byte[] pubKey = CryptUtils.hexStringToBytes(SIGNPUBKEY);
            // The signature covers exactly the string dataObj.toString() produces here, so every
            // Data field must be put before this line. Fields added afterwards would travel
            // without being covered by the signature.
            byte[] sign = SM2Util.Sign2SM2(priKey,dataObj.toString().getBytes());
            // Authpk is the Base64 of the SM3 hash of the raw public key bytes, not the key
            // itself.
            String Authpk = Base64.encode(Sm3Util.hash(pubKey));
            String SignAlgorithm = "SM2WithSM3";
            String Signature = Base64.encode(sign);
            //对签名进行封装下
            JSONObject signObj = new JSONObject();
            signObj.put("Authpk",Authpk);
            signObj.put("SignAlgorithm",SignAlgorithm);
            signObj.put("Signature",Signature);
            obj.put("SignV",signObj);
            //发送数据
            byte[] response = sendAndReadMsg(socket,obj.toString().getBytes());
            // Both the request bytes and this reply are converted with the platform default
            // charset.
            JSONObject responseObj = new JSONObject(new String(response));
            JSONObject responseDataObj = responseObj.getJSONObject("Data");
            String result = responseDataObj.getString("Result");
            // Only an exact OK caches the key. The full response is returned either way, so the
            // caller can inspect other results.
            if (result.equals("OK")){
                JSONObject responseInfoObj = responseDataObj.getJSONObject("ResponseInfo");
                HSMPubkey = responseInfoObj.getString("HSMPubkey");
            }
            return responseObj.toString();
        }catch (Exception e){
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * Puts the identifier under the key VSMId directly in Data, not in ReqInfo.
     */
    public String CCSP_QueryVSMStatus(Socket socket, String VSMID, String SerialNum) throws CryptoException {
        try{
            JSONObject obj = new JSONObject();
            String command = "CCSP_QueryVSMStatus";
            JSONObject dataObj = new JSONObject();
            dataObj.put("Command",command);
            dataObj.put("SerialNum",SerialNum);
            dataObj.put("VSMId",VSMID);
            obj.put("Data",dataObj);
            //签名过程
            byte[] priKey = CryptUtils.hexStringToBytes(SIGNPRVKEY);
            byte[] pubKey = CryptUtils.hexStringToBytes(SIGNPUBKEY);
            // Unlike the other commands, this one encodes the Data string as UTF-8 for both
            // signing and sending. Non-ASCII field values therefore produce the same bytes on any
            // platform charset.
            byte[] sign = SM2Util.Sign2SM2(priKey, dataObj.toString().getBytes(StandardCharsets.UTF_8));
            //Authpk为公钥摘要信息
            String Authpk = Base64.encode(Sm3Util.hash(pubKey));
            String SignAlgorithm = "SM2WithSM3";
            String Signature = Base64.encode(sign);
            //对签名进行封装下
            JSONObject signObj = new JSONObject();
            signObj.put("Authpk", Authpk);
            signObj.put("SignAlgorithm", SignAlgorithm);
            signObj.put("Signature", Signature);
            obj.put("SignV", signObj);
            //发送数据
            byte[] response = sendAndReadMsg(socket, obj.toString().getBytes(StandardCharsets.UTF_8));
            // Returned without parsing, so an error reply comes back as text rather than as an
            // exception.
            return new String(response);
        }catch (Exception e){
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * Nests VSMId inside a ReqInfo object, so the signed Data string includes ReqInfo. The reply
     * is returned as raw text without checking Result.
     */
    public String CCSP_GetVSMQosInfo(Socket socket, String SerialNum, String VSMID) throws CryptoException {
        try{
            JSONObject obj = new JSONObject();
            String command = "CCSP_GetVSMQosInfo";
            JSONObject dataObj = new JSONObject();
            dataObj.put("Command", command);
            dataObj.put("SerialNum", SerialNum);
            JSONObject reqInfoObj = new JSONObject();
            reqInfoObj.put("VSMId",VSMID);
            dataObj.put("ReqInfo", reqInfoObj);
            obj.put("Data", dataObj);
            //签名过程
            byte[] priKey = CryptUtils.hexStringToBytes(SIGNPRVKEY);
            byte[] pubKey = CryptUtils.hexStringToBytes(SIGNPUBKEY);
            byte[] sign = SM2Util.Sign2SM2(priKey, dataObj.toString().getBytes());
            //Authpk为公钥摘要信息
            String Authpk = Base64.encode(Sm3Util.hash(pubKey));
            String SignAlgorithm = "SM2WithSM3";
            String Signature = Base64.encode(sign);
            //对签名进行封装下
            JSONObject signObj = new JSONObject();
            signObj.put("Authpk", Authpk);
            signObj.put("SignAlgorithm", SignAlgorithm);
            signObj.put("Signature", Signature);
            obj.put("SignV", signObj);
            //发送数据
            byte[] response = sendAndReadMsg(socket, obj.toString().getBytes());
            return new String(response);
        }catch (Exception e){
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * Sends the network settings as strings inside ReqInfo under the keys VSMId, Ip, Mask,
     * GateWay, mtu and eth. The keys go out exactly as spelled here, including the capital W and
     * the lowercase mtu and eth, so renaming one changes the wire format.
     */
    public String CCSP_ConfigVSMNetwork(Socket socket, String SerialNum, String VSMId, String Ip, String Mask, String GateWay,String mtu,String eth) throws CryptoException {
        try{
            JSONObject obj = new JSONObject();
            String command = "CCSP_ConfigVSMNetwork";
            JSONObject dataObj = new JSONObject();
            dataObj.put("Command", command);
            dataObj.put("SerialNum", SerialNum);
            JSONObject reqInfoObj = new JSONObject();
            reqInfoObj.put("VSMId",VSMId);
            reqInfoObj.put("Ip",Ip);
            reqInfoObj.put("Mask",Mask);
            reqInfoObj.put("GateWay",GateWay);
            reqInfoObj.put("mtu",mtu);
            reqInfoObj.put("eth",eth);
            dataObj.put("ReqInfo", reqInfoObj);
            obj.put("Data", dataObj);
            //签名过程
            byte[] priKey = CryptUtils.hexStringToBytes(SIGNPRVKEY);
            byte[] pubKey = CryptUtils.hexStringToBytes(SIGNPUBKEY);
            byte[] sign = SM2Util.Sign2SM2(priKey, dataObj.toString().getBytes());
            //Authpk为公钥摘要信息
            String Authpk = Base64.encode(Sm3Util.hash(pubKey));
            String SignAlgorithm = "SM2WithSM3";
            String Signature = Base64.encode(sign);
            //对签名进行封装下
            JSONObject signObj = new JSONObject();
            signObj.put("Authpk", Authpk);
            signObj.put("SignAlgorithm", SignAlgorithm);
            signObj.put("Signature", Signature);
            obj.put("SignV", signObj);
            //发送数据
            byte[] response = sendAndReadMsg(socket, obj.toString().getBytes());
            return new String(response);
        }catch (Exception e){
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * Passes the package version, URL, algorithm name and digest through as strings in ReqInfo.
     * Nothing here downloads or checks the package.
     */
    public String CCSP_UpgradeHSM(Socket socket, String SerialNum, String PackVersion, String PackUrl,String Algo,String Digest) throws CryptoException {
        try{
            JSONObject obj = new JSONObject();
            String command = "CCSP_UpgradeHSM";
            JSONObject dataObj = new JSONObject();
            dataObj.put("Command", command);
            dataObj.put("SerialNum", SerialNum);
            JSONObject reqInfoObj = new JSONObject();
            reqInfoObj.put("PackVersion",PackVersion);
            reqInfoObj.put("PackUrl",PackUrl);
            reqInfoObj.put("Algo",Algo);
            reqInfoObj.put("Digest",Digest);
            dataObj.put("ReqInfo", reqInfoObj);
            obj.put("Data", dataObj);
            //签名过程
            byte[] priKey = CryptUtils.hexStringToBytes(SIGNPRVKEY);
            byte[] pubKey = CryptUtils.hexStringToBytes(SIGNPUBKEY);
            byte[] sign = SM2Util.Sign2SM2(priKey, dataObj.toString().getBytes());
            //Authpk为公钥摘要信息
            String Authpk = Base64.encode(Sm3Util.hash(pubKey));
            String SignAlgorithm = "SM2WithSM3";
            String Signature = Base64.encode(sign);
            //对签名进行封装下
            JSONObject signObj = new JSONObject();
            signObj.put("Authpk", Authpk);
            signObj.put("SignAlgorithm", SignAlgorithm);
            signObj.put("Signature", Signature);
            obj.put("SignV", signObj);
            //发送数据
            byte[] response = sendAndReadMsg(socket, obj.toString().getBytes());
            return new String(response);
        }catch (Exception e){
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * SyncPeriod is stored as a JSON number rather than a string, unlike most ReqInfo values in
     * this class. For example, 3600 serializes as 3600, not "3600".
     */
    public String CCSP_ConfigHSMNtp(Socket socket, String SerialNum, String Addr, long SyncPeriod) throws CryptoException {
        try{
            JSONObject obj = new JSONObject();
            String command = "CCSP_ConfigHSMNtp";
            JSONObject dataObj = new JSONObject();
            dataObj.put("Command", command);
            dataObj.put("SerialNum", SerialNum);
            JSONObject reqInfoObj = new JSONObject();
            reqInfoObj.put("Addr",Addr);
            reqInfoObj.put("SyncPeriod",SyncPeriod);
            dataObj.put("ReqInfo", reqInfoObj);
            obj.put("Data", dataObj);
            //签名过程
            byte[] priKey = CryptUtils.hexStringToBytes(SIGNPRVKEY);
            byte[] pubKey = CryptUtils.hexStringToBytes(SIGNPUBKEY);
            byte[] sign = SM2Util.Sign2SM2(priKey, dataObj.toString().getBytes());
            //Authpk为公钥摘要信息
            String Authpk = Base64.encode(Sm3Util.hash(pubKey));
            String SignAlgorithm = "SM2WithSM3";
            String Signature = Base64.encode(sign);
            //对签名进行封装下
            JSONObject signObj = new JSONObject();
            signObj.put("Authpk", Authpk);
            signObj.put("SignAlgorithm", SignAlgorithm);
            signObj.put("Signature", Signature);
            obj.put("SignV", signObj);
            //发送数据
            byte[] response = sendAndReadMsg(socket, obj.toString().getBytes());
            return new String(response);
        }catch (Exception e){
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * VSMId sits in Data, while ControlType and ServiceName go in ReqInfo. ControlType is an int
     * here, so it is sent as a JSON number.
     */
    public String CCSP_ServerControl(Socket socket, String SerialNum, String VSMId, int ControlType,String ServiceName) throws CryptoException {
        try{
            JSONObject obj = new JSONObject();
            String command = "CCSP_ServerControl";
            JSONObject dataObj = new JSONObject();
            dataObj.put("Command", command);
            dataObj.put("SerialNum", SerialNum);
            dataObj.put("VSMId",VSMId);
            JSONObject reqInfoObj = new JSONObject();
            reqInfoObj.put("ControlType",ControlType);
            reqInfoObj.put("ServiceName",ServiceName);
            dataObj.put("ReqInfo", reqInfoObj);
            obj.put("Data", dataObj);
            //签名过程
            byte[] priKey = CryptUtils.hexStringToBytes(SIGNPRVKEY);
            byte[] pubKey = CryptUtils.hexStringToBytes(SIGNPUBKEY);
            byte[] sign = SM2Util.Sign2SM2(priKey, dataObj.toString().getBytes());
            //Authpk为公钥摘要信息
            String Authpk = Base64.encode(Sm3Util.hash(pubKey));
            String SignAlgorithm = "SM2WithSM3";
            String Signature = Base64.encode(sign);
            //对签名进行封装下
            JSONObject signObj = new JSONObject();
            signObj.put("Authpk", Authpk);
            signObj.put("SignAlgorithm", SignAlgorithm);
            signObj.put("Signature", Signature);
            obj.put("SignV", signObj);
            //发送数据
            byte[] response = sendAndReadMsg(socket, obj.toString().getBytes());
            return new String(response);
        }catch (Exception e){
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * Carries twelve creation settings in ReqInfo, all as strings. The second address set uses the
     * keys Ip2, Mask2 and Gateway2, and this command spells Gateway with a lowercase w.
     */
    public String CCSP_NewVSM(Socket socket, String SerialNum, String VSMName, String VSMType, String MemParam, String DiskSpace,String Ip,String Mask,String Gateway,String Ip2,String Mask2,String Gateway2,String SrvPort,String MgmtPort) throws CryptoException {
        try{
            JSONObject obj = new JSONObject();
            String command = "CCSP_NewVSM";
            JSONObject dataObj = new JSONObject();
            dataObj.put("Command", command);
            dataObj.put("SerialNum", SerialNum);
            JSONObject reqInfoObj = new JSONObject();
            reqInfoObj.put("VSMName",VSMName);
            reqInfoObj.put("VSMType",VSMType);
            reqInfoObj.put("MemParam",MemParam);
            reqInfoObj.put("DiskSpace",DiskSpace);
            reqInfoObj.put("Ip",Ip);
            reqInfoObj.put("Mask",Mask);
            reqInfoObj.put("Gateway",Gateway);
            reqInfoObj.put("Ip2",Ip2);
            reqInfoObj.put("Mask2",Mask2);
            reqInfoObj.put("Gateway2",Gateway2);
            reqInfoObj.put("SrvPort",SrvPort);
            reqInfoObj.put("MgmtPort",MgmtPort);
            dataObj.put("ReqInfo", reqInfoObj);
            obj.put("Data", dataObj);
            //签名过程
            byte[] priKey = CryptUtils.hexStringToBytes(SIGNPRVKEY);
            byte[] pubKey = CryptUtils.hexStringToBytes(SIGNPUBKEY);
            byte[] sign = SM2Util.Sign2SM2(priKey, dataObj.toString().getBytes());
            //Authpk为公钥摘要信息
            String Authpk = Base64.encode(Sm3Util.hash(pubKey));
            String SignAlgorithm = "SM2WithSM3";
            String Signature = Base64.encode(sign);
            //对签名进行封装下
            JSONObject signObj = new JSONObject();
            signObj.put("Authpk", Authpk);
            signObj.put("SignAlgorithm", SignAlgorithm);
            signObj.put("Signature", Signature);
            obj.put("SignV", signObj);
            //发送数据
            byte[] response = sendAndReadMsg(socket, obj.toString().getBytes());
            return new String(response);
        }catch (Exception e){
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * Unlike CCSP_ServerControl, both VSMId and ControlType go in ReqInfo, and ControlType is a
     * string.
     */
    public String CCSP_VSMControl(Socket socket, String SerialNum, String VSMId, String ControlType) throws CryptoException {
        try{
            JSONObject obj = new JSONObject();
            String command = "CCSP_VSMControl";
            JSONObject dataObj = new JSONObject();
            dataObj.put("Command", command);
            dataObj.put("SerialNum", SerialNum);
            JSONObject reqInfoObj = new JSONObject();
            reqInfoObj.put("VSMId", VSMId);
            reqInfoObj.put("ControlType", ControlType);
            dataObj.put("ReqInfo", reqInfoObj);
            obj.put("Data", dataObj);
            //签名过程
            byte[] priKey = CryptUtils.hexStringToBytes(SIGNPRVKEY);
            byte[] pubKey = CryptUtils.hexStringToBytes(SIGNPUBKEY);
            byte[] sign = SM2Util.Sign2SM2(priKey, dataObj.toString().getBytes());
            //Authpk为公钥摘要信息
            String Authpk = Base64.encode(Sm3Util.hash(pubKey));
            String SignAlgorithm = "SM2WithSM3";
            String Signature = Base64.encode(sign);
            //对签名进行封装下
            JSONObject signObj = new JSONObject();
            signObj.put("Authpk", Authpk);
            signObj.put("SignAlgorithm", SignAlgorithm);
            signObj.put("Signature", Signature);
            obj.put("SignV", signObj);
            //发送数据
            byte[] response = sendAndReadMsg(socket, obj.toString().getBytes());
            return new String(response);
        }catch (Exception e){
            throw new CryptoException(e.getMessage());
        }
    }

    //生成LMK
    public String CCSP_GenLMK(Socket socket, String SerialNum, String VSMId,String CipherLMK1,String CipherLMK2,String CipherLMK3) throws CryptoException {
        // Sends three LMK component strings in ReqInfo, with VSMId in Data. The values are passed
        // through untouched, so any encryption of them must happen before this call.
        try{
            JSONObject obj = new JSONObject();
            String command = "CCSP_GenLMK";
            JSONObject dataObj = new JSONObject();
            dataObj.put("Command", command);
            dataObj.put("SerialNum", SerialNum);
            dataObj.put("VSMId", VSMId);
            JSONObject reqInfoObj = new JSONObject();
            reqInfoObj.put("CipherLMK1", CipherLMK1);
            reqInfoObj.put("CipherLMK2", CipherLMK2);
            reqInfoObj.put("CipherLMK3", CipherLMK3);
            dataObj.put("ReqInfo", reqInfoObj);
            obj.put("Data", dataObj);
            //签名过程
            byte[] priKey = CryptUtils.hexStringToBytes(SIGNPRVKEY);
            byte[] pubKey = CryptUtils.hexStringToBytes(SIGNPUBKEY);
            byte[] sign = SM2Util.Sign2SM2(priKey, dataObj.toString().getBytes());
            //Authpk为公钥摘要信息
            String Authpk = Base64.encode(Sm3Util.hash(pubKey));
            String SignAlgorithm = "SM2WithSM3";
            String Signature = Base64.encode(sign);
            //对签名进行封装下
            JSONObject signObj = new JSONObject();
            signObj.put("Authpk", Authpk);
            signObj.put("SignAlgorithm", SignAlgorithm);
            signObj.put("Signature", Signature);
            obj.put("SignV", signObj);
            //发送数据
            byte[] response = sendAndReadMsg(socket, obj.toString().getBytes());
            return new String(response);
        }catch (Exception e){
            throw new CryptoException(e.getMessage());
        }
    }

    //获取密钥
    public String CCSP_GetKey(Socket socket, String SerialNum, String VSMId,String KeyType,String Modulus,String Exponent) throws CryptoException {
        // Sends the key type plus a modulus and exponent as strings in ReqInfo. The reply text is
        // returned unparsed for the caller to extract what it needs.
        try{
            JSONObject obj = new JSONObject();
            String command = "CCSP_GetKey";
            JSONObject dataObj = new JSONObject();
            dataObj.put("Command", command);
            dataObj.put("SerialNum", SerialNum);
            dataObj.put("VSMId", VSMId);
            JSONObject reqInfoObj = new JSONObject();
            reqInfoObj.put("KeyType", KeyType);
            reqInfoObj.put("Modulus", Modulus);
            reqInfoObj.put("Exponent", Exponent);
            dataObj.put("ReqInfo", reqInfoObj);
            obj.put("Data", dataObj);
            //签名过程
            byte[] priKey = CryptUtils.hexStringToBytes(SIGNPRVKEY);
            byte[] pubKey = CryptUtils.hexStringToBytes(SIGNPUBKEY);
            byte[] sign = SM2Util.Sign2SM2(priKey, dataObj.toString().getBytes());
            //Authpk为公钥摘要信息
            String Authpk = Base64.encode(Sm3Util.hash(pubKey));
            String SignAlgorithm = "SM2WithSM3";
            String Signature = Base64.encode(sign);
            //对签名进行封装下
            JSONObject signObj = new JSONObject();
            signObj.put("Authpk", Authpk);
            signObj.put("SignAlgorithm", SignAlgorithm);
            signObj.put("Signature", Signature);
            obj.put("SignV", signObj);
            //发送数据
            byte[] response = sendAndReadMsg(socket, obj.toString().getBytes());
            return new String(response);
        }catch (Exception e){
            throw new CryptoException(e.getMessage());
        }
    }

    //VSM状态
    public String CCSP_GetVSMStatus(Socket socket, String SerialNum, String VsmId) throws CryptoException {
        // The identifier key here is VsmId inside ReqInfo, which differs from the VSMId placed in
        // Data by CCSP_QueryVSMStatus.
        try{
            JSONObject obj = new JSONObject();
            String command = "CCSP_GetVSMStatus";
            JSONObject dataObj = new JSONObject();
            dataObj.put("Command", command);
            dataObj.put("SerialNum", SerialNum);
            JSONObject reqInfoObj = new JSONObject();
            reqInfoObj.put("VsmId", VsmId);
            dataObj.put("ReqInfo", reqInfoObj);
            obj.put("Data", dataObj);
            //签名过程
            byte[] priKey = CryptUtils.hexStringToBytes(SIGNPRVKEY);
            byte[] pubKey = CryptUtils.hexStringToBytes(SIGNPUBKEY);
            byte[] sign = SM2Util.Sign2SM2(priKey, dataObj.toString().getBytes());
            //Authpk为公钥摘要信息
            String Authpk = Base64.encode(Sm3Util.hash(pubKey));
            String SignAlgorithm = "SM2WithSM3";
            String Signature = Base64.encode(sign);
            //对签名进行封装下
            JSONObject signObj = new JSONObject();
            signObj.put("Authpk", Authpk);
            signObj.put("SignAlgorithm", SignAlgorithm);
            signObj.put("Signature", Signature);
            obj.put("SignV", signObj);
            //发送数据
            byte[] response = sendAndReadMsg(socket, obj.toString().getBytes());
            return new String(response);
        }catch (Exception e){
            throw new CryptoException(e.getMessage());
        }
    }

    //组合KEK
    public String CCSP_ComposeKEK(Socket socket, String SerialNum, String VSMId,String CipherKEK) throws CryptoException {
        // A single CipherKEK string goes in ReqInfo, with VSMId in Data.
        try{
            JSONObject obj = new JSONObject();
            String command = "CCSP_ComposeKEK";
            JSONObject dataObj = new JSONObject();
            dataObj.put("Command", command);
            dataObj.put("SerialNum", SerialNum);
            dataObj.put("VSMId", VSMId);
            JSONObject reqInfoObj = new JSONObject();
            reqInfoObj.put("CipherKEK", CipherKEK);
            dataObj.put("ReqInfo", reqInfoObj);
            obj.put("Data", dataObj);
            //签名过程
            byte[] priKey = CryptUtils.hexStringToBytes(SIGNPRVKEY);
            byte[] pubKey = CryptUtils.hexStringToBytes(SIGNPUBKEY);
            byte[] sign = SM2Util.Sign2SM2(priKey, dataObj.toString().getBytes());
            //Authpk为公钥摘要信息
            String Authpk = Base64.encode(Sm3Util.hash(pubKey));
            String SignAlgorithm = "SM2WithSM3";
            String Signature = Base64.encode(sign);
            //对签名进行封装下
            JSONObject signObj = new JSONObject();
            signObj.put("Authpk", Authpk);
            signObj.put("SignAlgorithm", SignAlgorithm);
            signObj.put("Signature", Signature);
            obj.put("SignV", signObj);
            //发送数据
            byte[] response = sendAndReadMsg(socket, obj.toString().getBytes());
            return new String(response);
        }catch (Exception e){
            throw new CryptoException(e.getMessage());
        }
    }

    //获取HSMSN公钥签名摘要信息
    public String CCSP_GetHSMPkFingerprint(Socket socket, String SerialNum) throws CryptoException {
        // Data has the same shape as in CCSP_GetHSMInfo, only Command and SerialNum. Here, though,
        // the reply is returned as raw text and nothing is cached.
        try{
            JSONObject obj = new JSONObject();
            String command = "CCSP_GetHSMPkFingerprint";
            JSONObject dataObj = new JSONObject();
            dataObj.put("Command", command);
            dataObj.put("SerialNum", SerialNum);
            obj.put("Data", dataObj);
            //签名过程
            byte[] priKey = CryptUtils.hexStringToBytes(SIGNPRVKEY);
            byte[] pubKey = CryptUtils.hexStringToBytes(SIGNPUBKEY);
            byte[] sign = SM2Util.Sign2SM2(priKey, dataObj.toString().getBytes());
            //Authpk为公钥摘要信息
            String Authpk = Base64.encode(Sm3Util.hash(pubKey));
            String SignAlgorithm = "SM2WithSM3";
            String Signature = Base64.encode(sign);
            //对签名进行封装下
            JSONObject signObj = new JSONObject();
            signObj.put("Authpk", Authpk);
            signObj.put("SignAlgorithm", SignAlgorithm);
            signObj.put("Signature", Signature);
            obj.put("SignV", signObj);
            //发送数据
            byte[] response = sendAndReadMsg(socket, obj.toString().getBytes());
            return new String(response);
        }catch (Exception e){
            throw new CryptoException(e.getMessage());
        }
    }

    //生成SM2密钥对并配置公钥
    public String CCSP_ConfigHSMPk(Socket socket, String SerialNum) throws CryptoException{
        // Each call creates a new key pair and overwrites both static key strings before anything
        // is sent. Even if the exchange then fails, later signed requests use the new pair.
        try{
            JSONObject obj = new JSONObject();
            //keyPairGenerator
            AsymmetricCipherKeyPair keyPair = SM2Util.generateKeyPairParameter();
            ECPrivateKeyParameters pri = (ECPrivateKeyParameters)keyPair.getPrivate();
            ECPublicKeyParameters pub = (ECPublicKeyParameters)keyPair.getPublic();
            byte[] prik = pri.getD().toByteArray();
            // Uncompressed encoding: one prefix byte followed by the X and Y coordinates.
            byte[] pubk = pub.getQ().getEncoded(false);
            // Dropping the prefix leaves X||Y, so for a 256-bit curve 65 bytes become 64. This
            // trimmed form is both stored in SIGNPUBKEY and sent.
            pubk = Arrays.copyOfRange(pubk,1,pubk.length);
            SIGNPUBKEY = CryptUtils.byte2hex(pubk);
            SIGNPRVKEY = CryptUtils.byte2hex(prik);
            JSONObject pksObj = new JSONObject();
            List<String> pkList = new ArrayList<>();
            pkList.add(Base64.encode(pubk));
            // org.json turns the List into a JSON array, so ReqInfo becomes {"Pks":[base64 key]}
            // with one element.
            pksObj.put("Pks",pkList);
            String command = "CCSP_ConfigHSMPk";
            JSONObject dataObj = new JSONObject();
            dataObj.put("Command", command);
            dataObj.put("SerialNum", SerialNum);
            dataObj.put("ReqInfo",pksObj);
            obj.put("Data", dataObj);
            //对签名信息的封装
            String Authpk = "";
            String SignAlgorithm = "";
            String Signature = "";
            JSONObject signObj = new JSONObject();
            signObj.put("Authpk",Authpk);
            signObj.put("SignAlgorithm",SignAlgorithm);
            signObj.put("Signature",Signature);
            obj.put("SignV",signObj);
            byte[] response = sendAndReadMsg(socket,obj.toString().getBytes());
            return new String(response);
        }catch (JSONException e){
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * Writes one framed request and reads one framed reply on the same socket. Pairing them relies
     * on no other traffic passing over that socket in between.
     */
    protected byte[] sendAndReadMsg(Socket socket, byte[] data) throws CryptoException {
        sendMsg(socket, data);
        return readMsg(socket);
    }

    protected void sendMsg(Socket socket, byte[] data) throws CryptoException {
        try{
            // The frame is four length bytes plus the payload. For example, a 250-byte JSON body
            // yields a 254-byte array with 250 in the header.
            byte[] apdu = new byte[4 + data.length];
            // htonl writes data.length into the first four bytes, and readMsg decodes the matching
            // header with ntohl.
            CryptUtils.htonl(apdu, 0, data.length);
            System.arraycopy(data, 0, apdu, 4, data.length);
            OutputStream os = socket.getOutputStream();
            // The whole frame goes out in a single write followed by a flush, so the header and
            // body leave this stream together.
            os.write(apdu);
            os.flush();
        }
        catch(IOException e){
            throw new CryptoException(e.getMessage());
        }
    }

    protected byte[] readMsg(Socket socket) throws CryptoException{
        try{
            // Checked here because getInputStream below would otherwise throw a
            // NullPointerException, which the IOException catch does not convert.
            if(socket == null){
                throw new CryptoException("socket is null");
            }
            byte[] fix_header = new byte[4];
            int pos = 0;
            InputStream is = socket.getInputStream();
            // read may return fewer bytes than requested, so the loop keeps reading until all four
            // header bytes are in. End of stream (-1) before that point raises an IOException.
            while(pos < fix_header.length){
                int ret = is.read(fix_header, pos, fix_header.length - pos);
                if(ret == 0){
                    throw new IOException("no more data");
                }
                else if(ret < 0){
                    throw new IOException("connection interupt");
                }
                pos += ret;
            }

            // The int cast keeps the low 32 bits of the decoded value. A header that gives zero or
            // a negative int is rejected before any body is read.
            int len = (int)CryptUtils.ntohl(fix_header, 0);
            if(len <= 0){
                throw new CryptoException(CryptoException.ERR_LENGTH_ERROR);
            }
            // The body is read in pieces of at most 8192 bytes, and the buffer starts at min(len,
            // 8192). A large advertised length therefore does not allocate its full size up front.
            byte[] chunk = new byte[8192];
            ByteArrayOutputStream apdu = new ByteArrayOutputStream(Math.min(len, chunk.length));
            pos = 0;
            while(pos < len){
                // Each read asks for no more than the remaining body, so bytes of a following
                // message are never consumed. For example, when every read fills its request, len
                // 20000 is read as 8192, 8192 and 3616.
                int ret = is.read(chunk, 0, Math.min(chunk.length, len - pos));
                // A stream that ends before len bytes arrive aborts the read instead of returning
                // a short message.
                if(ret <= 0){
                    throw new IOException("no more real data");
                }
                apdu.write(chunk, 0, ret);
                pos += ret;
            }
            return apdu.toByteArray();
        }
        catch(IOException e){
            throw new CryptoException(e.getMessage());
        }
    }
}
