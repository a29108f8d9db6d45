/*
 * Defines a checked exception that carries an integer status code alongside a text message, plus
 * the catalogue of named codes it recognises. The code-only constructor builds a message of the
 * form "<decimal code>: <text>" by walking one long if/else-if chain where the first match wins,
 * with a fixed fallback at the end. The other two constructors take the caller's text as given.
 * getStatus and getMessage read back the two fields set at construction, which nothing here
 * changes afterwards. Several code families share one int space, mostly kept apart by sign and
 * magnitude, though GM_ERROR_BASE and SDR_ERROR_OFFSET are both 0.
 */
package net.pellenix.javakgc.base.utils.exception;

import net.pellenix.javakgc.base.sm9.engine.XCipherConstant;

/**
 * Extends Exception rather than RuntimeException, so it is checked and callers must catch or
 * declare it.
 */
public class CryptoException extends Exception {
	/**
	 * Fixed serial version, so serialized instances stay compatible as long as the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Status code given to a constructor; it stays at the int default 0 when only a message is
	 * supplied.
	 */
	private int m_status;
	/**
	 * Text returned by getMessage; every constructor sets it, either built from the code or copied
	 * from the caller.
	 */
	private String m_message;

	/**
	 * Returns the code exactly as passed in, even when the message fell through to the
	 * unknown-code text.
	 */
	public int getStatus() {
		return m_status;
	}

	/**
	 * Returns m_message instead of Throwable's stored message, which matters for the code-only
	 * constructor: it never passes a message to super, so without this override getMessage would
	 * return null there.
	 */
	@Override
	public String getMessage() {
		return m_message;
	}

	/**
	 * Same value as SDR_UNKNOWERR (1); the code-only constructor cannot tell them apart, and a
	 * status of 1 yields "1: SDR：未知错误".
	 */
	public static final int XENGINE_MGMT_SUCCESS = 1;
	/**
	 * Management-engine errors count down from this base: -0x1001 is -4097, and the run continues
	 * to -0x100B (-4107); XENGINE_NOT_LOADED sits further out at -0x1064 (-4196).
	 */
	public static final int XENGINE_MGMT_ERR_BASE = -0x00001000;
	public static final int XENGINE_MGMT_ERR_NO_MEM = -0x00001001;
	public static final int XENGINE_MGMT_ERR_ARGUMENT = -0x00001002;
	public static final int XENGINE_MGMT_ERR_OTLS_CONTEXT = -0x00001003;
	public static final int XENGINE_MGMT_ERR_OTLS_CONNECT = -0x00001004;
	public static final int XENGINE_MGMT_ERR_FRONT_THREAD = -0x00001005;
	public static final int XENGINE_MGMT_ERR_PACKET_TYPE = -0x00001006;
	public static final int XENGINE_MGMT_ERR_NO_CONNECT = -0x00001007;
	public static final int XENGINE_MGMT_ERR_NO_RESPONSE = -0x00001008;
	public static final int XENGINE_MGMT_ERR_INVALID_PKT = -0x00001009;
	public static final int XENGINE_MGMT_ERR_SEND_FAIL = -0x0000100A;
	public static final int XENGINE_MGMT_ERR_INTERNAL = -0x0000100B;
	public static final int XENGINE_NOT_LOADED = -0x00001064;

	/**
	 * Device errors run from -500 to -510; the base value 0 is also the value of SDR_ERROR_OFFSET.
	 */
	public static final int GM_ERROR_BASE = 0;
	public static final int GM_ERROR_CONTAINER_EXIST = -500;
	public static final int GM_ERROR_DEVICE_FULL = -501;
	public static final int GM_ERROR_UNKNOWN = -502;
	public static final int GM_ERROR_DEVICE_NOTEXIST = -503;
	public static final int GM_ERROR_DEVICE_COMM = -504;
	public static final int GM_ERROR_DEVICE_OPEN = -505;
	public static final int GM_ERROR_DEVICE_AUTH = -506;
	public static final int GM_ERROR_SMSGATE_UNAVL = -507;
	public static final int GM_ERROR_LICENSE_NONE = -508;
	public static final int GM_ERROR_INVALID_LICENSE = -509;
	public static final int GM_ERROR_LICENSE_EXIST = -510;

	/**
	 * Device-interface codes are small positives from 0x01 to 0x32; the sequence skips 0x1F and
	 * 0x28 to 0x2F.
	 */
	public static final int SDR_ERROR_OFFSET = 0x00000000;
	public static final int SDR_UNKNOWERR = 0x00000001;
	public static final int SDR_NOTSUPPORT = 0x00000002;
	public static final int SDR_COMMFAIL = 0x00000003;
	public static final int SDR_HARDFAIL = 0x00000004;
	public static final int SDR_OPENDEVICE = 0x00000005;
	public static final int SDR_OPENSESSION = 0x00000006;
	public static final int SDR_PARDENY = 0x00000007;
	public static final int SDR_KEYNOTEXIST = 0x00000008;
	public static final int SDR_ALGNOTSUPPORT = 0x00000009;
	public static final int SDR_ALGMODNOTSUPPORT = 0x0000000A;
	public static final int SDR_PKOPERR = 0x0000000B;
	public static final int SDR_SKOPERR = 0x0000000C;
	public static final int SDR_SIGNERR = 0x0000000D;
	public static final int SDR_VERIFYERR = 0x0000000E;
	public static final int SDR_SYMOPERR = 0x0000000F;
	public static final int SDR_STEPERR = 0x00000010;
	public static final int SDR_FILESIZEERR = 0x00000011;
	public static final int SDR_FILENOEXIST = 0x00000012;
	public static final int SDR_FILEOFSERR = 0x00000013;
	public static final int SDR_KEYTYPEERR = 0x00000014;
	public static final int SDR_KEYERR = 0x00000015;

	public static final int SDR_ENCDATAERR = 0x00000016;
	public static final int SDR_RANDERR = 0x00000017;
	public static final int SDR_PRKRERR = 0x00000018;
	public static final int SDR_MACERR = 0x00000019;
	public static final int SDR_FILEEXISTS = 0x0000001A;
	public static final int SDR_FILEWERR = 0x0000001B;
	public static final int SDR_NOBUFFER = 0x0000001C;
	public static final int SDR_INARGERR = 0x0000001D;
	public static final int SDR_OUTARGERR = 0x0000001E;
	public static final int SDR_DATASIZEERR = 0x00000020;
	public static final int SDR_FILEOPERR = 0x00000021;
	public static final int SDR_MEMERR = 0x00000022;
	public static final int SDR_PARAMERR = 0x00000023;
	public static final int SDR_COMBLOCKED = 0x00000024;
	public static final int SDR_PROTECTION = 0x00000025;
	public static final int SDR_HARDACCESS = 0x00000026;
	public static final int SDR_TMPRBLOCKED = 0x00000027;
	public static final int SDR_VENDOREXITS = 0x00000030;
	public static final int SDR_VENDORINSERTERROR = 0x00000031;
	public static final int SDR_VENDOREMPTY = 0x00000032;
	
  	//索引缓存池相关错误信息定义
  	public static final int POOL_ERROR_OFFSET 		= 1000;
	/**
	 * Pool codes are positive and sit just above POOL_ERROR_OFFSET (1000), clear of the SDR range.
	 */
	public static final int POOL_EMPTY 				= 1001;
	public static final int POOL_KEYINEX_NOEXITS 	= 1002;
	public static final int POOL_BORROWOBJECT_FAILED = 1003;
	public static final int POOL_RETURNOBJECT_FAILED = 1004;
	public static final int POOL_CREATEPOOL_FAILED   =1005;
	public static final int POOL_INVALIDKEYINDEX  	=  1006;
	
	//算法错误
	public static final int ERR_ALG_PARAMETER = -1002;
	/**
	 * Algorithm and runtime codes lie between -1002 and -1022 and are declared out of numeric
	 * order.
	 */
	public static final int ERR_LENGTH_ERROR = -1011; 
	public static final int ERR_UNKNOWN_INSTRUCTION = -1012;
	public static final int ERR_MAC_VERIFY_FAILED = -1013; 
	public static final int ERR_UNSUPPORT_ALG = -1007;
	public static final int ERR_ENCRYPT_PRIVATE = -1008;
	//报文格式错误
	public static final int ERR_ADJECTIVE =-1014;
	//文件不存在
	public static final int ERR_FILENOEXIT = -1015;
	//IO异常
	public static final int ERR_IOEXCEPTION = -1016;
	//Base64异常
	public static final int ERR_BASE64EXCEPTION = -1017;
	//读取JSON文件错误
	public static final int ERR_JSONEXCEPTION = -1018;
	//ObjectPool异常
	public static final int ERR_OBJECTPOOLEXCEPTION = -1019;
	//释放连接异常
	public static final int ERR_RELEASECONNECTION = -1020;
	//创建连接池异常
	public static final int ERR_CREATESOCKETPOOL = -1021;
	//无可用连接
	public static final int ERR_NOTEXITSCONNECTION = -1022;
	
	// 根据错误码生成错误信息
	public CryptoException(int errCode) {
		m_status = errCode;
		// The prefix always uses the decimal form, so hex constants appear in decimal:
		// XENGINE_MGMT_ERR_NO_MEM (-0x1001) becomes "-4097: 内存不足".
		String msg = Integer.toString(errCode) + ": ";
		// Branches are tested from top to bottom and the first equal value wins, so when two names
		// share a value, the order decides the text. The literal codes -72 and -24 are checked
		// before any named constant.
		if (m_status == -72) {
			m_message = msg + "not invalid in usbkey";
		} else if (m_status == -24) {
			m_message = msg + "cannot find usbkey or usbkey error";
		} else if (m_status == SDR_ENCDATAERR) {
			m_message = msg + "SDR: SDR_ENCDATAERR";
		} else if (m_status == SDR_RANDERR) {
			m_message = msg + "SDR: SDR_RANDERR";
		} else if (m_status == SDR_PRKRERR) {
			m_message = msg + "SDR: SDR_PRKRERR";
		} else if (m_status == SDR_MACERR) {
			m_message = msg + "SDR: SDR_MACERR";
		} else if (m_status == SDR_FILEEXISTS) {
			m_message = msg + "SDR: SDR_FILEEXISTS";
		} else if (m_status == SDR_FILEWERR) {
			m_message = msg + "SDR: SDR_FILEWERR";
		} else if (m_status == SDR_NOBUFFER) {
			m_message = msg + "SDR: SDR_NOBUFFER";
		} else if (m_status == SDR_INARGERR) {
			m_message = msg + "SDR: SDR_INARGERR";
		} else if (m_status == SDR_OUTARGERR) {
			m_message = msg + "SDR: SDR_OUTARGERR";
		} else if (m_status == SDR_DATASIZEERR) {
			m_message = msg + "SDR: SDR_DATASIZEERR";
		} else if (m_status == SDR_FILEOPERR) {
			m_message = msg + "SDR: SDR_FILEOPERR";
		} else if (m_status == SDR_MEMERR) {
			m_message = msg + "SDR: SDR_MEMERR";
		} else if (m_status == SDR_COMBLOCKED) {
			m_message = msg + "SDR: SDR_COMBLOCKED";
		} else if (m_status == SDR_PARAMERR) {
			m_message = msg + "SDR: SDR_PARAMERR";
		} else if (m_status == SDR_PROTECTION) {
			m_message = msg + "SDR: SDR_PROTECTION";
		} else if (m_status == SDR_HARDACCESS) {
			m_message = msg + "SDR: SDR_HARDACCESS";
		} else if (m_status == SDR_TMPRBLOCKED) {
			// From SDR_TMPRBLOCKED onward, the texts are Chinese descriptions rather than the
			// constant names.
			m_message = msg + "系统策略禁止当前IP进行访问";
		} else if (m_status == SDR_VENDOREXITS) {
			m_message = msg + "厂商信息已存在，无需重复添加";
		} else if (m_status == SDR_VENDORINSERTERROR) {
			m_message = msg + "厂商信息添加失败";
		} else if (m_status == SDR_VENDOREMPTY) {
			m_message = msg + "厂商信息不存在";

		} else if (m_status == XENGINE_MGMT_ERR_NO_MEM) {
			m_message = msg + "内存不足";
		} else if (m_status == XENGINE_MGMT_ERR_ARGUMENT) {
			m_message = msg + "参数错误";
		} else if (m_status == XENGINE_MGMT_ERR_OTLS_CONTEXT) {
			m_message = msg + "NTLS环境错误";
		} else if (m_status == XENGINE_MGMT_ERR_OTLS_CONNECT) {
			m_message = msg + "NTLS连接错误";
		} else if (m_status == XENGINE_MGMT_ERR_FRONT_THREAD) {
			m_message = msg + "线程错误";
		} else if (m_status == XENGINE_MGMT_ERR_PACKET_TYPE) {
			m_message = msg + "数据包错误";
		} else if (m_status == XENGINE_MGMT_ERR_NO_CONNECT) {
			m_message = msg + "无连接";
		} else if (m_status == XENGINE_MGMT_ERR_NO_RESPONSE) {
			m_message = msg + "无响应";
		} else if (m_status == XENGINE_MGMT_ERR_INVALID_PKT) {
			m_message = msg + "无效的公钥类型";
		} else if (m_status == XENGINE_MGMT_ERR_SEND_FAIL) {
			m_message = msg + "发送出错";
		} else if (m_status == XENGINE_MGMT_ERR_INTERNAL) {
			m_message = msg + "内部错误";
		} else if (m_status == XENGINE_NOT_LOADED) {
			m_message = msg + "函数库未加载";
		} else if (m_status == GM_ERROR_CONTAINER_EXIST) {
			m_message = msg + "DEV：容器已经存在";
		} else if (m_status == GM_ERROR_DEVICE_FULL) {
			m_message = msg + "DEV：设备已满";
		} else if (m_status == GM_ERROR_UNKNOWN) {
			m_message = msg + "DEV：未知设备错误";
		} else if (m_status == GM_ERROR_DEVICE_NOTEXIST) {
			m_message = msg + "DEV：设备不存在";
		} else if (m_status == GM_ERROR_DEVICE_COMM) {
			m_message = msg + "DEV：和设备通讯错误";
		} else if (m_status == GM_ERROR_DEVICE_OPEN) {
			m_message = msg + "DEV：打开设备设备";
		} else if (m_status == GM_ERROR_DEVICE_AUTH) {
			m_message = msg + "DEV：设备身份认证失败";
		} else if (m_status == GM_ERROR_SMSGATE_UNAVL) {
			m_message = msg + "DEV：SMS Gate 不存在";
		} else if (m_status == GM_ERROR_LICENSE_NONE) {
			m_message = msg + "DEV：未配置LICENSE或无有效LICENSE";
		} else if (m_status == GM_ERROR_INVALID_LICENSE) {
			m_message = msg + "DEV：无效的LICENSE";
		} else if (m_status == GM_ERROR_LICENSE_EXIST) {
			m_message = msg + "DEV：LICENSE已经存在";
		} else if (m_status == SDR_UNKNOWERR) {
			m_message = msg + "SDR：未知错误";
		} else if (m_status == SDR_NOTSUPPORT) {
			m_message = msg + "SDR：不支持的接口调用";
		} else if (m_status == SDR_COMMFAIL) {
			m_message = msg + "SDR：与设备通信失败";
		} else if (m_status == SDR_HARDFAIL) {
			m_message = msg + "SDR：运算模块无响应";
		} else if (m_status == SDR_OPENDEVICE) {
			m_message = msg + "SDR：打开设备失败";
		} else if (m_status == SDR_OPENSESSION) {
			m_message = msg + "SDR：创建会话失败";
		} else if (m_status == SDR_PARDENY) {
			m_message = msg + "SDR：无私钥使用权限";
		} else if (m_status == SDR_KEYNOTEXIST) {
			m_message = msg + "SDR：不存在的密钥调用";
		} else if (m_status == SDR_ALGNOTSUPPORT) {
			m_message = msg + "SDR：不支持的算法调用";
		} else if (m_status == SDR_ALGMODNOTSUPPORT) {
			m_message = msg + "SDR：不支持的算法模式调用";
		} else if (m_status == SDR_PKOPERR) {
			m_message = msg + "SDR：公钥运算失败";
		} else if (m_status == SDR_SKOPERR) {
			m_message = msg + "SDR：私钥运算失败";
		} else if (m_status == SDR_SIGNERR) {
			m_message = msg + "SDR：签名运算失败或访问密码错误或已无可用License";
		} else if (m_status == SDR_VERIFYERR) {
			m_message = msg + "SDR：验证签名失败";
		} else if (m_status == SDR_SYMOPERR) {
			m_message = msg + "SDR：对称算法运算失败";
		} else if (m_status == SDR_STEPERR) {
			m_message = msg + "SDR：多步运算步骤错误";
		} else if (m_status == SDR_FILESIZEERR) {
			m_message = msg + "SDR：文件长度超出限制";
		} else if (m_status == SDR_FILENOEXIST) {
			m_message = msg + "SDR：指定的文件不存在";
		} else if (m_status == SDR_FILEOFSERR) {
			m_message = msg + "SDR：文件起始位置错误";
		} else if (m_status == SDR_KEYTYPEERR) {
			m_message = msg + "SDR：密钥类型错误";
		} else if (m_status == SDR_KEYERR) {
			m_message = msg + "SDR：密钥错误";
		} else if (m_status == -49) {
			m_message = msg + "SDR：密码错误";
		}else if(m_status == -55){
			m_message = msg + "SDR：解密失败";
		}else if (m_status == -80) {
			m_message = msg + "SDR：分享口令恢复失败";
		}else if(m_status == -82){
			m_message = msg + "SDR：分享口令恢复失败";
		}else if(m_status == XCipherConstant.SDR_OK){
			m_message = msg + "SDR：操作成功";
		}else if (m_status == ERR_ALG_PARAMETER) {
			m_message = msg + "SDR：-1002 算法参数错误";
		} else if (m_status == ERR_UNSUPPORT_ALG) {
			m_message = msg + "SDR：-1007 不支持的算法";
		} else if (m_status == ERR_LENGTH_ERROR) {
			m_message = msg + "SDR：-1011 数据长度错误";
		} else if (m_status == ERR_UNKNOWN_INSTRUCTION) {
			m_message = msg + "SDR：-1012 不认识的操作指令";
		} else if (m_status == ERR_MAC_VERIFY_FAILED) {
			m_message = msg + "SDR：-1013 MAC验证失败";
		} else if (m_status == ERR_ENCRYPT_PRIVATE) {
			m_message = msg + "SDR：-1008 加密私钥产生错误";
		} else if (m_status == ERR_ADJECTIVE) {
			m_message = msg + "SDR：-1014 报文格式错误";
		} else if (m_status == ERR_FILENOEXIT) {
			m_message = msg + "SDR：-1015 P7加密文件不存在";
		} else if (m_status == ERR_IOEXCEPTION) {
			m_message = msg + "SDR：-1016 IO异常";
		} else if (m_status == ERR_BASE64EXCEPTION) {
			m_message = msg + "SDR：-1017 BASE64解码失败";
		} else if (m_status == ERR_JSONEXCEPTION) {
			m_message = msg + "SDR：-1018 JSON异常";
		} else if (m_status == ERR_OBJECTPOOLEXCEPTION) {
			m_message = msg + "SDR：-1019 ObjectPool异常";
		} else if (m_status == ERR_RELEASECONNECTION) {
			m_message = msg + "SDR：-1020 释放连接异常";
		}  else if (m_status == ERR_CREATESOCKETPOOL) {
			m_message = msg + "SDR：-1021 创建连接池异常";
		}  else if (m_status == ERR_NOTEXITSCONNECTION) {
			m_message = msg + "SDR：-1022 无可用连接";
		}else if (m_status == XCipherConstant.SDR_SKOPERR) {
			m_message = msg + "SDR： 私钥运算失败";
		} else if (m_status == XCipherConstant.GM_CALC_FAILED) {
			m_message = msg + "SDR：计算结果错误。如无法解密或者验签不正确";
		} else if (m_status == XCipherConstant.SDR_PROTECTION) {
			m_message = msg + "SDR：密码机返回数据格式错误";
		}  else if (m_status == XCipherConstant.SDR_INARGERR) {
			m_message = msg + "SDR：输入参数错误";
		} else if (m_status == XCipherConstant.SDR_PKOPERR) {
			m_message = msg + "SDR：公钥运算失败";
		} else if (m_status == XCipherConstant.SDR_UNKNOWERR) {
			m_message = msg + "SDR：未知错误";
		} else if (m_status == XCipherConstant.SDR_NOTSUPPORT) {
			m_message = msg + "SDR：不支持的接口调用";
		} else if (m_status == XCipherConstant.SDR_COMMFAIL) {
			m_message = msg + "SDR：与设备通信失败";
		} else if (m_status == XCipherConstant.SDR_HARDFAIL) {
			m_message = msg + "SDR：运算模块无响应";
		} else if (m_status == XCipherConstant.SDR_OPENDEVICE) {
			m_message = msg + "SDR：打开设备失败";
		} else if (m_status == XCipherConstant.SDR_OPENSESSION) {
			m_message = msg + "SDR：创建会话失败";
		} else if (m_status == XCipherConstant.SDR_PARDENY) {
			m_message = msg + "SDR：无私钥使用权限";
		} else if (m_status == XCipherConstant.SDR_KEYNOTEXIST) {
			m_message = msg + "SDR：不存在的密钥调用";
		} else if (m_status == XCipherConstant.SDR_ALGNOTSUPPORT) {
			m_message = msg + "SDR：不支持的算法调用";
		} else if (m_status == XCipherConstant.SDR_ALGMODNOTSUPPORT) {
			m_message = msg + "SDR：不支持的算法模式调用";
		} else if (m_status == XCipherConstant.SDR_SIGNERR) {
			m_message = msg + "SDR：签名运算失败";
		} else if (m_status == XCipherConstant.SDR_VERIFYERR) {
			m_message = msg + "SDR：验证签名失败";
		} else if (m_status == XCipherConstant.SDR_SYMOPERR) {
			m_message = msg + "SDR：对称算法运算失败";
		} else if (m_status == XCipherConstant.SDR_STEPERR) {
			m_message = msg + "SDR：多步运算步骤错误";
		} else if (m_status == XCipherConstant.SDR_FILESIZEERR) {
			m_message = msg + "SDR：文件长度超出限制";
		} else if (m_status == XCipherConstant.SDR_FILENOEXIST) {
			m_message = msg + "SDR：指定的文件不存在";
		} else if (m_status == XCipherConstant.SDR_FILEOFSERR) {
			m_message = msg + "SDR：文件起始位置错误";
		} else if (m_status == XCipherConstant.SDR_KEYTYPEERR) {
			m_message = msg + "SDR：密钥类型错误";
		} else if (m_status == XCipherConstant.SDR_KEYERR) {
			m_message = msg + "SDR：密钥错误";
		} else if (m_status == XCipherConstant.SDR_ENCDATAERR) {
			m_message = msg + "SDR：ECC加密数据错误";
		} else if (m_status == XCipherConstant.SDR_RANDERR) {
			m_message = msg + "SDR：随机数产生错误";
		} else if (m_status == XCipherConstant.SDR_PRKRERR) {
			m_message = msg + "SDR：私钥使用权限获取失败";
		} else if (m_status == XCipherConstant.SDR_MACERR) {
			m_message = msg + "SDR：MAC运算失败";
		} else if (m_status == XCipherConstant.SDR_FILEEXISTS) {
			m_message = msg + "SDR：指定文件已存在";
		} else if (m_status == XCipherConstant.SDR_FILEWERR) {
			m_message = msg + "SDR：文件写入失败";
		} else if (m_status == XCipherConstant.SDR_NOBUFFER) {
			m_message = msg + "SDR：存储空间不足";
		} else if (m_status == XCipherConstant.SDR_OUTARGERR) {
			m_message = msg + "SDR：输出参数错误";
		} else if (m_status == XCipherConstant.SDR_DATASIZEERR) {
			m_message = msg + "SDR：数据长度超出限制";
		} else {
			m_message = msg + "Unknown Exception ";
		}
	}

	/**
	 * Keeps the caller's code and text unchanged and skips the lookup chain; the text goes to both
	 * Throwable, via super, and m_message, so getMessage returns it either way.
	 */
	public CryptoException(int errCode, String message) {
		super(message);
		m_status = errCode;
		m_message = message;
	}

	/**
	 * Message-only form: m_status keeps its default 0, so getStatus returns 0, the same value as
	 * GM_ERROR_BASE and SDR_ERROR_OFFSET.
	 */
	public CryptoException(String message) {
		super(message);
		m_message = message;
	}
}
