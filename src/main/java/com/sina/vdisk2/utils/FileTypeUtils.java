package com.sina.vdisk2.utils;

import android.text.TextUtils;

public class FileTypeUtils {
	public static String getMimeType(String filepath) {
		String filetype = filepath.substring(filepath.lastIndexOf(".") + 1).toLowerCase();
		if (filetype.equals("bmp")
				|| filetype.equals("gif")
				|| filetype.equals("jpg")
				|| filetype.equals("jpeg")
				|| filetype.equals("png")
				|| filetype.equals("tif")
				|| filetype.equals("ico")
				|| filetype.equals("dwg") || filetype.equals("webp") || filetype.equals("psd") || filetype.equals("ai")) {
			return "image/*";
        } else if (filetype.equals("chm")) {
            return "application/x-chm";
        } else if (filetype.equals("exe")) {
            return "application/x-exe";
        } else if (filetype.equals("bz2")) { // BZ2
            return "application/x-bzip2";
        } else if (filetype.equals("gz")) { // GZ
            return "application/x-gzip";
        } else if (filetype.equals("zip")) { // ZIP
            return "application/zip";
        } else if (filetype.equals("rar")) { // RAR
            return "application/rar";
        } else if (filetype.equals("jar")) { // JAR
            return "application/java-archive";
        } else if (filetype.equals("tar")) { // TAR
            return "application/x-tar";
        } else if (filetype.equals("7z")) { // 7Z
        	return "application/x-7z-compressed";
		} else if (filetype.equals("avi")
				|| filetype.equals("mp4")
				|| filetype.equals("mov")
				|| filetype.equals("flv")
				|| filetype.equals("3gp")
				|| filetype.equals("m4v")
				|| filetype.equals("wmv")
				|| filetype.equals("rm")
				|| filetype.equals("rmvb")
				|| filetype.equals("mkv")
				|| filetype.equals("ts")
				|| filetype.equals("webm")
				|| filetype.equals("f4v")) {
			return "video/*";
		} else if (filetype.equals("swf")) { // SWF
            return "swf/*";
        } else if (filetype.equals("fla")) { // FLA
            return "fla/*";
        } else if (filetype.equals("mid")	// audio
                || filetype.equals("midi")
                || filetype.equals("mp3")
                || filetype.equals("wav")
                || filetype.equals("wma")
                || filetype.equals("amr")
                || filetype.equals("ogg")
                || filetype.equals("m4a")
                || filetype.equals("aac")) {
            return "audio/*";
		} else if (filetype.equals("css")	// plain text
				|| filetype.equals("txt")
				|| filetype.equals("cpp")
				|| filetype.equals("el")
				|| filetype.equals("py")
				|| filetype.equals("xml")
				|| filetype.equals("json") || filetype.equals("js") || filetype.equals("pl")) {
			return "text/*";
		} else if (filetype.equals("csv")) { // CSV
            return "text/csv";
        } else if (filetype.equals("php")) { // PHP
            return "text/php";
        } else if (filetype.equals("c")	// C and Java sources
                || filetype.equals("java")) {
            return "text/java";
		} else if (filetype.equals("html")	// html
				|| filetype.equals("htm")) {
			return "text/html";
		} else if (filetype.equals("rtf")) {//RTF
			return "text/rtf";
		} else if (filetype.equals("pdf")) {
			return "application/pdf";
		} else if (filetype.equals("pptx")) {
			return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if (filetype.equals("xlsx")) {
            return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		} else if (filetype.equals("docx")) {
			return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		} else if (filetype.equals("xls") || filetype.equals("xlt") || filetype.equals("xltx")
				|| filetype.equals("xltm") || filetype.equals("xlsm")) {
			return "application/vnd.ms-excel";
		} else if (filetype.equals("doc") || filetype.equals("dot") || filetype.equals("docm")
				|| filetype.equals("dotm") || filetype.equals("dotx")) {
			return "application/msword";
		} else if (filetype.equals("ppt") || filetype.equals("pps") || filetype.equals("pot")
				|| filetype.equals("potx") || filetype.equals("pptm") || filetype.equals("potm")) {
			return "application/vnd.ms-powerpoint";
		} else if (filetype.equals("apk")) {
			return "application/vnd.android.package-archive";
        } else if (filetype.equals("epub")) {
            return "application/epub+zip";
        } else if (filetype.equals("xap")) {
            return "*/*";
		} else if (filetype.equals("ipa")) {
			return "*/*";
		}
        return "*/*";
	}

	/**
	 * Only the exact extension "txt" counts. Unlike the other checks, a dot is required: a bare
	 * name "txt" gives lastIndexOf -1 and returns false, while "notes.TXT" returns true.
	 */
	public static boolean isText(String filepath) {
		if (TextUtils.isEmpty(filepath)) {
			return false;
		}
		String filetype = filepath.substring(filepath.lastIndexOf(".") + 1).toLowerCase();
		return filepath.lastIndexOf(".") >= 0 && filetype.equals("txt");
	}

	public static boolean isDocument(String filepath) {
		if (TextUtils.isEmpty(filepath)) {
			return false;
		}
		String filetype = filepath.substring(filepath.lastIndexOf(".") + 1).toLowerCase();

		// Several tests use endsWith rather than equals, so any extension ending in docx, pdf,
		// doc, epub, ppt, pptx or xls matches, such as "file.xdoc". With no dot the whole path is
		// tested, so "mypdf" returns true. Only xlsx, chm and csv need an exact match.
		return filetype.endsWith("docx")
				|| filetype.endsWith("pdf")
				|| filetype.endsWith("doc")
				|| filetype.endsWith("epub")
				|| filetype.endsWith("ppt")
				|| filetype.endsWith("pptx")
				|| filetype.endsWith("xls")
				|| filetype.equals("xlsx")
				|| filetype.equals("chm")
				|| filetype.equals("csv");
	}

	/**
	 * Matches the same thirteen extensions as the video branch of getMimeType, plus swf. There is
	 * no dot check, so a dotless path such as "mp4" also returns true.
	 */
	public static boolean isVideo(String filepath) {
		if (TextUtils.isEmpty(filepath)) {
			return false;
		}
		String filetype = filepath.substring(filepath.lastIndexOf(".") + 1).toLowerCase();

		return filetype.equals("wmv")
				|| filetype.equals("avi")
				|| filetype.equals("rm")
				|| filetype.equals("rmvb")
				|| filetype.equals("3gp")
				|| filetype.equals("mov")
				|| filetype.equals("mp4")
				|| filetype.equals("m4v")
				|| filetype.equals("mkv")
				|| filetype.equals("flv")
				|| filetype.equals("swf")
				|| filetype.equals("ts")
				|| filetype.equals("webm")
				|| filetype.equals("f4v");
	}

	/**
	 * Uses the same nine extensions as the audio branch of getMimeType, and likewise accepts a
	 * dotless path such as "mp3".
	 */
	public static boolean isAudio(String filepath) {
		if (TextUtils.isEmpty(filepath)) {
			return false;
		}
		String filetype = filepath.substring(filepath.lastIndexOf(".") + 1).toLowerCase();
		return filetype.equals("mid")	// audio
				|| filetype.equals("midi")
				|| filetype.equals("mp3")
				|| filetype.equals("wav")
				|| filetype.equals("wma")
				|| filetype.equals("amr")
				|| filetype.equals("ogg")
				|| filetype.equals("m4a")
				|| filetype.equals("aac");
	}
}
