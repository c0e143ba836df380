/*
 * Builds and clears cache folders on external storage, most of them under a per-user folder
 * sina/vdisk/user_date/<uid>/, where the uid comes from User.getUid. Preview and big-thumbnail
 * files are named by the MD5 digest of a path or file id, so a lookup hashes its key and checks
 * for that file name. The create methods make a folder if it is absent and return it. The clear
 * methods delete a whole folder and log IO failures instead of throwing. The online preview path
 * prefers the app's external cache folder and falls back to internal cache.
 */
package com.sina.weipan.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.sina.weipan.domain.User;
import com.sina.weipan.util.fileapi.FileUtils;
import com.ixsalix.log.Logger;
import com.ixsalix.net.exception.VDiskException;
import com.ixsalix.utils.Digest;

import java.io.File;
import java.io.IOException;

public class CacheUtils {

	/**
	 * 检查是否有预览缓存文件
	 */
	public static boolean checkCacheFile(String currentPath, Context ctx) {

		File file = createCacheDir(ctx);
		try {
			// Digest.md5String can throw VDiskException; the catch logs it and the method returns
			// false.
			File cacheFile = new File(file.getPath() + "/"
					+ Digest.md5String(currentPath));
			// A zero-length file is treated the same as a missing one.
			if (cacheFile.exists() && cacheFile.length() != 0) {
				return true;
			}
		} catch (VDiskException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static File createCacheDir(Context ctx) {

		File root = Environment.getExternalStorageDirectory();
		String filepath = root.getAbsoluteFile()
				+ "/sina/vdisk/user_date/" + User.getUid(ctx) + "/.pre/";
		File file = new File(filepath);

		if (!file.exists()) {
			file.mkdirs();
		}

		return file;

	}

	public static File createImageCacheDir(Context ctx) {

		File root = Environment.getExternalStorageDirectory();
		String filepath = root.getAbsoluteFile()
				+ "/sina/vdisk/user_date/" + User.getUid(ctx) + "/.thumbnail/";
		File file = new File(filepath);
		if (!file.exists()) {
			file.mkdirs();
		}

		return file;

	}

	/**
	 * This folder sits outside user_date, so it is shared by every user, and the URL is not part
	 * of the path.
	 */
	public static File createTaskImageCacheDir(String URL) {
		File root = Environment.getExternalStorageDirectory();
		String filepath = root.getAbsoluteFile()
				+ "/sina/vdisk/.task/";
		File file = new File(filepath);
		if (!file.exists()) {
			file.mkdirs();
		}

		return file;

	}

	public static void clearTaskImageCacheDir(Context ctx) {

		File root = Environment.getExternalStorageDirectory();
		String filepath = root.getAbsoluteFile()
				+ "/sina/vdisk/.task/";
		File file = new File(filepath);

		try {
			// The whole .task folder is removed; createTaskImageCacheDir makes it again when it is
			// next called.
			FileUtils.deleteDirectory(file);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取用户头像缓存路径
	 */
	public static File createCacheProfileDir(Context ctx) {
		File root = Environment.getExternalStorageDirectory();
		String filepath = root.getAbsoluteFile()
				+ "/sina/vdisk/user_date/" + User.getUid(ctx) + "/profile/";
		File file = new File(filepath);

		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	/**
	 * 预览大图时检查是否有缓存文件
	 * 
	 * @param ctx
	 * @param fid
	 */
	public static File getThumbnailCacheFilePath(Context ctx, String fid) {
		File root = Environment.getExternalStorageDirectory();
		String filepath = root.getAbsoluteFile()
				+ "/sina/vdisk/user_date/" + User.getUid(ctx)
				+ "/.bigThumbnail/";
		// Returns null both when the file is absent and when hashing fails, so callers must check
		// for null. Unlike the create methods, it never creates the folder.
		File file = null;
		try {
			file = new File(filepath, Digest.md5String(fid));
			if (!file.exists()) {
				file = null;
			}
		} catch (VDiskException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 升级前的用户数据缓存路径
	 * 
	 * @param context
	 */
	public static String getUserOldCacheDir(Context context) {
		// For uid 123 this gives <external storage>/sina/vdisk/user_date/123/cache/.
		return new StringBuilder()
				.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/")
				.append("sina/vdisk").append("/user_date/")
				.append(User.getUid(context)).append("/cache/").toString();
	}

	/**
	 * 清除大图缓存
	 * @param ctx
	 */
	public static void clearBigThumbnailCache(Context ctx) {

		File root = Environment.getExternalStorageDirectory();
		String filepath = root.getAbsoluteFile()
				+ "/sina/vdisk/user_date/" + User.getUid(ctx)
				+ "/.bigThumbnail/";
		File file = new File(filepath);
		try {
			FileUtils.deleteDirectory(file);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public static String getOnlinePreviewCachePath(Context context){
		File cacheDir;
        // getExternalCacheDir exists from FROYO (API 8). It returns null when external storage is
        // unavailable, and then internal cache is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if(context.getExternalCacheDir()!=null&&context.getExternalCacheDir().exists()){
            	cacheDir = context.getExternalCacheDir();
            }else{
            	cacheDir = context.getCacheDir();
            }
        }else {
        	
        	// Before API 8, the same Android/data/<package>/cache path is built by hand.
        	File cacheDirFile = new File(Environment.getExternalStorageDirectory(),
                    "/Android/data/" + context.getApplicationInfo().packageName + "/cache/");
        	cacheDirFile.mkdirs();
        	
			if (cacheDirFile != null && cacheDirFile.exists()) {
				cacheDir = cacheDirFile;
			} else {
				cacheDir = context.getCacheDir();
			}
		}
		// The path keeps a trailing slash and the online folder is not created here.
		String cachePath = cacheDir.getPath() + "/online/";
		return cachePath;
	}
	
	public static void clearOnlinePreviewCache(Context context){
		// Any Exception from building or deleting the path is swallowed, so clearing never throws.
		try {
			String path = getOnlinePreviewCachePath(context);
			File cacheDir = new File(path);
			Logger.d("DEBUG", cacheDir.getPath());
			if(cacheDir!=null){
				try {
					FileUtils.deleteDirectory(cacheDir);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
	}

}
