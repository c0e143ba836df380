/*
 * Utilities used when sharing to WeChat. bmpToByteArray encodes a bitmap as PNG and can recycle
 * it; getHtmlByteArray downloads a URL, first passed through RESTUtility.localUrl, fully into
 * memory. getShareDrawable picks a drawable resource for a file name, checking TypeUtils
 * categories first and then fixed extensions.
 */
package com.sina.VDisk.wxapi;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.ixsalix.net.RESTUtility;
import com.sina.VDisk.R;
import com.sina.weipan.util.TypeUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers for WeChat shares: thumbnail bytes, the bytes behind a URL, and the file-type picture
 * that stands for a shared file.
 */
public class WXUtil {

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(CompressFormat.PNG, 100, output);
        // Recycling comes after compress has read the pixels; with needRecycle true the caller
        // must not use bmp again.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /** The bytes at url, or null when they can't be had. */
    public static byte[] getHtmlByteArray(final String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(RESTUtility.localUrl(url)).openConnection();
            // Any status other than 200 yields null without reading a body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The whole body is held in memory, so its size is bounded only by the heap.
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs on every path, including the early null return and any exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The picture of the file's type. */
    public static int getShareDrawable(String fileName) {
        // Lowercasing first makes ".PDF" match the ".pdf" test; a null name becomes "" and reaches
        // the unknown-file icon unless a TypeUtils check accepts it.
        String name = fileName == null ? "" : fileName.toLowerCase();
        // The TypeUtils categories are tested before the extension list, so a name one of them
        // accepts never reaches the later tests.
        if (TypeUtils.isImage(name)) {
            return R.drawable.picture_icon;
        } else if (TypeUtils.isVideo(name)) {
            return R.drawable.vedio_icon;
        } else if (TypeUtils.isMusic(name)) {
            return R.drawable.audio_icon;
        } else if (TypeUtils.isZipFile(name)) {
            return R.drawable.compressed_icon;
        } else if (name.endsWith(".pdf")) {
            return R.drawable.pdf_icon;
        } else if (name.endsWith(".doc") || name.endsWith(".docx")) {
            return R.drawable.word_icon;
        } else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
            return R.drawable.ppt_icon;
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            return R.drawable.xls_icon;
        } else if (name.endsWith(".txt")) {
            return R.drawable.txt_icon;
        } else if (name.endsWith(".apk")) {
            return R.drawable.apk_file_icon;
        }
        return R.drawable.unknow_file_icon;
    }
}
