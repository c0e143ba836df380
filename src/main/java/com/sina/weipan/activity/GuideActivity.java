/*
 * A first-run guide shown as a swipeable ViewFlow of GUIDE_PAGES pages: image pages first, then a
 * last page with an enter button and a share checkbox. The adapter decodes page bitmaps into mBms,
 * and onDestroy recycles them. onSwitched keeps the dot indicators in mImages in step with the
 * page shown. Both entering and the back key go to MainActivity; entering also posts a share
 * status if the checkbox is ticked.
 */
package com.sina.weipan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sina.VDisk.R;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Umeng;
import com.sina.weipan.view.ViewFlow;
import com.ixsalix.log.Logger;
import com.ixsalix.net.Version;

public class GuideActivity extends SherlockFragmentActivity implements VDFetchDataEventHandler,
		ViewFlow.ViewSwitchListener {

	private static final String TAG = GuideActivity.class.getSimpleName();

	// 引导页面显示张数
	private static int GUIDE_PAGES = 3;

	private ViewFlow mViewFlow;
	private CheckBox ch_weibo;
	private RelativeLayout bottomLayout;

	private ImageView[] mImages;
	/**
	 * Decoded bitmaps by page index, kept so onDestroy can recycle them; the last page's slot
	 * stays null.
	 */
	private Bitmap[] mBms;

	private Integer[] resIds = new Integer[] { R.drawable.guide_01, R.drawable.guide_02,
			R.drawable.guide_03 };

	private static final int REQUEST_WEIBO_GUIDE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_activity);
		VDiskApplication.getInstance().addActivity(this);
		mBms = new Bitmap[GUIDE_PAGES];
		for (int i = 0; i < GUIDE_PAGES; i++) {
			mBms[i] = null;
		}
		mViewFlow = (ViewFlow) findViewById(R.id.viewflow);
		mViewFlow.setAdapter(new ImageAdapter(this));
		mViewFlow.setOnViewSwitchListener(this);
		mImages = new ImageView[GUIDE_PAGES];
		mImages[0] = (ImageView) findViewById(R.id.iv_guide_bar1);
		mImages[1] = (ImageView) findViewById(R.id.iv_guide_bar2);
		mImages[2] = (ImageView) findViewById(R.id.iv_guide_bar3);
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	// 依赖于给出的图片数组
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return resIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The last position inflates the entry page. Its button calls Jump2Vdisk, tapping the
		 * bottom strip toggles the checkbox, and the checkbox is kept in ch_weibo for Jump2Vdisk
		 * to read. Other positions decode resIds[position] and stretch it over the page with
		 * FIT_XY.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			Logger.d(TAG, "getView position: " + position);
			View ret;
			if(position == GUIDE_PAGES - 1) {
				LayoutInflater layoutInflater = (LayoutInflater) 
						mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View itemLayout = layoutInflater.inflate(R.layout.gallery_item_view, null);
				ch_weibo = (CheckBox) itemLayout.findViewById(R.id.ch_weibo);
				itemLayout.findViewById(R.id.bt_enter)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Jump2Vdisk();
						}
					});
				
				bottomLayout = (RelativeLayout) itemLayout.findViewById(R.id.ll_share_weibo);
				bottomLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(ch_weibo != null) {
							ch_weibo.toggle();
						}
					}
				});
				
				ret = itemLayout;
			}
			else {
				ImageView i = new ImageView(mContext);
				ret = i;
				i.setScaleType(ImageView.ScaleType.FIT_XY);
				i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				Bitmap bm = BitmapFactory.decodeResource(getResources(),
						resIds[position % resIds.length]);
				i.setImageBitmap(bm);
				mBms[position] = bm;
			}
			return ret;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {
		// Back skips the guide and forwards this activity's extras to MainActivity.
		case KeyEvent.KEYCODE_BACK:
			Intent gotoSplashIntent = new Intent(this, MainActivity.class);
			gotoSplashIntent.putExtras(getIntent());
			startActivity(gotoSplashIntent);
			finish();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	private void sendGuideWeibo() {
		// The version name fills both format slots, and the current time is appended to the link
		// text.
		String status = String.format(getString(R.string.share_status), Version.getVerName(this),
				Version.getVerName(this)) + "http://weibo.example/p/0000000000?timeline=" + System.currentTimeMillis();
		// The result comes back through handleServiceResult, which ignores every request code.
		VDiskEngine.getInstance(this).sendWeiboStatus(this,
				REQUEST_WEIBO_GUIDE, status, null, null);
	}

	/** 引导页面资源空间释放 */
	@Override
	protected void onDestroy() {
		// Exceptions are swallowed so that super.onDestroy still runs.
		try {
			for (int i = 0; i < GUIDE_PAGES; i++) {
				if (mBms[i] != null && !mBms[i].isRecycled()) {
					mBms[i].recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void Jump2Vdisk() {
		Intent gotoSplashIntent = new Intent(this, MainActivity.class);
		startActivity(gotoSplashIntent);
		finish();
		// The share status is sent after MainActivity has started and this activity has finished,
		// reading the checkbox state at that moment.
		if(ch_weibo != null && ch_weibo.isChecked()) {
			sendGuideWeibo();
		}
	}
	
	@Override
	public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
		switch (requestCode) {

		default:
			break;
		}
	}

	@Override
	public void onSwitched(View view, int position) {
		// Highlights the current dot and resets its neighbours: position 1 resets dots 0 and 2,
		// position 0 resets dot 1, and position 2 resets dot 1.
		mImages[position].setImageResource(R.drawable.dot_selected);
		if (position - 1 >= 0 && position + 1 < GUIDE_PAGES) {
			mImages[position - 1].setImageResource(R.drawable.dot);
			mImages[position + 1].setImageResource(R.drawable.dot);
		} else if (position == 0) {
			mImages[position + 1].setImageResource(R.drawable.dot);
		} else if (position == GUIDE_PAGES - 1) {
			mImages[position - 1].setImageResource(R.drawable.dot);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts on resume and ends on pause.
		Umeng.onPageStartAndResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Umeng.onPageEndAndPause(this);
	}
}
