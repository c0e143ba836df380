package com.sina.weipan.server;

import android.os.Bundle;

/**
 * 接收网盘请求返回数据的接口
 */
public interface VDFetchDataEventHandler {
	
	/**
	 * 处理网盘请求回调结果的函数
	 * @param operation 请求所属的操作
	 * @param dataType 请求接口类型
	 * @param result 请求结果
	 * @param extra 附加数据
	 */
    public void handleServiceResult(int operation, int dataType, Object result, Bundle extra);
	
}
