/*
 * Downloads images over HTTP and caches them as files. getImage and getInputStream send a GET
 * request and hand back the body stream on a 200 response; any other status disconnects and
 * returns null. The save methods copy such a stream into a file and close the stream. saveBmpToSd
 * and getBitmapFormSd share one avatar path: a file named by the user's uid, in the profile cache
 * directory when the SD card is mounted and in the app cache directory otherwise.
 * getBitmapInputStream uses a cache file named by the MD5 of the URL and downloads through
 * getInputStream and saveTaskBitmap only when that file is missing.
 */
package com.sina.weipan.util.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weipan.domain.User;
import com.sina.weipan.util.CacheUtils;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;
import com.ixsalix.net.RESTUtility;
import com.ixsalix.net.exception.VDiskException;
import com.ixsalix.utils.Digest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageService {

	/**
	 * 获取用户头像
	 * @throws Exception
	 */
	public static InputStream getImage(String path) throws Exception{
		URL url = new URL(path);
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    // open connection
	    conn.setRequestMethod("GET");
	    // Caching is off, so each call goes to the network.
	    conn.setUseCaches(false);
	    // Redirects are not followed, so a 3xx response counts as non-200 and yields null.
	    conn.setInstanceFollowRedirects(false);
	    int responseCode = conn.getResponseCode();
	    Logger.d("DEBUG", "responseCode:"+responseCode);
	    if (responseCode != HttpURLConnection.HTTP_OK) {
	    	conn.disconnect();
	    	return null;
	    }else {
	    	// The caller owns the returned stream and should close it.
	    	return conn.getInputStream();
	    }
	}

	public static InputStream getInputStream(String path) throws Exception {
	    // use URLConnection to get image
	    URL url = new URL(RESTUtility.localUrl(path));
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    conn.setRequestMethod("GET");
	    conn.setConnectTimeout(20*1000);
	    InputStream inStream = null;
	    int statusCode = conn.getResponseCode();
	    Logger.d("MoreFragment", "statusCode:"+statusCode);
	    if(statusCode == HttpURLConnection.HTTP_OK) {
	    	inStream = conn.getInputStream();
	    	return inStream;
	    } else {
	    	conn.disconnect();
		    return null;	    	
	    }
	}

	/**
	 * 用户头像存入 SD
	 * 
	 * @param inputStream
	 * @return
	 */
	public static File saveBmpToSd(InputStream inputStream, Context ctx) {
		File parentPath = ctx.getCacheDir();//默认文件缓存路径(内存)

		if (Utils.isMountSdCard(ctx)) {
			// SD卡已安装且有缓存路径，就使用缓存路径
			parentPath = CacheUtils.createCacheProfileDir(ctx);
		}
		int b = 0;
		// This path must match the one built in getBitmapFormSd, so the saved avatar can be read
		// back.
		File file = new File(parentPath.getPath()+"/"+User.getUid(ctx));
        FileOutputStream fos = null;
		try {
			// createNewFile returns false if the file already exists; the FileOutputStream below
			// then overwrites it.
			file.createNewFile();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			while ((b = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, b);
			}
			fos.flush();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if(inputStream != null){
					inputStream.close();
				}
				if(fos != null){
					fos.close();
				}
			} catch (Exception e) {
			}
		}
		// The file is returned on every path, including after a caught I/O error.
		return file;
	}

	/**
	 * 在SD卡 中获取用户头像图片
	 * 
	 * @return 
	 */
	public static Bitmap getBitmapFormSd(Context ctx) {
		File parentPath = ctx.getCacheDir();//默认文件缓存路径(内存)

		if (Utils.isMountSdCard(ctx)) {
			// SD卡已安装且有缓存路径，就使用缓存路径
			parentPath = CacheUtils.createCacheProfileDir(ctx);
		}
		File  file = new  File(parentPath.getPath()+"/"+User.getUid(ctx));
		Bitmap bm = null;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			// decodeStream yields null for data it cannot decode. A missing file is caught below
			// and also leaves bm null.
			bm = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e1) {
			Logger.d("MoreFragment", "exception");
			e1.printStackTrace();
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return bm;
	}
	
	public static File getBitmapInputStream(String url) throws Exception {
		
		File parentPath = CacheUtils.createTaskImageCacheDir(url);
		// The name matches the one saveTaskBitmap writes, so an existing file is reused without
		// any request.
		File cacheFile = new File(parentPath.getPath()+"/"+Digest.md5String(url));
		
		if (!cacheFile.exists()) {
			Logger.e("cacheFile", "------------->1");
			InputStream insInputStream = getInputStream(url);
			if (insInputStream != null) {
				// On a non-200 response nothing is saved, and the returned file does not exist.
				cacheFile = saveTaskBitmap(insInputStream, url);
				Logger.d("MoreFragment", "file.length:"+cacheFile.length());
			}
		}

		return cacheFile;
	}
	
	
	public static File saveTaskBitmap(InputStream inputStream, String imgUrl) {
		// Both this method and getBitmapInputStream derive the directory from the URL, so they
		// resolve to the same place.
		File parentPath = CacheUtils.createTaskImageCacheDir(imgUrl);
		File file = null;
		FileOutputStream fos = null;
		try {
			file = new File(parentPath.getPath()+"/"+Digest.md5String(imgUrl));
			file.createNewFile();
			fos = new FileOutputStream(file);
			int b = 0;
			byte[] buffer = new byte[1024];
			int totlL = 0;
			while ((b = inputStream.read(buffer)) > 0) {
				// totlL only feeds the log line below.
				totlL += b;
				fos.write(buffer, 0, b);
			}
			Logger.d("MoreFragment", "total:" + totlL);
			fos.flush();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			// Only this branch deletes the partial file. FileNotFoundException is a subclass of
			// IOException and is caught by the earlier clause, so it leaves the file in place.
			if (file != null) {
				file.delete();
			}
		} catch (VDiskException e) {
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when an exception was thrown before the File object was created.
		return file;
	}

	
	
	/**
	 * 把文件保存到 sdcard
	 */
	public static byte[] readInputStream(InputStream inStream, String filename, Context ctx) throws Exception {
		BufferedInputStream bis = new BufferedInputStream(inStream);
		// 创建一个Buffer字符串
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// 每次读取的字符串长度，如果为-1，代表全部读取完毕
		
		byte[] dataBuffer = new byte[64448];
		int len = -1;
		// 使用一个输入流从inStream读取数据,读入到Buffer字符串中
		// 最后将Buffer字符串中的内容转为byte类型
		while((len = bis.read(dataBuffer,0,dataBuffer.length)) != -1) {
			outStream.write(dataBuffer,0,len);
			outStream.flush();
		}
		// The whole stream is held in memory before anything is written to disk.
		byte[] data = outStream.toByteArray();
		/******将图片缓存至SD卡******/
		File parentPath = CacheUtils.createImageCacheDir(ctx);
		File file = new File(parentPath.getPath()+"/"+filename);
        FileOutputStream fos = null;
        try {
        	fos = new FileOutputStream(file);
        	fos.write(data);
        	fos.flush();
        
        } finally {
			// 释放数据
			bis.close();
			outStream.close();
			inStream.close();
			if (fos != null) {
				fos.close();
			}
        }
		// Unlike the other save methods, read and write failures propagate to the caller, and the
		// data is returned only after the file write succeeds.
		return data;
	}

}
