/*
 * Picks a source for each image from the prefix of its key and turns it into a Bitmap for the
 * ImageWorker base to cache and show. Local pictures go through ImageResizer's sampled decode, and
 * videos go through ThumbnailUtils. A remote image is first written to a temporary file in the
 * cache folder, then decoded sampled to mImageWidth by mImageHeight, and the file is removed. Any
 * exception along the way yields null instead of propagating.
 */
package com.sina.weipan.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.ixsalix.net.RESTUtility;
import com.ixsalix.net.VDiskAPI;
import com.sina.weipan.activity.hotfiles.HotFileAdapter;
import com.sina.weipan.server.VDiskEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageResizer that also fetches: "file://" paths are local images, "video://" paths local
 * videos (their frame), "http(s)://" URLs are downloaded, and any other data is a path on the
 * user's disk whose thumbnail comes from the service.
 */
public class ImageFetcher extends ImageResizer {

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }

    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    @Override
    protected Bitmap processBitmap(Object data, boolean isThumbnail) {
        // The remapped key only chooses the source; BitmapWorkerTask caches the result under the
        // original data it passed in.
        String key = String.valueOf(data);
        // Shared files are keyed by "copy_ref://<copy_ref>"; the lists record their thumbnail URL.
        if (HotFileAdapter.sCopyRefUrlMap.containsKey(key)) {
            key = HotFileAdapter.sCopyRefUrlMap.get(key);
        }
        try {
            if (key.startsWith("file://")) {
                return super.processBitmap(key.substring("file://".length()), isThumbnail);
            } else if (key.startsWith("video://")) {
                // The frame comes back at MINI_KIND size, without the resizer's sampling.
                return ThumbnailUtils.createVideoThumbnail(key.substring("video://".length()),
                        MediaStore.Images.Thumbnails.MINI_KIND);
            }
            // Each call gets a uniquely named temp file. The finally below deletes it even when
            // fetching or decoding fails.
            File file = File.createTempFile("fetch", null, mContext.getCacheDir());
            try {
                if (key.startsWith("http://") || key.startsWith("https://")) {
                    download(key, file);
                } else {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // A key without a known scheme is taken as a path on the service and
                        // fetched as a 640x480 thumbnail through the shared engine's API.
                        VDiskEngine.getInstance(mContext).getApi(mContext).getThumbnail(key, out,
                                VDiskAPI.ThumbSize.ICON_640x480, null, null);
                    } finally {
                        // The stream is closed before decoding so the decoder reads the complete
                        // file.
                        out.close();
                    }
                }
                return decodeSampledBitmapFromFile(file.getAbsolutePath(), mImageWidth, mImageHeight);
            } finally {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void download(String url, File file) throws Exception {
        // The URL is passed through RESTUtility.localUrl before connecting, and the response body
        // is copied unchanged into file.
        HttpURLConnection conn = (HttpURLConnection) new URL(RESTUtility.localUrl(url)).openConnection();
        try {
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
