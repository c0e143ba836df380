/*
 * Loads thumbnails for the adapter items at positions from the start index up to, but not
 * including, the end index, and refreshes the grid whenever one arrives. Each item's path is
 * looked up in MediaStore's image table to find its row ID, and the system's micro thumbnail for
 * that ID is stored in the item's image field.
 */
package com.sina.weipan.gallery.select;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.sina.weipan.activity.upload.UploadGalleryListAdapter;
import com.ixsalix.log.Logger;

public class ImageLoadTask extends BaseThumbnailAsyncLoadTask {

	private static final String TAG = ImageLoadTask.class.getSimpleName();

	private UploadGalleryListAdapter adapter;
	int  mStartIndex;
	int  mEndIndex; 
	private Context mContext;
	
	/**
	 * The end index is exclusive and must not exceed adapter.getCount(); GalleryLoadTask passes
	 * either the count or 18.
	 */
	public ImageLoadTask(Context context, UploadGalleryListAdapter adapter,int _start_index,int _end_index){
		
		Logger.i(TAG, "ImageLoadTask()");
		this.mContext = context;
		this.adapter = adapter;
		mStartIndex = _start_index;
		mEndIndex = _end_index;
	}
	
	@Override
	protected Void doInBackground(Object[]... params) {
		
		Logger.i(TAG, "doInBackground()");
		
		Bitmap _result;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		FileItem bean;
		Logger.i(TAG, "doInBackground()" + mStartIndex + "===>" + mEndIndex + "===>count" + adapter.getCount());
		// Refreshes once before any thumbnail is loaded, so the grid draws the entries at once.
		publishProgress();
		// The start index field itself advances, so the task's position is kept in the object as
		// it goes.
		for(;mStartIndex < mEndIndex;mStartIndex++){
			
			bean = adapter.getItem(mStartIndex);
			// An error on one item skips only that item; items left without a bitmap keep a null
			// image.
			try {
				_result = getImageThumbnail(mContext.getContentResolver(), bean.path);
				if(_result != null){
					bean.image = _result;
					publishProgress();
				}
			} catch (Exception e) {
				
			}
		}
		
		return null;
		
	}
	
	/**
	 * Returns null when no MediaStore row has this path or when the thumbnail call throws.
	 */
	public  Bitmap getImageThumbnail(ContentResolver cr, String path) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Logger.e(TAG,"" + TAG + ":PATH:" + path);
		// Matches the DATA column against the path, ignoring case, so "/sdcard/A.jpg" finds a row
		// stored as "/sdcard/a.jpg".
		String where = MediaStore.Images.Media.DATA + " = ? COLLATE NOCASE";
		Logger.v(TAG, "where = " + where);
		// 执行查询
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, where, new String[] { path }, sortOrder());
		cursor.moveToFirst();

		if (cursor != null && cursor.getCount() != 0) {
			Logger.v(TAG, "cursor = " + cursor.getCount());
			String imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			Logger.v(TAG, "imageId = " + imageId + ":==>cursor" + cursor.getCount());

			// The cursor is closed here once the ID has been read; the isClosed check below then
			// stops a second close.
			if (imageId != null) {
				cursor.close();
				try{
					long id = Long.parseLong(imageId);
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id,
							MediaStore.Images.Thumbnails.MICRO_KIND, opts);
				}catch(Throwable t){
					t.printStackTrace();
				}
				Logger.v(TAG, "bitmap = " + bitmap);
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return bitmap;

	}

	/**
	 * Called with no values; each call only redraws the grid so newly set bitmaps show.
	 */
	@Override
	public void onProgressUpdate(Void... values) {
		Logger.i(TAG, "onProgressUpdate()");
		if(!isCancelled()){
			adapter.notifyDataSetChanged();
		}
	}

}
