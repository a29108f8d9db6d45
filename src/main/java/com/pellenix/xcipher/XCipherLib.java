/*
 * Declares the Java side of a JNI binding. Apart from isLibLoad, getInstance, loadFromLibraryPath
 * and connect, every method is native and is resolved from the libraries this class loads. Class
 * initialization first asks XCipherEngine whether to load anything. If so, it loads xcipher4j and
 * runs InitXCipher, and it ends the process if either throws an Exception or UnsatisfiedLinkError.
 * getInstance hands out the single instance only after that has succeeded, and returns null
 * otherwise. Handles travel between calls as plain numbers: device handles feed session opening,
 * session handles feed the SDF_ operations, and key handles returned through long[] phKeyHandle
 * arrays match the long phKeyHandle taken by the encrypt, decrypt, MAC and destroy calls.
 */
package com.pellenix.xcipher;

import net.pellenix.javakgc.base.sm9.engine.XCipherEngine;
import net.pellenix.javakgc.base.utils.exception.CryptoException;

/**
 * Implements XCipherConstants, so any constants declared there can be used here without
 * qualification. The constructor is private and only the instance field calls it, so the class has
 * exactly one instance. That instance is created during class initialization whether or not the
 * native library ends up loaded.
 */
public class XCipherLib implements XCipherConstants {
	
  /**
   * Reads the static flag through an instance method. getInstance hands out an instance only once
   * the flag is true, and no code here clears it, so a caller that reaches this method through
   * getInstance sees true.
   */
  public boolean isLibLoad() {
    return libLoaded;
  }
	
  /**
   * Created eagerly as the first static step, before the flag initializer and the static block
   * run. The object exists even when loading is skipped or fails, but getInstance keeps it hidden
   * in that case.
   */
  private static final XCipherLib instance = new XCipherLib();
  /**
   * Static initializers run in source order, so this false is assigned before the static block
   * below sets the flag to true. Moving the block above this declaration would let this
   * initializer overwrite the true, and getInstance would then return null after a successful
   * load.
   */
  private static boolean libLoaded = false;
  /**
   * Public, static and not final, so any code can replace this path at run time.
   */
  public static String libTemPath = "/tmp/xengine/libs";

  /**
   * Does no native work, so the instance field can construct the object before the library is
   * loaded or InitXCipher has run.
   */
  private XCipherLib() {

  }

  /**
   * Loads nine libraries by absolute file name with System.load, which accepts only an absolute
   * path. It neither sets libLoaded nor calls InitXCipher, so a caller using it still relies on
   * the static block for both. An UnsatisfiedLinkError from any load leaves the earlier libraries
   * loaded and skips the rest.
   */
  public static void loadFromLibraryPath() 
  {
 	 // The whole property value is treated as one directory with a backslash appended. This yields
 	 // correct paths only when java.library.path names a single Windows directory; for example, a
 	 // value of C:\app\lib gives C:\app\lib\msvcm90.dll.
 	 String s = System.getProperty("java.library.path") + "\\";
 	 // The three runtime libraries come first, then libgmp, libeay32 and ssleay32, then eyibc and
 	 // xcipher. Each of these is therefore already in the process when the ones after it are
 	 // loaded.
 	 System.load(s + "msvcm90.dll");
 	 System.load(s + "msvcp90.dll");
 	 System.load(s + "msvcr90.dll");
 	 System.load(s + "libgmp.dll");
 	 System.load(s + "libeay32.dll");
 	 System.load(s + "ssleay32.dll");
 	 System.load(s + "eyibc.dll");
 	 System.load(s + "xcipher.dll");
 	 // xcipher4j is loaded last; it is the same name the static block passes to
 	 // System.loadLibrary.
 	 System.load(s + "xcipher4j.dll");
  }

  /**
   * Static, so the static block can call it without an instance. It runs once per class
   * initialization, right after xcipher4j is loaded and after libLoaded has already been set to
   * true.
   */
  public static native void InitXCipher();	
  static {
	// When XCipherEngine reports false, nothing is loaded, libLoaded stays false and getInstance
	// returns null. Calling a native method here in that state throws UnsatisfiedLinkError unless
	// the libraries were loaded another way, such as through loadFromLibraryPath.
	if (XCipherEngine.getInstance().getXCipherLib()) {
	 try {
       // Resolves the bare name through the platform's naming, such as xcipher4j.dll on Windows or
       // libxcipher4j.so on Linux, and searches java.library.path. This differs from the absolute
       // paths built in loadFromLibraryPath.
       System.loadLibrary("xcipher4j");
       // Set before InitXCipher runs. When InitXCipher throws, or a native cannot be bound, the
       // handler below ends the process, so the flag is not left true for later callers.
       libLoaded = true;
       InitXCipher();
      } catch (Exception | UnsatisfiedLinkError e) {
        e.printStackTrace();
        // getMessage may return null, in which case the printed line ends with the text null.
        System.out.println("Could not load xcipher library!" + e.getMessage() );
        // Ends the JVM with status -1 while the class is still initializing. No caller therefore
        // ever sees a half-initialized class or an ExceptionInInitializerError for the two caught
        // failure kinds.
        System.exit(-1);
      }
	}
  }
  /**
   * 单例模式,返回类的唯一实例变量；库未加载时返回null。
   */
  public static XCipherLib getInstance() {
    // Returns null rather than throwing when the library is absent, so callers have to check the
    // result before calling a native method on it.
    if(libLoaded) return instance;
    else return null;
  }	
  
  /**
   * Opens a device, then a session on it, and returns only the session handle. The device handle
   * stays local, so a caller holding just the return value has no device handle to pass to
   * SDFCloseDevice. key is used only as the session password for keyIndex. A CryptoException from
   * either call reaches the caller; when the session cannot be opened, the device is closed first.
   */
  public long connect(String ip, int port, int keyIndex, String key) 
    throws CryptoException
 {
  // 端口同时作为设备打开参数传入
  long m_DeviceHandle = SDFOpenDeviceEx(ip, port, "", port);
  // Only the session step is guarded: if SDFOpenDeviceEx throws, no device handle exists yet and
  // nothing needs closing.
  try {
   return SDFOpenSessionEx(m_DeviceHandle, keyIndex, key);
  } catch (CryptoException e) {
   // SDFCloseDevice declares no checked exception, so this cleanup needs no nested try, and the
   // original CryptoException is the one that gets rethrown.
   SDFCloseDevice(ip, m_DeviceHandle);
   throw e;
  }
 }

  /**
   * SDF_OpenSession 打开设备以后,使用设备访问控制密钥在设备内部创建应用session返回session handle.
   * @param deviceHandlers 设备句柄
   * @param keyIdx 设备访问控制密钥索引号
   * @param appID 应用标识
   * @param password 访问控制密钥
   * @return 打开应用session的句柄
   * @exception CryptoException 如果访问控制密钥错误返回错误信息
   * 
   */
  public native long SDFOpenSessionAppID(long deviceHandlers, int keyIdx, String appID, String password) throws CryptoException;
  
 /**
  * 内部加密数据
  * @param sessionHandle  SDFOpenSession得到的session句柄
  * @param keyIndex The index number of encryption key
  * @param appID 应用标识
  * @param algId The algorithm type
  * @param keyType The key type
  * @param input The input data
  * @param inputLen The length of input data
  * @return The encrypted data
  * @exception CryptoException 如果命令出错返回错误信息  
  */
public native byte[] SDFInternalEncryptEx(long sessionHandle, int keyIndex, 
		                                  String appID, int algId, int keyType, byte[] input, int inputLen) throws CryptoException;

/**
 * Takes the same parameters, in the same order, as SDFInternalEncryptEx. It returns the result as
 * a byte array instead of filling a buffer the caller supplies.
 */
public native byte[] SDFInternalDecryptEx(long sessionHandle, int keyIndex,  String appID,
										  int algId, int keyType, byte[] input, int inputLen) throws CryptoException;
									  
/**
 * Returns nothing, so the signature can come back only through the caller-allocated sign array.
 * signLen is an int array so native code can write a length into it, which a plain int parameter
 * could not carry back.
 */
public native void SDFInternalSignEx(long sessionHandle, int keyIndex, int hashAlg, 
		                             byte[] pubKey, int pubKeyLen, byte[] sign, int[] signLen) throws CryptoException;

/**
 * Uses the same output scheme as SDFInternalSignEx, sig plus the int array sigLen. It takes an
 * application id and an algorithm instead of a hash algorithm and a public key.
 */
public native  void SDFInternalSignEx2(long sessionHandle, int keyIndex, String appId, int alg,
									   byte[] data, int dataLen, byte[] sig, int[] sigLen) throws CryptoException;
/**
 * Takes deviceHandle where the internal encrypt and sign calls above take sessionHandle. It
 * returns nothing, so apart from writes into its array arguments, a thrown CryptoException is its
 * only way to report an outcome.
 */
public native void SDFInternalVerifyEx(long deviceHandle, int keyIndex, String appid, int hashAlg,
									   byte[] data, int dataLen, byte[] pubKey, int pubkeyLen) throws CryptoException;

/**
 * 计算MAC
 * @exception CryptoException 操作错误返回相应的错误码
 */    
public native void SDFCalculateMACEx(long deviceHandle, int keyIndex, int hashAlg, int keyBits, byte[] extra, int extraLen, 
		                             byte[] data, int dataLen, byte[] mac, int[] macLen) throws CryptoException;
								
/**
 * Both returns a byte array and takes an out buffer with a plain int outLen. Since outLen cannot
 * carry a value back, the length of the result has to be read from the returned array.
 */
public native byte[] SDFEncryptSYMEx(long deviceHandle, int keyIndex, int kdfType, int hashAlg, byte[] data, 
		                             int dataLen, byte[] out, int outLen) throws CryptoException;



/**
 * 使用KDF派生密钥加密数据
 * @param sessionHandle 
 * @param keyIndex The index number of encryption key
 * @param algId The algorithm type
 * @param mode The Block mode
 * @param pucData The input data
 * @param uiDataLength The length of input data
 * @param pucEncData The encrypted data
 * @param uiEncDataLen The length of encrypted data
 * @return The encrypted data
 */
public native byte[] SDFEncryptKDFSYM(long sessionHandle, int keyIndex, int algId, int mode, 
		                              int seq, byte[] pucData, int uiDataLength, 
		                              byte[] pucEncData, int uiEncDataLen,
		                              byte[] extra, int extraLen) throws CryptoException;
/**
 * 使用KDF派生密钥解密数据
 * @param sessionHandle 
 * @param keyIndex The index number of encryption key
 * @param algId The algorithm type
 * @param mode The Block mode
 * @param pucEncData The input data
 * @param uiEncDataLen The length of input data
 * @param pucData The decrypted data
 * @param uiDataLength The length of decrypted data
 * @return The decrypted data
 */
public native byte[] SDFDecryptKDFSYM(long sessionHandle, int keyIndex, int algId, int mode, 
		                              int seq, byte[] pucEncData, int uiEncDataLen, 
		                              byte[] pucData, int uiDataLength,byte[]  pucEncData2, int uiEncDataLen2,
		                              int flag) throws CryptoException;
/**
 * 使用密钥解密数据
 * @param sessionHandle SDFOpenSession得到的session句柄
 * @param keyIndex The index number of encryption key
 * @param algId The algorithm type
 * @param mode The encryption mode
 * @param iv The initialization vector
 * @param ivLen The length of initialization vector
 * @param data The input data
 * @param dataLen The length of input data
 * @return The decrypted data
 * @exception CryptoException 对称算法操作错误返回相应的错误码
 */
public native byte[] SDFDecryptSYMEx(long sessionHandle, int keyIndex, int algId, int mode, 
		                             byte[] iv, int ivLen, byte[] data, 
		                             int dataLen, int encDataLen) throws CryptoException;

/**
 * 封包密钥数据结构
 * @param deviceHandle 设备句柄
 * @param keyIndex 密钥标识索引
 * @param alg 密钥算法标识
 * @param hashAlg 哈希算法
 * @param keyBits 默认密钥长度
 * @param data 待封装的数据
 * @param dataLen 待封装的数据长度
 * @param out 输出数据结构
 * @exception CryptoException 对称算法操作错误返回相应的错误码
 */
    

public native byte[] SDFEncapEnvelopeEx2(long deviceHandle, int keyIndex, int alg, 
		                                 int hashAlg, int keyBits, int flagCreateKek, 
		                                 int padding, int keyType, int keySwap, byte[] data, 		                              
		                                 int dataLen, 
		                                 int outBufLen,
		                                 String keyId,
		                                 String certId,
		                                 byte[] out, 
		                                 int keyToEncLen,
		                                 byte[] keyToEnc,
		                                 byte[] rev) throws CryptoException;

/**
 * Unlike SDFEncapEnvelopeEx2, it declares no CryptoException, so callers are not made to handle
 * one. It returns an int and hands back keyHeader, keyData and iv, each paired with an int array
 * that can carry its length back.
 */
public native int SDFDecapEnvelopeEx3(long deviceHandle, int keyIndex, int padding, byte[] data, int dataLen, 
									  int inBufLen, String keyId, String certId, int flag, byte[] keyHeader, int[] keyHeaderLen, byte[] keyData, 
									  int[] keyDataLen, byte[] iv, int[] ivLen);
/**
 * 国密标准 sm4加密
 * @param deviceHandle SDFOpenSession得到的session句柄
 * @param keyIndex 密钥索引
 * @param pucInput The input data
 * @param uiInputLength The length of input data
 * @throws CryptoException 如果命令出错返回错误信息
 */
   public native byte[] SDFEncryptSE(long deviceHandle, int keyIndex, String keyId,
                                     byte[] pucInput, int uiInputLength,
                                     int alg, int flag) throws CryptoException; 
/**
 * 国密标准 sm4解密
 * @param deviceHandle SDFOpenSession得到的session句柄
 * @param keyIndex 密钥索引
 * @param pucOutput The input data
 * @param uiDataLength The length of input data
 */
  public native byte[] SDFDecryptSE(long deviceHandle, int keyIndex, String keyId,
                                    byte[] pucOutput, int uiDataLength, 
                                    int uiInputLength) throws CryptoException; 
   

 /**
  * 签名并加密
  * @throws CryptoException
  */
 public native byte[] SDFEncryptAndSignSE(long deviceHandle, int keyIndex, String key, byte[] pucData, int uiDataLength,
		                       int pucKeyIndex, int flag, int keyLen) throws CryptoException; 
 
 /**
  * 解密并验证签名
  * @throws CryptoException 
  */
 public native byte[] SDFDecryptAndVerifySignSE(long deviceHandle, int keyIndex, String key, byte[] pucEncData,
                						int uiEncDataLength, int iv, int ivLen) throws CryptoException;
 /**
  * 生成SM9用户私钥
  * @throws CryptoException 
  */
 public native void GeneratePrivateKey(String ip, String hid, 
		                                String mastName, String mastRestryName, int mastId, 
		                                int mastRestryId, int flag, int keyType,
		                                String mastPasswd, String masPasswd, String id,
		                                int startTime, int endTime, 
		                                String userName, String userInfo,
		                                int param1, int param2,
		                                byte[] publicKey, int publicKeyLen, 
		                                byte[]  privateKey, int[] privateKeyLen, 
		                                int lenId,
		                                byte[]  ct, 
		                                int[] ctLen ) throws CryptoException;
 /**
  * out comes with a plain int outLen, so the caller sizes out beforehand and no produced length is
  * returned. GMIBCSSV has a similar key and out layout but also takes a parameter-object handle.
  */
 public native void   SDFIBCSSV(byte[] key, int keyLen, 
         byte[] sign, int signLen, byte[] out, int outLen) throws CryptoException;

 /**
  * Returns the looked-up value as a String. UpdateCfg takes the same type, section and name triple
  * plus the value.
  */
 public native String SearchCfg(int type, String section, String name) throws CryptoException;

 /**
  * Returns nothing and takes only Strings and an int, so a failed update can surface to the caller
  * only as a CryptoException.
  */
 public native void UpdateCfg(int type, String section, String name, String value) throws CryptoException;
 /**
  * 生成SM9用户私钥
  * @throws CryptoException 
  */
 public native void GeneratePrivateKey(long deviceHandle, int keyIndex,  String appId, 
		                               byte[] sig, int siglen, String id, 
		                               String publicKey, String option,
		                               byte[] privateKey, int[] lenId) throws CryptoException;
 /**
  * 初始化ibc参数
  * @param deviceHandle 设备句柄
  * @param keyConfig 密钥配置文件
  * @param keyConfigLen 密钥配置文件长度
  * @param flags 初始化标识 
  * @return ibc参数对象句柄
  */
  public native long CreateIBCParamObject(long deviceHandle, byte[] keyConfig, 
		                                  int keyConfigLen, int flags) throws CryptoException;
 
  /**
   * Releases a handle obtained from CreateIBCParamObject and declares no exception. Nothing on the
   * Java side records whether a handle is still live, so after this call the same long must not be
   * passed to GMIBCSSV or GetSM9Parameter.
   */
  public native void DestroyIBCParamObject(long ibcParamObj) ;
  
  /**
   * 使用SM9参数对象进行运算
   * @param ibcParamObj 参数对象句柄
   * @throws CryptoException
   */
  public native void GMIBCSSV(long ibcParamObj, byte[] key, int keyLen, 
		                      byte[] out, int outLen, byte[] in, int inLen) throws CryptoException;
 
  /**
   * Returns the result as a byte array. Unlike GMIBCSSV, it takes no parameter-object handle, and
   * it passes the id together with an explicit idLen.
   */
  public native byte[] GMCHNIBEEncEx(byte[] key, int keyLen, 
                                   String id, int idLen,
                                   byte[] in, int inLen) throws CryptoException;
 
  /**
  * 获取SM9参数
  * @param ibcParamObj 参数对象句柄
  */
  public native void GetSM9Parameter(long ibcParamObj, int keyIbcType, 
                                    byte[] params, int[] paramsInLen) throws CryptoException;
  
  /**
   * Returns nothing, so ret, an int array that native code can write into, is the only channel for
   * a value besides a thrown CryptoException.
   */
  public native void LoadAuthKey(String keyPath, int[] ret) throws CryptoException;
  
  /**
   * Declares no checked exception and takes only an application id.
   */
  public native void UninitAppToken(String appId);
  
  /**
   * Takes the port as a String, unlike the int ports of SDFOpenDeviceEx and the XENGINE calls.
   */
  public native void InitAppToken(String ip, String port, String hmack, String token) throws CryptoException;

  /**
   * GenConfigFileMac, GenAppToken and GenAppPrivate all take the configuration as one XML string.
   * Of the three, only GenAppToken returns a value, a String.
   */
  public native void GenConfigFileMac(String configXml, String path) throws CryptoException;
  
  public native String GenAppToken(String configXml, int flags, String path, int size) throws CryptoException;
  
  public native void GenAppPrivate(String configXml, String appId, String password) throws CryptoException;

  /**
   * connect passes the device handle returned by SDFOpenDeviceEx straight into this call, together
   * with the key index and the password.
   */
  public native long SDFOpenSessionEx(long deviceHandle, int keyIndex, String password) throws CryptoException;
  /**
   * 开启密码机密码会话
   * @param deviceHandle
   * @param ipAddress 密码机IP地址
   * @return session句柄
   * @throws CryptoException
   */
  public native long SDFOpenSession(String ipAddress, long deviceHandle) throws CryptoException;
  /**
   * The fourth parameter is an int named deviceHandle, while the handle itself comes back as the
   * long result. connect fills that parameter with the port.
   */
  public native long SDFOpenDeviceEx(String ipAddress, int port, String key, int deviceHandle) throws CryptoException ;

  /**
   * 打开密码机设备
   * @param ipAddress
   * @param deviceHandle
   * @return deviceHandle
   * @throws CryptoException
   */
  public native long SDFOpenDevice(String ipAddress, String userName, int port, String password, int deviceHandle) throws CryptoException;
  
  /**
   * Opens through a path and a module name instead of an IP address and port, still returning a
   * long handle.
   */
  public native long SDF_OpenDeviceWithPath(String path, String module) throws CryptoException;
  
  /**
   * Declares no checked exception, which is why connect can call it from inside its catch block
   * without further handling. It identifies the device by IP address as well as by handle.
   */
  public native void SDFCloseDevice(String ipAddress, long deviceHandle);
  
  /**
   * Takes the same IP-plus-handle pair as SDFCloseDevice but, unlike it, declares CryptoException.
   */
  public native void SDFCloseSession(String ipAddress, long deviceHandle)  throws CryptoException;

  /**
   * SDF_GenerateRandom  产生指定长度的随机数
   * @param ipAddress
   * @param sessionHandle
   * @param uiRandomLen
   * @param pucRandom
   * @return
   * @throws CryptoException
   */
  public native int SDF_GenerateRandom(String ipAddress, long sessionHandle,  int uiRandomLen, byte[] pucRandom) throws CryptoException;
  
  /**
   * Takes the same IP, session and key index as SDF_GetPrivateKeyAccessRight, but no password.
   */
  public native int SDF_ReleasePrivateKeyAccessRight(String ipAddress, long sessionHandle, 
		                                             int uiKeyIndex) throws CryptoException;
  
  /**
   * Takes the password and its length as separate arguments, so uiPwdLength comes from the caller
   * rather than from the String.
   */
  public native int SDF_GetPrivateKeyAccessRight(String ipAddress, long sessionHandle, 
		                                         int uiKeyIndex, String pucPassword,
		                                         int uiPwdLength) throws CryptoException;
  
  /**
   * Takes a library path and a module name like SDF_OpenDeviceWithPath, but returns an int instead
   * of a handle.
   */
  public native int SDF_LoadLibrary(String libPath, String libModule) throws CryptoException;
  /**
   * 导出签名公钥
   * @param ipAddress IP地址
   * @param sessionHandle 会话句柄
   * @param keyIndex 密钥索引
   * @param out 公钥数据
   * @return
   */
  public native int SDF_ExportSignPublicKey_ECC(String ipAddress, long sessionHandle, 
		                                        int keyIndex, byte[] out) throws CryptoException;
  
  /**
   * Uses the same order as SDF_ExportSignPublicKey_ECC, with the IP address before the session
   * handle. The SDF_ calls that follow put the session handle first, so argument lists cannot be
   * moved between the two groups unchanged.
   */
  public native int SDF_ExportEncPublicKey_ECC(String ipAddress, long sessionHandle, 
		                                       int keyIndex, byte[] out) throws CryptoException;
  /**
   * 创建ECC密钥对
   * @param sessionHandle 会话句柄
   * @param ipAddress IP地址
   * @param uiAlgID 算法标识
   * @param uiKeyBits 密钥长度
   * @param pubKey 公钥数据
   * @param priKey 私钥数据
   * @return int的错误码
   */
  public native int SDF_GenerateKeyPair_ECC(long sessionHandle,  String ipAddress, 
		                                    int uiAlgID,  int uiKeyBits, byte[] pubKey, byte[] priKey) throws CryptoException;
  
  /**
   * phKeyHandle is a long array so native code can hand a key handle back. Its element type
   * matches the long phKeyHandle parameter of SDF_Encrypt, SDF_Decrypt, SDF_CalculateMAC and
   * SDF_DestroyKey.
   */
  public native int SDF_GenerateKeyWithIPK_ECC(long sessionHandle,  String ipAddress, int uiIPKIndex,
		                                 int uiKeyBits, byte[] pucKey, long[] phKeyHandle) throws CryptoException;
  
  /**
   * Hands back a key handle the same way as SDF_GenerateKeyWithIPK_ECC. It takes an algorithm id
   * and a caller-supplied public key instead of a key index.
   */
  public native int SDF_GenerateKeyWithEPK_ECC(long sessionHandle,  String ipAddress, int uiKeyBits,
		                                       int uiAlgID, byte[] pucPublicKey, byte[] pucKey,
		                                       long[] phKeyHandle) throws CryptoException;
  
  /**
   * Takes a key index and a key buffer with no length argument, and hands back a handle through
   * phKeyHandle.
   */
  public native int SDF_ImportKeyWithISK_ECC(long sessionHandle, String ipAddress, int uiISKIndex,
		                                     byte[] pucKey, 
		                                     long[] phKeyHandle) throws CryptoException;
  
  /**
   * Two handle arrays, hAgreementHandle and phKeyHandle, each of which native code can write into.
   */
  public native int SDF_GenerateKeyWithECC(long sessionHandle, String ipAddress, byte[]  pucResponseID,
		                                   int uiResponseIDLength, byte[] pucResponsePublicKey, byte[] pucResponseTmpPublicKey,
		                                   long[] hAgreementHandle, long[] phKeyHandle) throws CryptoException;
  
  /**
   * Each ID buffer travels with its own length argument, while the four public-key buffers have
   * none.
   */
  public native int SDF_GenerateAgreementDataAndKeyWithECC(long sessionHandle, String ipAddress, int uiISKIndex,
		                                                   int uiKeyBits, byte[] pucResponseID, int  uiResponseIDLength,
		                                                   byte[] pucSponsorID, int  uiSponsorIDLength,
		                                                   byte[] pucSponsorPublicKey,
		                                                   byte[] pucSponsorTmpPublicKey,
		                                                   byte[] pucResponsePublicKey,byte[] pucResponseTmpPublicKey,
		                                                   long[] phKeyHandle) throws CryptoException;
  
  /**
   * Returns an int; the output goes into pucEncDataOut, which has no length argument.
   */
  public native int SDF_ExchangeDigitEnvelopeBaseOnECC(long sessionHandle, String ipAddress, int uiIPKIndex, int uiAlgID,
		                                               byte[] pucPublicKey, byte[] pucEncDataIn, byte[] pucEncDataOut) throws CryptoException;
  
  /**
   * Takes the private key from the caller as a byte array rather than as a key index.
   */
  public native int SDF_ExternalSign_ECC(long sessionHandle, String ipAddress, int uiAlgID, 
		                                 byte[] pucDataInput, int uiDataInputLength,
		                                 byte[] pucPrivateKey, byte[] pucSignature) throws CryptoException;
  
  /**
   * Returns an int, and pucSignature sits last beside the data and public-key buffers, with no
   * length argument of its own.
   */
  public native int SDF_ExternalVerify_ECC(long sessionHandle, String ipAddress, 
		                                   int uiAlgID, byte[] pucPublicKey,
		                                   byte[] pucDataInput, 
		                                   int uiInputLength,
		                                   byte[] pucSignature) throws CryptoException;
  
  public native int SDF_ExternalEncrypt_ECC(long sessionHandle, String ipAddress, 
		                                    int uiAlgID, byte[] pucPublicKey, 
		                                    byte[] pucData, int uiDataLength, 
		                                    byte[] pucEncData) throws CryptoException;
  /**
   * Unlike SDF_ExternalEncrypt_ECC, the length comes last and follows pucData, which is the output
   * buffer here.
   */
  public native int SDF_ExternalDecrypt_ECC(long sessionHandle, String ipAddress, 
		                                    int uiAlgID, byte[] pucPrivateKey, 
		                                    byte[] pucCipherText,byte[] pucData, 
		                                    int uiDataLength) throws CryptoException;
  
  public native int SDF_InternalSign_ECC(long sessionHandle, String ipAddress, 
                                         int uiISKIndex,
                                         byte[] pucData,
                                         int uiDataLength,
                                         byte[] pucSignature) throws CryptoException;
  /**
   * Takes exactly the same parameter types and order as SDF_InternalSign_ECC.
   */
  public native int SDF_InternalVerify_ECC(long sessionHandle, String ipAddress, 
                                           int uiISKIndex, byte[] pucData,
                                           int uiDataLength,
                                           byte[] pucSignature) throws CryptoException;
  
  public native int SDF_InternalEncrypt_ECC(long sessionHandle, String ipAddress, 
                                            int uiKeyIndex, byte[] pucData,
                                            int uiDataLength,
                                            byte[] pucCipherText) throws CryptoException;
  /**
   * The data length is an int array here, whereas SDF_InternalEncrypt_ECC takes a plain int. Only
   * this call can therefore pass a length back through its length parameter.
   */
  public native int SDF_InternalDecrypt_ECC(long sessionHandle, String ipAddress, 
                                            int uiKeyIndex, byte[] pucCipherText, 
                                            byte[] pucData, int[] uiDataLength) throws CryptoException;
  /**
   * Puts the session handle first and the IP second, the reverse of SDF_ExportSignPublicKey_ECC,
   * and takes uiKeyBits before the key index.
   */
  public native int SDF_ExportSignPublicKey_RSA(long sessionHandle,  String ipAddress, 
                                                int uiKeyBits,
                                                int uiKeyIndex,
                                                byte[] pubKey) throws CryptoException;
  
  public native int SDF_ExportEncPublicKey_RSA(long sessionHandle,  String ipAddress, 
                                               int uiKeyBits,
                                               int uiKeyIndex,
                                               byte[] pubKey) throws CryptoException;
  
  /**
   * Returns an int and receives both key buffers from the caller, with no length argument for
   * either.
   */
  public native int SDF_GenerateKeyPair_RSA(long sessionHandle, String ipAddress, 
                                            int uiKeyBits,
                                            byte[] pucPublicKey,
                                            byte[] pucPrivateKey) throws CryptoException;
  /**
   * Besides the handle in phKeyHandle, puiKeyLength is an int array, so the length of what lands
   * in pucKey can be returned.
   */
  public native int SDF_GenerateKeyWithIPK_RSA(long sessionHandle, String ipAddress, 
                                               int uiKeyIndex,
                                               int uiKeyBits,
                                               byte[] pucKey,
                                               int[] puiKeyLength,
                                               long[] phKeyHandle) throws CryptoException;
  
  public native int SDF_GenerateKeyWithEPK_RSA(long sessionHandle, String ipAddress, 
                                               int uiKeyBits,
                                               byte[] pubKey,
                                               byte[] pucKey,
                                               int[] puiKeyLength,
                                               long[] phKeyHandle) throws CryptoException;
  
  /**
   * Takes the key length as a plain int, so no length is passed back; the handle still returns
   * through phKeyHandle.
   */
  public native int SDF_ImportKeyWithISK_RSA(long sessionHandle, String ipAddress, 
                                             int uiKeyIndex,
                                             byte[] pucKey,
                                             int uiKeyLength,
                                             long[] phKeyHandle) throws CryptoException;
  /**
   * The output length can come back through the int array puiDELength, while the input length is a
   * plain int.
   */
  public native int SDF_ExchangeDigitEnvelopeBaseOnRSA(long sessionHandle, String ipAddress, 
                                                       int uiKeyIndex,
                                                       byte[] pubKey,
                                                       byte[] pucDEInput,
                                                       int uiDataLength,
                                                       byte[] pucDEOutput,
                                                       int[] puiDELength) throws CryptoException;
  
  /**
   * Shares the uiDataLength, pucDataOutput and puiOutputLength layout with the three RSA
   * operations below. The external ones take a key as bytes, and the internal ones take a key
   * index.
   */
  public native int SDF_ExternalPublicKeyOperation_RSA(long sessionHandle, String ipAddress, 
                                                       byte[] pubKey,
                                                       byte[] pucDataInput,
                                                       int uiDataLength,
                                                       byte[] pucDataOutput,
                                                       int[] puiOutputLength) throws CryptoException;
  public native int SDF_ExternalPrivateKeyOperation_RSA(long sessionHandle, String ipAddress, 
                                                        byte[] pucPrivateKey,
                                                        byte[] pucDataInput,
                                                        int uiDataLength,
                                                        byte[] pucDataOutput,
                                                        int[] puiOutputLength) throws CryptoException;
  
  public native int SDF_InternalPublicKeyOperation_RSA(long sessionHandle, String ipAddress, int uiKeyIndex,
                                                       byte[] pucDataInput,
                                                       int uiDataLength,
                                                       byte[] pucDataOutput,
                                                       int[] puiOutputLength) throws CryptoException;
  public native int SDF_InternalPrivateKeyOperation_RSA(long sessionHandle, String ipAddress, int uiKeyIndex,
                                                        byte[] pucDataInput,
                                                        int uiDataLength,
                                                        byte[] pucDataOutput,
                                                        int[] puiOutputLength) throws CryptoException;
  /**
   * Hands a handle back through phKeyHandle, as the generating and importing calls above do.
   */
  public native int SDF_ImportKey(long sessionHandle, String ipAddress, 
                                  byte[] pucKeyValue,
                                  int uiDataLength,
                                  long[] phKeyHandle) throws CryptoException;
  
  /**
   * Takes the handle by value as a long, the element type of the phKeyHandle arrays. Nothing on
   * the Java side stops the same handle from being passed again after this call.
   */
  public native int SDF_DestroyKey(long sessionHandle, String ipAddress, long phKeyHandle) throws CryptoException;
  
  /**
   * puiEncDataLength is an int array so the ciphertext length can come back with pucEncData. pucIV
   * has no length argument.
   */
  public native int SDF_Encrypt( long sessionHandle, String ipAddress,
		                         long phKeyHandle,
		                         int algId,
		                         byte[] pucIV,
		                         byte[] pucData,
		                         int uiDataLength,
		                         byte[] pucEncData,
		                         int[] puiEncDataLength) throws CryptoException;
  
  /**
   * Has the same shape as SDF_Encrypt with the input and output roles swapped.
   */
  public native int SDF_Decrypt( long sessionHandle, String ipAddress,
		                         long phKeyHandle,
		                         int algId,
		                         byte[] pucIV,
		                         byte[] pucEncData,
		                         int uiEncDataLength,
		                         byte[] pucData,
		                         int[] puiDataLength) throws CryptoException;
  
  /**
   * Has the same shape as SDF_Encrypt, with the output going to pucMAC and its length to
   * puiMACLength.
   */
  public native int SDF_CalculateMAC(long sessionHandle, String ipAddress,
		                             long phKeyHandle,
		                             int algId,
	   	                             byte[] pucIV,
		                             byte[] pucData,
		                             int uiDataLength,
		                             byte[] pucMAC,
	   	                             int[] puiMACLength) throws CryptoException;
  
  /**
   * SDF_HashInit, SDF_HashUpdate and SDF_HashFinal pass no hash-context argument, only the session
   * handle and the IP. Any running digest state is therefore held natively against those values,
   * and the three calls have to use the same pair.
   */
  public native int SDF_HashInit( long sessionHandle, String ipAddress,
		                          int algId, 
		                          byte[] pucPublicKey,
		                          byte[] pucID,
		                          int uiIDLength) throws CryptoException;
  
  /**
   * Takes only data and its length, so the algorithm, public key and ID have to be supplied to
   * SDF_HashInit beforehand.
   */
  public native int SDF_HashUpdate( long sessionHandle, String ipAddress,
		                          byte[] pucData,
		                          int uiDataLength) throws CryptoException;
  
  /**
   * Unlike the lengths in SDF_HashInit and SDF_HashUpdate, puiHashLength is an array here, so a
   * length can be written back alongside pucHash.
   */
  public native int SDF_HashFinal( long sessionHandle, String ipAddress,
		                           byte[] pucHash,
		                           int[] puiHashLength) throws CryptoException;
  
  /**
   * Like the IPK and EPK calls, it hands back key bytes with their length through puiKeyLength and
   * a handle through phKeyHandle, here selected by uiKEKIndex.
   */
  public native int SDF_GenerateKeyWithKEK(  long sessionHandle, String ipAddress,
		                                     int uiKeyBits,
		                                     int algId,
		                                     int uiKEKIndex,
		                                     byte[] pucKey,
		                                     int[] puiKeyLength,
		                                     long[] phKeyHandle) throws CryptoException;

  public native int SDF_ImportKeyWithKEK(   long sessionHandle, String ipAddress,
		                                    int uiAlgID,
	   	                                    int uiKEKIndex,
	   	                                    byte[] pucKey,
	   	                                    int uiKeyLength,
	   	                                    long[] phKeyHandle
										) throws CryptoException;
  
  /**
   * msgSet is an array of byte arrays, so each element is a separate Java array that native code
   * must reach on its own. uiMsgFormat, uiMsgLen and outLen are int arrays that native code can
   * write into. SDF_Decrypt_Ex3 takes exactly the same parameter list.
   */
  public native int SDF_Encrypt_Ex3(  long sessionHandle, String ipAddress,
		                                    int hKeyHandle,
		                                    int uiAlgID,
		                                    int msgNum,
		                                    int listLen,
		                                    int[] uiMsgFormat,
		                                    int[] uiMsgLen,
		                                    byte[][] msgSet,
		                                    byte[] pucIV,
		                                    int uiIVLength,
		                                    byte[] auxKey,
		                                    int auxKeyLen,
		                                    byte[] pucDataOutput,
		                                    int[] outLen
										) throws CryptoException;
  
  /**
   * hKeyHandle is an int here and in SDF_Encrypt_Ex3 and SDF_ExchangeFpe, while the key-producing
   * calls return handles as long. Passing one of those handles here needs an explicit narrowing
   * cast.
   */
  public native int SDF_Decrypt_Ex3(  long sessionHandle, String ipAddress,
		                                    int hKeyHandle,
		                                    int uiAlgID,
		                                    int msgNum,
		                                    int listLen,
		                                    int[] uiMsgFormat,
		                                    int[] uiMsgLen,
		                                    byte[][] msgSet,
		                                    byte[] pucIV,
		                                    int uiIVLength,
		                                    byte[] auxKey,
		                                    int auxKeyLen,
		                                    byte[] pucDataOutput,
		                                    int[] outLen
										) throws CryptoException;
  
  /**
   * Same layout as SDF_Encrypt_Ex3, plus hDstKeyHandle and the further buffer and length pairs
   * pucDstIV to dstAuxKeyLen.
   */
  public native int SDF_ExchangeFpe(  long sessionHandle, String ipAddress,
		                                    int hKeyHandle,
		                                    int hDstKeyHandle,
		                                    int uiAlgID,
		                                    int msgNum,
		                                    int listLen,
		                                    int[] uiMsgFormat,
		                                    int[] uiMsgLen,
		                                    byte[][] msgSet,
		                                    byte[] pucIV,
		                                    int uiIVLength,
		                                    byte[] auxKey,
		                                    int auxKeyLen,
		                                    byte[] pucDstIV,
		                                    int uiDstIVLength,
		                                    byte[] dstAuxKey,
		                                    int dstAuxKeyLen,
		                                    byte[] pucDataOutput,
		                                    int[] outLen
										) throws CryptoException;
  
  /**
   * puiKeyLen is an int array, so the length of what lands in pucKeyData can be passed back.
   */
  public native int SDF_ExportKey_SM9(  long sessionHandle, String ipAddress,
		                                 int index,
		                                 int keyType,
		                                 byte[] pucKeyData,
		                                 int[] puiKeyLen
		                                 ) throws CryptoException;
  
  /**
   * Ends, like the other key-producing calls, with a long array phKeyHandle to receive the handle.
   */
  public native int SDF_ExternalMastKeyGenerateKey_SM9(  long sessionHandle, String ipAddress,
		                                 int uiAlgID,
		                                 int uiKeyBits,
		                                 byte[] pucIV,
		                                 byte[] pucEncMastPubKey,
		                                 byte[] pucUserID,
		                                 int uiUserIDLen,
		                                 byte[] pucEncData,
		                                 long[] phKeyHandle
		                                 ) throws CryptoException;
  
  /**
   * Passes the ID with its own length and returns a handle through phKeyHandle.
   */
  public native int SDF_ImportKeyWithID_SM9(  long sessionHandle, String ipAddress,
                                  int uiAlgID,
                                  int priKeyIndex,
                                  byte[] id,
                                  int uiUserIDLen,
                                  byte[] pucEncData,
                                  long[] phKeyHandle
                                  ) throws CryptoException;
  
  /**
   * Selects keys by two indexes, uiMastKeyIndex and uiKeyIndex, and returns a handle through
   * phKeyHandle.
   */
  public native int SDF_InternalKeyGenerateKey_SM9(  long sessionHandle, String ipAddress,
                                  int uiAlgID,
                                  int uiKeyBits,
                                  byte[] pucIV,
                                  int uiMastKeyIndex,
                                  int uiKeyIndex,
                                  byte[] pucEncData,
                                  long[] phKeyHandle
                                  ) throws CryptoException;

  /**
   * Passes the key lengths explicitly beside the String keys instead of taking them from the
   * Strings.
   */
  public native int XENGINESetSecurityEnv(String ip,
                                          int port, 
                                          int uAlg,
                                          String userId,
                                          String devId,
                                          String prvKey,
                                          int prvKeyLen,
                                          String pubKey,
                                          int pubKeyLen
                                          ) throws CryptoException;
  
  /**
   * The XENGINE_*_Encap calls name the target by IP address and port on every call instead of
   * taking a session handle. The Mgmt calls work through the session handle from
   * XENGINE_MgmtConnect instead.
   */
  public native int XENGINE_GenerateKey_Encap(String ipAddress,
		                                 int nPort,
		                                 int keyIndex,
		                                 String pId,
		                                 int nKga,
		                                 int nCtype,
		                                 int nPsize,
		                                 int nRsize,
		                                 int nShare,
		                                 int nThreshold,
		                                 String pin
			                            ) throws CryptoException;

  /**
   * Returns an int and hands the session handle back through the long array. That long is what
   * XENGINE_MgmtDisconnect and the other Mgmt calls take.
   */
  public native int XENGINE_MgmtConnect(String pServerIp,
		                                 int wPort,
		                                 long[] sessionHandle
		                                 ) throws CryptoException;

  public native int XENGINE_MgmtDisconnect(long sessionHandle) throws CryptoException;

  /**
   * The password and its length travel separately, as in the start and stop calls below.
   */
  public native int XENGINE_SetCredential_Encap(String ipAddress,
		                                 int nPort, 
		                                 int nIndex, 
		                                 int nOp, 
		                                 String pin,
		                                 int nPassLen) throws CryptoException;

  public native int XENGINE_StartService_Encap(String ipAddress,
		                                 int nPort,
		                                 int nIndex,
		                                 String pPasswd,
		                                 int nPassLen
			                            ) throws CryptoException;
  
  public native int XENGINE_StopService_Encap(String ipAddress,
		                                 int nPort,
		                                 int nIndex,
		                                 String pPasswd,
		                                 int nPassLen
		                                 ) throws CryptoException;

   
   /**
    * Takes the IP address and port among its later arguments rather than first, unlike the other
    * Encap calls.
    */
   public native int  XENGINE_SetupIBCSystem_Encap_Ex(  String pDomainName,
	                            int nSerial,
	                            int nKga,
	                            int nSchema,
	                            int nCtype,
	                            int nPsize,
	                            int nRsize,
	                            int nShare,
	                            int nThreshold,
	                            int nSetSize,
	                            String  ipAddress,
	                            int nPort,
	                            int nStartingIndex,
	                            String pPassword ) throws CryptoException;

   /**
    * Takes eMode and pProtectKey with its length as inputs. XENGINE_ReadPrvKey_Encap takes the
    * same trio, but there the protect key is bytes rather than a String.
    */
   public native  int XENGINE_SetPrvKey_Encap(  String ip,
                               int port,
                               int serviceId,
                               int nShare,
                               int eMode,
                               String pProtectKey,
                               int nProtectKeyLen,
                               int nKeyType,
                               byte[] prikey,
                               int  nKeyLen,
                               String pPasswd,
                               int nPassLen) throws CryptoException;

   public native  int XENGINE_SetParameter_Encap(  String ip,
                                  int port,
                                  int serviceId,
                                  int nParamType,
                                  byte[] paraBuff,
                                  int paraLength) throws CryptoException;

   public native  int XENGINE_SetSvrPassword_Encap(  String ip,
                                 int port,
                                 int serviceId,
                                 int nOp,
                                 String pPasswd,
                                 int nPassLen) throws CryptoException;

   public native  int XENGINE_DelKeySet_Encap(  String ip,
                               int port,
                               int serviceId) throws CryptoException;

   /**
    * pnShare, pnType and pnDataLen are int arrays, so the share, the type and the data length can
    * all be passed back alongside pData.
    */
   public native  int XENGINE_ReadPrvKey_Encap(  String ip,
                                int port,
                                int serviceId,
                                int[] pnShare,
                                int[] pnType,
                                String pPasswd,
                                int nPassLen,
                                int eMode,
                                byte[] pProtectKey,
                                int nProtectKeyLen,
                                byte[] pData,
                                int[]  pnDataLen) throws CryptoException;
   
   /**
    * Static, unlike the other Mgmt calls, so it can be called without the instance from
    * getInstance. It still needs the library to be loaded, or the call throws
    * UnsatisfiedLinkError.
    */
   public static native  int XENGINE_MgmtReadPrvKey(long sessionHandle,
	                              int serviceId,
	                              int[] pnShare,
	                              int[] pnType,
	                              String pPasswd,
	                              int nPassLen,
	                              int eMode,
	                              byte[] pProtectKey,
	                              int nProtectKeyLen,
	                              byte[] pData,
	                              int[] pnDataLen) throws CryptoException;

  /**
   * Declares no CryptoException; results can come back through keyNames and the int array
   * nameLength.
   */
  public native  int XENGINE_MgmtQueryStatus(long sessionHandle,
	                               int serviceId,
	                               int loginNumber,
	                               byte[] keyNames,
	                               int[] nameLength);
   
   /**
    * Returns a byte array rather than an int status.
    */
   public native  byte[] XENGINE_MgmtTime(long sessionHandle,
	                        int serviceId,
	                        int beginTime) throws CryptoException;
   
   /**
    * Declares no checked exception and returns an int.
    */
   public native int x509_set_conf(String rootCA,
       String ip,
       int port,
       String pwd,
       int index,
       String cnf);
   
   /**
    * pucCert is the only array parameter, so it is where a certificate can come back.
    */
   public native int x509_get_cert( String input, byte[] pucCert) throws CryptoException;
   
   /**
    * Takes deviceHandle and no IP address, unlike the SDF_ calls above. data1 is an array with no
    * length argument beside it.
    */
   public native int SDF_KDF_Ex(  long deviceHandle,
                 int keyIndex,
                 int keyType,
                 int keyType1,
                 int keyType2,
                 byte[] data,
                 int uiDataLength,
                 byte[] data1) throws CryptoException;
}
