/*
 * An exception that carries a numeric status code and a message. The one-argument constructor
 * turns known negative codes into fixed text, while the two-argument constructor stores the
 * caller's message as it is.
 */
package net.pellenix.javakgc.base.utils.exception;

/**
 * 安全引擎异常基类
 */
public class SecurityEngineException extends Exception {
	private static final long serialVersionUID = 1L;

	/** 状态：算法参数错误 */
	public static final int ERR_ALG_PARAMETER = -1002;

	/** 状态：不支持的算法 */
	public static final int ERR_UNSUPPORT_ALG = -1007;

	/** 状态：数据长度错误 */
	public static final int ERR_LENGTH_ERROR = -1011;

	/** 状态：不认识的操作指令 */
	public static final int ERR_UNKNOWN_INSTRUCTION = -1012;

	/** 状态：MAC验证失败 */
	public static final int ERR_MAC_VERIFY_FAILED = -1013;

	/** 状态：加密私钥产生错误 */
	public static final int ERR_ENCRYPT_PRIVATE = -1008;

	/** 状态 */
	protected int m_status;

	/** 状态描述 */
	protected String m_message;

	/**
	 * 获取异常的状态信息
	 * 
	 * @return 异常的状态信息
	 */
	public int getStatus() {
		return m_status;
	}

	/**
	 * 获取异常的状态描述
	 * 
	 * @return 异常的状态描述
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// The constructors never pass a message to the superclass, so the text comes only from
		// m_message.
		return m_message;
	}

	/**
	 * 将错误码转换为信息
	 * 
	 * @param errnum
	 *            错误码
	 * @return 错误码描述
	 */
	protected String errnum2str(int errnum)
	{
		if (errnum == ERR_ALG_PARAMETER) {
			return "-1002 算法参数错误";
		}
		if (errnum == ERR_UNSUPPORT_ALG) {
			return "-1007 不支持的算法";
		}
		if (errnum == ERR_LENGTH_ERROR) {
			return "-1011 数据长度错误";
		}
		if (errnum == ERR_UNKNOWN_INSTRUCTION) {
			return "-1012 不认识的操作指令";
		}
		if (errnum == ERR_MAC_VERIFY_FAILED) {
			return "-1013 MAC验证失败";
		}
		if (errnum == ERR_ENCRYPT_PRIVATE)
		{
            return "-1008 加密私钥产生错误";
		}

		// For a code that is not listed, such as -1, this runs from the constructor before
		// m_message is assigned, so it returns null.
		return this.m_message;
	}

	/**
	 * 从状态构造异常
	 * 
	 * @param status
	 *            状态数值，非正数
	 */
	public SecurityEngineException(int status) 
	{
		this.m_status = status;
		// m_status is set first, but the lookup reads m_message while it is still unset.
		this.m_message = errnum2str(m_status);
	}

	/**
	 * 指定状态和信息构造状态异常
	 * 
	 * @param status
	 *            状态值
	 * @param message
	 *            信息
	 */
	public SecurityEngineException(int status, String message) 
	{
		this.m_status = status;
		// The message is not checked against the code table, so the status and the text may
		// disagree.
		this.m_message = message;
	}

}
