package com.sina.weipan.server;

import android.os.Bundle;

/**
 * 下载文件进度监听
 *
 */
public interface ProgressListener {
	
	/**
	 * 进度变化间隔
	 */
	public final long progressInterval = 500;
	
	/**
	 * 下载文件进度监听
	 * @param bundle
	 */
	public void onProgress(Bundle bundle);
	
}
