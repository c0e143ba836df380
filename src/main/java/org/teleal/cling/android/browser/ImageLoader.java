package org.teleal.cling.android.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Shows small thumbnails of local image files: the default picture at once, the decoded thumbnail
 * when it is ready, unless the view has meanwhile been given another path.
 */
public class ImageLoader {

	private static final int THUMB_SIZE = 96;

	private final Bitmap defaultBitmap;

	public ImageLoader(Bitmap defaultBitmap, Context context) {
		this.defaultBitmap = defaultBitmap;
	}

	public void download(final String path, final ImageView view) {
		view.setImageBitmap(defaultBitmap);
		view.setTag(path);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int sample = 1;
				while (options.outWidth / (sample * 2) >= THUMB_SIZE
						&& options.outHeight / (sample * 2) >= THUMB_SIZE) {
					sample *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sample;
				return BitmapFactory.decodeFile(path, options);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && path.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
