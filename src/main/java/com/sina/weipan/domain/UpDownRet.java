package com.sina.weipan.domain;

/**
 * UpLoad File return result
 * 
 */
public class UpDownRet {
	/**
	 * Values for retCode run 1 to 12 with no gaps. errCode separately holds the HTTP response
	 * code, so the two must not be mixed up.
	 */
	public static final int RET_SUCC = 1; // 成功
	public static final int RET_ERR = 2; // 内部错误
	public static final int RET_NETWORK_INTERRUPT = 3; // 网络错误
	public static final int RET_CANCEL = 4; // 用户手动取消任务
	public static final int RET_NO_SD = 5; // 找不到外部存储
	public static final int RET_PAUSE = 6; // 任务暂停，既可以是用户手动暂停，也有可能由于网络失败这样的错误导致暂停
	public static final int RET_ERR_DEL = 7; // 下载目标错误，这个错误是服务器端返回的错误，说明客户端在断点续传的时候没有用对ID
	public static final int RET_ERR_NAME_TOO_LONG = 8; // 文件名太长
	public static final int RET_SERVER = 9; // 服务器内部错误
	public static final int RET_ERR_NO_SPACE = 10;// 剩余空间不足
	public static final int RET_ERR_NO_NETWORK = 11; // 网络不可用
	public static final int RET_ERR_LOCAL_DEL = 12; // 本地文件删除了，任务失败

	/**
	 * 返回码
	 */
	public int retCode;
	/**
	 * HTTP response code
	 */
	public int errCode;
}
