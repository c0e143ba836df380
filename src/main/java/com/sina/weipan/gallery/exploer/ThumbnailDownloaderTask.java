/*
 * The background step builds a cache key from the path, adding the copy ref in front when one is
 * set. It tries the local thumbnail file first. Otherwise it publishes an enlarged disk-cache
 * placeholder and downloads a thumbnail through one of three API calls into a file in the cache
 * directory. Progress reaches the UI thread in two shapes: a single placeholder bitmap, or a pair
 * of byte counts. Before each costly stage getAttachedImageView confirms the view is still bound
 * to this task. onPostExecute then shows the result or an error image, recycles the intermediate
 * bitmaps and hides the progress bar.
 */
package com.sina.weipan.gallery.exploer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.sina.VDisk.R;
import com.sina.weibo.sdk.utils.MD5;
import com.sina.weipan.activity.hotfiles.HotFileAdapter;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.CacheUtils;
import com.sina.weipan.util.image.ImageLoadTaskHelper;
import com.sina.weipan.util.image.ImageResizer;
import com.sina.weipan.util.image.ImageWorker;
import com.sina.weipan.util.net.ImageDownloader;
import com.sina.weipan.view.TouchImageView;
import com.ixsalix.android.VDiskAuthSession;
import com.ixsalix.log.Logger;
import com.ixsalix.net.ProgressListener;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VdiskAsyncTask;
import com.ixsalix.net.exception.VDiskException;
import com.ixsalix.utils.Digest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * Loads one image into a TouchImageView. It tries the local thumbnail file first, then downloads,
 * showing an enlarged disk-cache bitmap meanwhile. Results are added to the image cache under the
 * same key.
 */
public class ThumbnailDownloaderTask extends VdiskAsyncTask<String, Object, Bitmap>{
    /**
     * Passed to every API download and holds the open target stream, so cancel() can stop a
     * transfer through it without touching the AsyncTask's own cancelled flag.
     */
    private DownloadEntry downloadEntry = new DownloadEntry();
    private final WeakReference<TouchImageView> mImageViewReference;
    private ImageWorker mImageWorker;
    private TouchImageView imageView;
    private static final String TAG = ThumbnailDownloaderTask.class.getSimpleName();
    private Context ctx;
    public Object data;
    /**
     * The placeholder: a tenfold-enlarged copy of bm, published from doInBackground and recycled
     * in onPostExecute or onCancelled.
     */
    Bitmap big;
    private ProgressBar progressBar;
    Bitmap bm;
    /**
     * When non-empty, this is prepended to the path to form the cache key, and downloads go
     * through the share-friend thumbnail API.
     */
    private String mShareFriendFromCopyRef;
    private String mShareFriendPath;
    /**
     * Set once the placeholder has actually been handed to a view; onCancelled reads it so it does
     * not recycle a bitmap that view may still be drawing.
     */
    private boolean bigShown;
	public ThumbnailDownloaderTask(TouchImageView imageView,
			Context ctx,ProgressBar progressBar, ImageResizer imageWorker,String from_copy_ref) {
        this.ctx = ctx;
        this.imageView = imageView;
        this.progressBar = progressBar;
        mImageWorker = imageWorker;
        mShareFriendFromCopyRef = from_copy_ref;
        mImageViewReference = new WeakReference<TouchImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
        // params[0] is the path; an optional params[1] of "true" (any case, per Boolean.valueOf)
        // forces a fresh download and skips the local thumbnail file.
        data = params[0];
        String key = null;
        // For example, copy ref "abc" and path "/a.jpg" give the key "abc/a.jpg".
        if(!TextUtils.isEmpty(mShareFriendFromCopyRef)){
              mShareFriendPath = String.valueOf(data);
              key = mShareFriendFromCopyRef + mShareFriendPath;
        }else{
            key = String.valueOf(data);
        }
        Bitmap bitmap = null;
        boolean newHigh = false;
        if(params.length == 2){
            newHigh = Boolean.valueOf(params[1]);
        }
        // The cancel and attachment checks are repeated before each stage, so a task whose view
        // was rebound to a newer task stops without loading anything.
        if(!isCancelled() &&  getAttachedImageView() != null){
            File localThumbnail = CacheUtils.getThumbnailCacheFilePath(ctx, key);
            if(localThumbnail != null  &&!newHigh){
            	bitmap = ImageDownloader.getBitmapFromLocalCache(localThumbnail.getPath());
            }
        }
        if(bitmap == null && !isCancelled() && getAttachedImageView() != null){
            // A disk-cache hit only supplies the placeholder; the download below runs whether or
            // not bm was found.
            bm = mImageWorker.getImageCache().getBitmapFromDiskCache(key);
            Logger.d(TAG,  "bm: "+ bm + ", path: " + key);
            if(bm!= null){
                // Both sides grow tenfold, so a 64x48 cached bitmap becomes a 640x480 placeholder.
                big = big(bm);
                if(big!= null){
                    Logger.d(TAG, "big:" + big);
                    publishProgress(big);
                }
            }
            String pathReal = key;
            // copy_ref keys are resolved through HotFileAdapter's static map; a missing entry
            // yields null, which downloadThumbnail answers with null.
            if(pathReal.startsWith("copy_ref://")) {
            	pathReal=HotFileAdapter.sCopyRefUrlMap.get(key);
            }
            Logger.d(TAG,  "thumbnail download url: "+ pathReal);
            bitmap  = downloadThumbnail(pathReal);
            String largePath = "";
            if(bitmap != null){
                try {
                    // A copy is written to the big-thumbnail directory under the MD5 of the key; a
                    // VDiskException there is only logged and the bitmap is still returned.
                    largePath = BitmapUtils.createBigThumbnail(ctx)+ Digest.md5String(key);
                    ImageDownloader.saveBitmapToLocalCache(largePath, bitmap);
                } catch (VDiskException e) {
                    e.printStackTrace();
                }
            }
        }
        // The cache receives the bitmap whether it came from the local file or from the download.
        if(bitmap != null && mImageWorker.getImageCache() != null){
            mImageWorker.getImageCache().addBitmapToCache(key, bitmap,false);
        }
        return bitmap;
	}
	/**
     * Returns the ImageView associated with this task as long as the ImageView's task still
     * points to this task as well. Returns null otherwise.
     */
    private TouchImageView getAttachedImageView() {
        final TouchImageView imageView = mImageViewReference.get();
        Logger.d(TAG, "getAttachedImageView:" + imageView);
        final ThumbnailDownloaderTask bitmapWorkerTask = ImageLoadTaskHelper.getThumbnailDownloaderTask(imageView);
        // An identity comparison: if the view's current task is any other instance, this task's
        // output is dropped.
        if (this == bitmapWorkerTask) {
            return imageView;
        }
        return null;
    }
    private static Bitmap big(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(10f, 10f); // 长和宽放大缩小的比例
        // The filter flag smooths the enlargement; the result has 100 times the source's pixel
        // count.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Both intermediate bitmaps are recycled here and in onPostExecute, except that a
        // placeholder already shown in a view is left here; the isRecycled checks make a second
        // pass harmless.
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
        if (big != null && !bigShown && !big.isRecycled()) {
            big.recycle();
        }
    }

    @Override
    protected void onPostExecute( Bitmap result) {
        Logger.d(TAG, "thumbnail onPostExecute, isCanceled: "+isCancelled());
        // A cancelled task is treated like a failed one, so an attached view gets the error image.
        if(isCancelled()){
            result = null;
        }
        TouchImageView  imageView= getAttachedImageView();
        if(imageView != null){
               if (result != null) {
                    imageView.setImageBitmapResetBase(result, true);
                }else{
                    // Any null result, whether from failure or cancellation, shows the "cannot
                    // open" drawable.
                    Bitmap emptyBitmap = ((BitmapDrawable)ctx.getResources().getDrawable(R.drawable.image_cannot_open)).getBitmap();
                    imageView.setImageBitmapResetBase(emptyBitmap, true);
                }
        }
        Logger.d(TAG, "ThumbnailDownloaderTask: onPostExecute");
        // By this point an attached view has been given result or the error bitmap in place of the
        // placeholder.
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
        if (big != null && !big.isRecycled()) {
            big.recycle();
        }
        // The bar is filled and hidden whatever the outcome.
        if(progressBar!= null ){
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only the network transfer is cancelled here; isCancelled() stays false, so doInBackground
     * continues with whatever the API call returns.
     */
    public void cancel(){
        downloadEntry.cancel(false);
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        super.onProgressUpdate(progress);
        if (!isCancelled()) {
            // One element means the placeholder bitmap from doInBackground; two elements are the
            // Long byte counts sent by the progress listener.
            if(progress.length == 1){
                Logger.d(TAG, "onProgressUpdate:" + progress[0]);
                TouchImageView attachedView = getAttachedImageView();
                if (attachedView != null) {
                    attachedView.setImageBitmapResetBase((Bitmap)progress[0],  true);
                    bigShown = true;
                }
            }else if(progress.length == 2){
                long bytes = (Long)progress[0];
                long total = (Long)progress[1];
                // For example, 2048 of 8192 bytes gives 25. A total of 0 gives Infinity (cast to
                // Integer.MAX_VALUE), or NaN (cast to 0) when bytes is also 0.
                int percent = (int) (bytes * 100.0F / total);
                Logger.d(TAG, "ThumbnailDownloaderTask: bytes: "+bytes + ", total: " + total+ ", percent: "+percent
                );
                if(progressBar!= null ){
                    progressBar.setProgress((int) (bytes * 100.0F / total));
                }
            }
        }
    }
    /**
     * Returns null for a null path, for a target file that cannot be opened, or when the API call
     * or decode throws. Otherwise it decodes the downloaded file at width 800 and
     * TouchImageActivity.REQUIRED_BITMAP_HEIGHT.
     */
    public Bitmap downloadThumbnail(String path) {
          if (path == null) {
            return null;
           }
          Logger.d(TAG, "downloadThumbnail path: "+path);
          VDiskAPI<VDiskAuthSession> api = VDiskEngine.getInstance(ctx).getApi(ctx);
          File cacheDir = null;
          // On Froyo and later it uses the external cache directory when present, else internal
          // cache. Older builds put together the standard external cache path by hand and fall
          // back the same way.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
              if(ctx.getExternalCacheDir() != null  && ctx.getExternalCacheDir().exists()){
            	  cacheDir = ctx.getExternalCacheDir();
              }else{
                  cacheDir = ctx.getCacheDir();
              }
          } else {
              final String cacheDirectoryName =
                  "/Android/data/" + ctx.getApplicationInfo().packageName + "/cache/";
              File newFile = new File(Environment.getExternalStorageDirectory(), cacheDirectoryName);
              newFile.mkdirs();
              if(newFile != null && newFile.exists()){
            	  cacheDir = newFile;
              }else{
                  cacheDir = ctx.getCacheDir();
              }

          }
          Logger.d(TAG, "downloadThumbnail cache dir: "+cacheDir);
          // The file name is the MD5 hex of the path, so repeated loads of one path overwrite the
          // same file.
          File targetFile = new File(cacheDir.getPath() + "/" + MD5.hexdigest(path));
          Logger.d(TAG, "downloadThumbnail cache file: "+targetFile);
          Bitmap  bmp = null;
          FileOutputStream fops;
          try {
              fops = new FileOutputStream(targetFile);
          } catch (FileNotFoundException e) {
              Logger.w(TAG, "targetfile not exists");
              e.printStackTrace();
              return null;
          }
          // Stored on the entry so a cancel issued from another thread can reach the stream.
          downloadEntry.targetFileStream =  fops;
          ProgressListener progressListener = new ProgressListener() {

              @Override
              public int bufferSize() {
                  return 4*1024;
              }

              @Override
              public long progressInterval() {
                  return 100;
              }

              @Override
              public void onProgress(long progress, long total) {
                 // The Longs autoboxed here match the two-element branch of onProgressUpdate.
                 publishProgress(progress,total);
              }
          };
          // Paths starting with "http" use the share thumbnail call. Otherwise a non-empty copy
          // ref selects the share-friend call with the path saved in doInBackground. Every other
          // path uses the account's own thumbnail at 640x480.
          if(path.startsWith("http")){
              try {
                  api.getShareThumbnail(path, fops,progressListener,downloadEntry);
                  bmp = BitmapUtils.getScaledBitmap(targetFile, 800, TouchImageActivity.REQUIRED_BITMAP_HEIGHT);
              } catch (Throwable e) {
                    e.printStackTrace();
              }
          }else if(!TextUtils.isEmpty(mShareFriendFromCopyRef)){
              try {
                  Logger.d(TAG, "mFromCopyRef:"+ mShareFriendFromCopyRef + "==mShareFriendPath:"+mShareFriendPath);
                  api.getShareFriendThumbnail(mShareFriendFromCopyRef,mShareFriendPath, fops, VDiskAPI.ThumbSize.ICON_640x480,progressListener,downloadEntry);
                  bmp = BitmapUtils.getScaledBitmap(targetFile, 800, TouchImageActivity.REQUIRED_BITMAP_HEIGHT);
              } catch (Throwable e) {
                  e.printStackTrace();
              }
          }else{
              try {
                  api.getThumbnail(path, fops, VDiskAPI.ThumbSize.ICON_640x480,progressListener,downloadEntry);
                  bmp = BitmapUtils.getScaledBitmap(targetFile, 800, TouchImageActivity.REQUIRED_BITMAP_HEIGHT);
              } catch (Throwable e) {
                 e.printStackTrace();
              }
          }
          return bmp;
      }
}
