/*
 * Classifies files by the extension at the end of a name or path, and maps an extension to a MIME
 * type string plus an icon resource id. Some checks match the raw text against fixed endings,
 * while isImage, isVideo, isMusic and isDocument first lower-case the text after the last dot.
 * isOthers builds on those four. getMIMEType walks one long if-else chain over the lowercased
 * suffix and returns the type and the icon together; getFileIconRes wraps it with a null-name
 * fallback. All methods are static and share no state, so they can be called in any order.
 */
package com.sina.weipan.util;

import android.content.Context;
import android.text.TextUtils;

import com.sina.VDisk.R;

/**
 * Holds only static helpers; nothing is instantiated or cached, and every call re-parses the name
 * it is given.
 */
public class TypeUtils {
    /**
     * 是否是图片文件
     */
    public static boolean isImageFile(String filepath) {
        // Each extension is listed only in all-lowercase and all-uppercase forms, so "photo.Jpg"
        // returns false. The dot is part of each match, so a name such as "xjpg" fails. Null or
        // empty input returns false through TextUtils.isEmpty before any endsWith call.
        return (!TextUtils.isEmpty(filepath)
                && (filepath.endsWith(".bmp")
                        || filepath.endsWith(".BMP")
                        || filepath.endsWith(".gif")
                        || filepath.endsWith(".GIF")
                        || filepath.endsWith(".jpg")
                        || filepath.endsWith(".JPG")
                        || filepath.endsWith(".jpeg")
                        || filepath.endsWith(".JPEG")
                        || filepath.endsWith(".png")
                        || filepath.endsWith(".PNG")
                        || filepath.endsWith(".tif")
                        || filepath.endsWith(".TIF")
                        || filepath.endsWith(".ico")
                        || filepath.endsWith(".ICO")
                        || filepath.endsWith(".dwg")
                        || filepath.endsWith(".DWG") || filepath
                        .endsWith(".webp")
                || filepath.endsWith(".WEBP")));
    }

    /**
     * 是否是gif图片
     */
    public static boolean isGif(String filepath) {
        // Uses the same two-case rule as isImageFile, so "anim.Gif" returns false.
        return (!TextUtils.isEmpty(filepath)
                && (filepath.endsWith(".gif")
                || filepath.endsWith(".GIF")));
    }

    /**
     * 图片文件
     */
    public static boolean isImage(String fileName) {
        boolean result = false;
        if (!TextUtils.isEmpty(fileName)) {
            // When there is no dot, lastIndexOf gives -1, index + 1 is 0 and the whole name
            // becomes the suffix. For example, "png" yields suffix "png" and returns true.
            int index = fileName.lastIndexOf(".");
            String suffix = fileName.substring(index + 1, fileName.length()).toLowerCase();
            // The suffix is already lowercased, so "A.JPG" matches. Most entries use endsWith, so
            // a suffix like "xpng" also passes; only "webp" needs an exact match.
            if (suffix.endsWith("bmp") || suffix.endsWith("gif")
                    || suffix.endsWith("jpg")
                    || suffix.endsWith("jpeg") || suffix.endsWith("png")
                    || suffix.endsWith("tif") || suffix.endsWith("ico") || suffix
                    .endsWith("dwg")
                    || suffix.equals("webp")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 视频文件
     */
    public static boolean isVideo(String fileName) {
        boolean result = false;
        if (!TextUtils.isEmpty(fileName)) {
            int index = fileName.lastIndexOf(".");
            String suffix = fileName.substring(index + 1, fileName.length()).toLowerCase();
            // Only exact suffix matches count here; "Clip.MP4" becomes "mp4" and returns true,
            // while "clip.mp4x" returns false.
            if (suffix.equals("wmv") || suffix.equals("avi") || suffix.equals("rm")
                    || suffix.equals("rmvb") || suffix.equals("3gp") || suffix.equals("mov")
                    || suffix.equals("mp4") || suffix.equals("m4v") || suffix.equals("mkv")
                    || suffix.equals("flv") || suffix.equals("swf") || suffix.equals("ts")
                    || suffix.equals("webm") || suffix.equals("f4v")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 音频文件
     */
    public static boolean isMusic(String fileName) {
        boolean result = false;
        if (!TextUtils.isEmpty(fileName)) {
            int index = fileName.lastIndexOf(".");
            String suffix = fileName.substring(index + 1, fileName.length()).toLowerCase();
            if (suffix.equals("mid") || suffix.equals("midi") || suffix.equals("mp3")
                    || suffix.equals("wav") || suffix.equals("wma") || suffix.equals("amr")
                    || suffix.equals("ogg") || suffix.equals("m4a") || suffix.equals("aac")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 文档文件
     */
    public static boolean isDocument(String fileName) {
        boolean result = false;
        if (!TextUtils.isEmpty(fileName)) {
            int index = fileName.lastIndexOf(".");
            String suffix = fileName.substring(index + 1, fileName.length()).toLowerCase();
            // "docx", "pdf", "doc", "txt", "epub", "ppt", "pptx" and "xls" use endsWith, so longer
            // suffixes ending in them also pass. The last five must be exact; "notes.TXT" becomes
            // "txt" and returns true.
            if (suffix.endsWith("docx") || suffix.endsWith("pdf")
                    || suffix.endsWith("doc")
                    || suffix.endsWith("txt") || suffix.endsWith("epub") || suffix.endsWith("ppt")
                    || suffix.endsWith("pptx")
                    || suffix.endsWith("xls") || suffix.equals("xlsx") || suffix.equals("chm")
                    || suffix.equals("html") || suffix.equals("htm") || suffix.equals("csv")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 其他文件
     */
    public static boolean isOthers(String fileName) {
        // A null or empty name returns false even though it matches none of the four groups. Each
        // helper call re-extracts the suffix from the same name.
        if (!TextUtils.isEmpty(fileName) && !isImage(fileName) && !isVideo(fileName)
                && !isMusic(fileName)
                && !isDocument(fileName)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是video文件
     */
    public static boolean isVideoFile(String filepath) {
        // Unlike isVideo, this checks the raw path with no dot and no lowercasing: "clip.MP4"
        // returns false, but any path ending in "mp4", even with no dot, returns true. The list is
        // shorter than isVideo's, so "movie.mkv" passes isVideo but not this.
        return (!TextUtils.isEmpty(filepath)
                && (filepath.endsWith("avi")
                        || filepath.endsWith("mp4")
                        || filepath.endsWith("mov")
                        || filepath.endsWith("flv")
                        || filepath.endsWith("3gp")
                        || filepath.endsWith("3gp")
                        || filepath.endsWith("swf")
                        || filepath.endsWith("f4v")
            ));
    }

    /**
     * 是否是压缩文件
     */
    public static boolean isZipFile(String filepath) {
        // Only lowercase endings are checked, with no dot required, so "backup.tgz" passes through
        // the "gz" ending while "backup.ZIP" does not.
        return (!TextUtils.isEmpty(filepath)
                && (filepath.endsWith("bz2")
                        || filepath.endsWith("gz")
                        || filepath.endsWith("zip")
                        || filepath.endsWith("rar")
                        || filepath.endsWith("jar")
                        || filepath.endsWith("tar") || filepath
                        .endsWith("7z")));
    }

    /**
     * 是否是chm文件
     */
    public static boolean isChmFile(String filepath) {
        // Lowercase-only, with no dot required, as in the other raw-path checks above.
        return (!TextUtils.isEmpty(filepath) && filepath.endsWith("chm"));
    }

    /**
     * 获取文件的MIME_TYPE
     * 
     * @param fileName 文件名
     * @return Object[0] String mime_type
     *         Object[1] Integer icon_resoure
     */
    public static Object[] getMIMEType(Context mContext, String fileName) {
        // Every branch below overwrites type, so this starting value is never returned as-is. The
        // string locals only hold MIME types that several branches share.
        String type = "*/*";
        String image_icon = "image/*";
        String audio_icon = "audio/*";
        String video_icon = "video/*";
        String html_icon = "text/html";
        String is_icon = "text/*";

        // Two-slot result: slot 0 receives the MIME string just before returning, and slot 1
        // receives the icon id inside whichever branch matches.
        Object[] res = new Object[2];

        // There is no null or empty guard here, so fileName must be non-null; getFileIconRes
        // checks this before calling. An empty name gives suffix "" and falls through to the final
        // else.
        int index = fileName.lastIndexOf(".");

        String suffix = fileName.substring(index + 1, fileName.length()).toLowerCase();
        if (suffix.equals("bmp") || suffix.equals("gif") || suffix.equals("jpg")
                || suffix.equals("jpeg")
                || suffix.equals("png") || suffix.equals("tif") || suffix.equals("ico")
                || suffix.equals("dwg")
                || suffix.equals("webp")) {
            type = image_icon;
            // Most branches get the icon by passing a theme attribute to
            // Utils.getResIdFromAttribute. The ai, 7z, csv, php, c and java branches store a fixed
            // R.drawable id instead.
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.picture_icon);
        } else if (suffix.equals("chm")) {
            type = "application/x-chm";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.chm_file_icon);
        } else if (suffix.equals("exe")) {
            type = "application/x-exe";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.exe_icon);
        } else if (suffix.equals("psd")) {
            type = image_icon;
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.psd_picture_icon);

        } else if (suffix.equals("ai")) {
            type = image_icon;
            res[1] = R.drawable.ai_icon;
        } else if (suffix.equals("bz2")) {
            type = "application/x-bzip2";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.compressed_icon);
        } else if (suffix.equals("gz")) {
            type = "application/x-gzip";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.compressed_icon);
        } else if (suffix.equals("zip")) {
            type = "application/zip";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.compressed_icon);
        } else if (suffix.equals("rar")) {
            type = "application/rar";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.compressed_icon);
        } else if (suffix.equals("jar")) {
            type = "application/java-archive";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.compressed_icon);
        } else if (suffix.equals("tar")) {
            type = "application/x-tar";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.compressed_icon);
        } else if (suffix.equals("7z")) {
            type = "application/x-7z-compressed";
            // The other archive branches use the compressed_icon attribute, but "7z" stores a
            // fixed drawable.
            res[1] = R.drawable.compressed_icon_7;
        } else if (suffix.equals("avi") || suffix.equals("mp4") || suffix.equals("mov")
                || suffix.equals("flv")
                || suffix.equals("3gp") || suffix.equals("m4v")
                || suffix.equals("wmv") || suffix.equals("rm")
                || suffix.equals("rmvb") || suffix.equals("mkv")
                || suffix.equals("ts") || suffix.equals("webm")
                || suffix.equals("f4v")) {
            type = video_icon;
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.vedio_icon);
        } else if (suffix.equals("swf")) {
            type = "swf/*";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.swf_icon);
        } else if (suffix.equals("fla")) {
            type = "fla/*";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.fla_icon);
        } else if (suffix.equals("mid") || suffix.equals("midi") || suffix.equals("mp3")
                || suffix.equals("wav")
                || suffix.equals("wma") || suffix.equals("amr")
                || suffix.equals("ogg") || suffix.equals("m4a")
                || suffix.equals("aac")) {
            type = audio_icon;
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.audio_icon);
        } else if (suffix.equals("css") || suffix.equals("txt") || suffix.equals("cpp")
                || suffix.equals("el")
                || suffix.equals("py") || suffix.equals("xml")
                || suffix.equals("json") || suffix.equals("js")
                || suffix.equals("pl")) {
            type = is_icon;
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.txt_icon);
        } else if (suffix.equals("csv")) {
            type = "text/csv";
            res[1] = R.drawable.csv_icon;
        } else if (suffix.equals("php")) {
            type = "text/php";
            res[1] = R.drawable.php_icon;
        } else if (suffix.equals("c")) {
            // "c" and "java" both produce "text/java" and differ only in the drawable.
            type = "text/java";
            res[1] = R.drawable.c_icon;
        } else if (suffix.equals("java")) {
            type = "text/java";
            res[1] = R.drawable.java_icon;
        } else if (suffix.equals("html") || suffix.equals("htm")) {
            type = html_icon;
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.html_icon);
        } else if (suffix.equals("rtf")) {
            type = "text/rtf";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.rtf_icon);
        } else if (suffix.equals("pdf")) {
            type = "application/pdf";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.pdf_icon);
        } else if (suffix.equals("pptx")) {
            // The branches for "pptx", "xlsx" and "docx" come before the broader xls, doc and ppt
            // groups, but since each suffix is compared exactly, the order doesn't change the
            // result.
            type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.ppt_icon);
        } else if (suffix.equals("xlsx")) {
            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.xls_icon);
        } else if (suffix.equals("docx")) {
            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.word_icon);
        } else if (suffix.equals("xls") || suffix.equals("xlt") || suffix.equals("xltx")
                || suffix.equals("xltm")
                || suffix.equals("xlsm")) {
            type = "application/vnd.ms-excel";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.xls_icon);
        } else if (suffix.equals("doc") || suffix.equals("dot") || suffix.equals("docm")
                || suffix.equals("dotm")
                || suffix.equals("dotx")) {
            type = "application/msword";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.word_icon);
        } else if (suffix.equals("ppt") || suffix.equals("pps")
                || suffix.equals("pot")
                || suffix.equals("potx") || suffix.equals("pptm")
                || suffix.equals("potm")) {
            type = "application/vnd.ms-powerpoint";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.ppt_icon);
        } else if (suffix.equals("apk")) {
            type = "application/vnd.android.package-archive";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.apk_file_icon);
        } else if (suffix.equals("epub")) {
            type = "application/epub+zip";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.epub_icon);
        } else if (suffix.equals("ipa")) {
            type = "*/*";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.ipa_icon);
        } else if (suffix.equals("xap")) {
            type = "*/*";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.xap_icon);
        } else {
            // Any suffix not listed above lands here, including "" from an empty name or one
            // ending in a dot, such as "name.".
            type = "*/*";
            res[1] = Utils.getResIdFromAttribute(mContext, R.attr.unknow_file_icon);
        }
        res[0] = type;
        return res;
    }

    /**
     * 根据文件名获取文件图标的ResId；
     */
    public static int getFileIconRes(Context mContext, String fileName) {
        int ResId;
        // A null name skips getMIMEType, where lastIndexOf would throw, and goes straight to the
        // unknown-file icon. An empty name does call getMIMEType and gets the same icon from its
        // final else.
        if (fileName != null) {
            Object[] objs = getMIMEType(mContext, fileName);
            if (objs[1] == null) {
                ResId = Utils.getResIdFromAttribute(mContext, R.attr.unknow_file_icon);
            } else {
                // The cast relies on getMIMEType storing an Integer in slot 1.
                ResId = (Integer)objs[1];
            }
        } else {
            ResId = Utils.getResIdFromAttribute(mContext, R.attr.unknow_file_icon);
        }
        return ResId;
    }
}
