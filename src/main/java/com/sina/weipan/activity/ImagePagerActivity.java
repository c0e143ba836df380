/*
 * Shows a list of images as swipeable full-screen pages and offers share, save-to-VDisk and
 * download actions for the current one. onCreate copies the static request list from
 * DownloadManager, restores the start index and builds a ViewPager whose ImagePagerAdapter asks
 * each request to load locally or over HTTP. The request reports back through onComplete, which
 * either decodes a GIF (from a local file, the disk LRU cache or a fresh HTTP download) into a
 * GifImageView or hands the URL to Universal Image Loader through LoadImage. mPosition is the
 * shared index every action reads, and it is kept in step with the pager by the page-change
 * listener and the previous/next buttons. Save requests go to a directory picker first;
 * onActivityResult then starts VDiskEngine copy calls, whose results come back to
 * handleServiceResult.
 */
package com.sina.weipan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jakewharton.disklrucache.DiskCacheManager;
import com.jakewharton.disklrucache.DiskLruCache;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.VDisk.R;
import com.sina.VDisk.wxapi.VDiskExtendObject;
import com.sina.utils.Constants;
import com.sina.weipan.activity.hotfiles.HotFileAdapter;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.ClientRequest;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.domain.IClientRequest;
import com.sina.weipan.domain.IImageClientRequestCallBack;
import com.sina.weipan.domain.ImageClientRequest;
import com.sina.weipan.domain.User;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Umeng;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.sina.weipan.util.image.ImageResizer;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.sina.weipan.view.SeekArc;
import com.sina.weipan.view.TouchImageView;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.RESTUtility;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the single click listener for every header and bottom control, and as the VDiskEngine
 * result handler for the REQUEST_SAVE_TO_VDISK calls started in onActivityResult.
 */
public class ImagePagerActivity extends SherlockFragmentActivity implements
		View.OnClickListener, VDFetchDataEventHandler {

	private static final String TAG = ImagePagerActivity.class.getSimpleName();
	/**
	 * Bundle key for the pager index. On recreation, onCreate reads it back and it overrides the
	 * position passed in the intent.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";

	/**
	 * Fade duration in milliseconds shared by hideControls, showLocalControls and
	 * showPreviewControls.
	 */
	private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500;
	/**
	 * The only share request code that onActivityResult checks; a RESULT_OK under this code shows
	 * the share-succeeded toast.
	 */
	private static final int REQUEST_LINK_SHARE_TYPE_SMS = 1;
	private static final int REQUEST_LINK_SHARE_TYPE_OTHER = 0;

	/**
	 * Request code for the VDiskDirActivity directory picker started by the preview share button;
	 * its result drives the copy calls in onActivityResult.
	 */
	public static final int REQUEST_SAVE_DIR = 2;
	/**
	 * Passed as the request code to every VDiskEngine copy/save call, so handleServiceResult can
	 * tell those results apart.
	 */
	public static final int REQUEST_SAVE_TO_VDISK = 11;
	private static final int REQUEST_SHARE_LINK = 4;

	public static final int SHARE_OTHER = 1;
	public static final int SHARE_SMS = 0;

	private Button mBtnBack;
	private TextView mPicName;
	private Button mPrevious;
	private Button mNext;
	private Button mMore;
	private ViewGroup mHeader;
	private ViewGroup mBottom;
	private ViewGroup mPreviewBottom;
	private LinearLayout mPreviewShare;
	private LinearLayout mPreviewDownload;
	private ImageView mShareOrSaveImageView;
	private TextView mSaveText;
	/**
	 * Holds this activity's own copy of the static request list; ImagePagerAdapter is given the
	 * same instance, so clearing it in onDestroy empties both.
	 */
	private ArrayList<ImageClientRequest> clientRequests;

	/**
	 * True while the header and a bottom bar are shown; each tap on a page image reads it to
	 * decide between hiding and showing.
	 */
	private boolean mControlsShow;
	/**
	 * Taken from the intent; picks the bottom bar shown on tap: the local bar when true, the
	 * preview share/download bar when false.
	 */
	private boolean mFromLocal;
	private ViewPager pager;
	/**
	 * Index of the page on screen, used by every share, save, download and title update; it must
	 * stay within 0..size-1 for the get calls that use it.
	 */
	private int mPosition;

	/**
	 * ImageFetcher with a named ImageCache, passed into each request's fork call; its memory cache
	 * is evicted in onDestroy.
	 */
	private ImageResizer mImageWorker;

	private ImageView mPre_download_icon;
	/**
	 * Both share flags are reread from the intent in updateShowInfo; onResume and onPause use them
	 * to choose the analytics page name.
	 */
	private boolean sharePublicType = false;
	private boolean shareFriendType = false;
	/**
	 * Read from the intent's extend_entry extra when a save directory comes back; when present, it
	 * triggers an extra copy using its copy ref and access code.
	 */
	private VDiskExtendObject mExtendEntry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme and requestWindowFeature come before super.onCreate and setContentView,
		// because window features must be requested before content is set.
		Utils.setTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);

		Bundle bundle = getIntent().getExtras();

		assert bundle != null;
		// A shallow copy, so later changes to DownloadManager.sClientRequests do not change the
		// pager's page count under it.
		clientRequests = new ArrayList<ImageClientRequest>(
				DownloadManager.sClientRequests);
		mPosition = bundle.getInt(
				Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_POSITION, 0);
		mFromLocal = bundle
				.getBoolean(
						Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_DOWNLOAD_LOCAL_SOURCE,
						false);

		// Saved state wins over the intent, so a rotated screen reopens on the page it left rather
		// than the page originally opened.
		if (savedInstanceState != null) {
			mPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// Options for every LoadImage call: memory and disk caching, exact scaling, EXIF rotation,
		// and RGB_565, which stores 2 bytes per pixel instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.cacheInMemory(true).displayer(new SimpleBitmapDisplayer())
				.build();

		pager = (ViewPager) findViewById(R.id.pager);
		// setCurrentItem runs before the listener is attached, so the initial jump does not fire
		// onPageSelected; updateShowInfo is called explicitly further down instead.
		pager.setAdapter(new ImagePagerAdapter(this, clientRequests));
		pager.setCurrentItem(mPosition);
		pager.setOnPageChangeListener(mPageChangeListener);
		pager.setAnimationCacheEnabled(false);

		mBtnBack = (Button) findViewById(R.id.btn_back);
		mHeader = (ViewGroup) findViewById(R.id.ll_header);
		mBottom = (ViewGroup) findViewById(R.id.ll_bottom);
		mPreviewBottom = (ViewGroup) findViewById(R.id.ll_preview_bottom);
		mPicName = (TextView) findViewById(R.id.tv_pic_name);
		mNext = (Button) findViewById(R.id.btn_next);
		mNext.setOnClickListener(this);
		mPrevious = (Button) findViewById(R.id.btn_pre);
		mPrevious.setOnClickListener(this);
		mMore = (Button) findViewById(R.id.btn_share);

		mPreviewShare = (LinearLayout) findViewById(R.id.ll_preview_share);

		mShareOrSaveImageView = (ImageView) findViewById(R.id.iv_share_or_save);

		mPre_download_icon = (ImageView) findViewById(R.id.pre_download_icon);

		mPreviewDownload = (LinearLayout) findViewById(R.id.ll_preview_download);

		mSaveText = (TextView) findViewById(R.id.save);
		// With zero or one image there is nowhere to move, so both arrows are hidden; INVISIBLE
		// keeps their layout space.
		if (clientRequests.size() < 2) {
			mNext.setVisibility(View.INVISIBLE);
			mPrevious.setVisibility(View.INVISIBLE);
		}
		mMore.setOnClickListener(this);

		mBtnBack.setOnClickListener(this);

		mPreviewShare.setOnClickListener(this);
		mPreviewDownload.setOnClickListener(this);

		mImageWorker = new ImageFetcher(this, 80);
		mImageWorker.setImageCache(new ImageCache(this, "vdisk_thumnail"));

		// Controls start hidden, so the first tap on a page shows them; updateShowInfo then fills
		// the title and save label for mPosition.
		hideControls();
		updateShowInfo();

		// The disk cache opened here is used by onComplete to store and look up downloaded GIF
		// bytes, and it is closed in onDestroy.
		initDiskCache();

		if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
			setNightTheme();
		} else {
			clearNightTheme();
		}
	}

	private void initDiskCache() {
		mDiskLruCache = DiskCacheManager.openOrCreate(this);
	}

	/**
	 * Dims each control's drawable to alpha 150 of 255 (about 59% opacity). For the back and share
	 * buttons, it dims compound drawable [0], the left one. Every view and drawable is
	 * null-checked, so a layout without an icon is simply skipped.
	 */
	private void setNightTheme() {
		if (mBtnBack != null && mBtnBack.getCompoundDrawables()[0] != null) {
			mBtnBack.getCompoundDrawables()[0].setAlpha(150);
		}
		if (mNext != null && mNext.getBackground() != null) {
			mNext.getBackground().setAlpha(150);
		}
		if (mPrevious != null && mPrevious.getBackground() != null) {
			mPrevious.getBackground().setAlpha(150);
		}

		if (mMore != null && mMore.getCompoundDrawables()[0] != null) {
			mMore.getCompoundDrawables()[0].setAlpha(150);
		}

		if (mShareOrSaveImageView != null
				&& mShareOrSaveImageView.getDrawable() != null) {
			mShareOrSaveImageView.getDrawable().setAlpha(150);
		}

		if (mPre_download_icon != null && mPre_download_icon.getDrawable() != null) {
			mPre_download_icon.getDrawable().setAlpha(150);
		}
	}

	/**
	 * Mirror of setNightTheme, restoring the same drawables to full opacity 255.
	 */
	private void clearNightTheme() {
		if (mBtnBack != null && mBtnBack.getCompoundDrawables()[0] != null) {
			mBtnBack.getCompoundDrawables()[0].setAlpha(255);
		}
		if (mNext != null && mNext.getBackground() != null) {
			mNext.getBackground().setAlpha(255);
		}
		if (mPrevious != null && mPrevious.getBackground() != null) {
			mPrevious.getBackground().setAlpha(255);
		}

		if (mMore != null && mMore.getCompoundDrawables()[0] != null) {
			mMore.getCompoundDrawables()[0].setAlpha(255);
		}

		if (mShareOrSaveImageView != null
				&& mShareOrSaveImageView.getDrawable() != null) {
			mShareOrSaveImageView.getDrawable().setAlpha(255);
		}

		if (mPre_download_icon != null && mPre_download_icon.getDrawable() != null) {
			mPre_download_icon.getDrawable().setAlpha(255);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the pager's current item rather than mPosition, so the saved value matches what
		// is actually on screen.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * Set while the user drags or the pager scrolls, and cleared once it settles or goes idle.
	 */
	private boolean mOnPagerScoll = false;

	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mOnPagerScoll = true;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Only DRAGGING sets the flag; SETTLING and IDLE both clear it.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				mOnPagerScoll = true;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				mOnPagerScoll = false;
			} else {
				mOnPagerScoll = false;
			}

		}

		@Override
		public void onPageSelected(int position) {
			// Each page change updates the shared index first, so updateShowInfo reads the name of
			// the new page.
			mPosition = position;
			updateShowInfo();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_LINK_SHARE_TYPE_SMS:
			if (resultCode == RESULT_OK && requestCode == REQUEST_LINK_SHARE_TYPE_SMS) {
				Utils.showToastString(this,
						getString(R.string.share_other_succeed), Toast.LENGTH_SHORT);
			}
			break;

		// The picker returns the chosen VDisk directory in the path extra. The session bundle
		// carries that path through VDiskEngine to handleServiceResult, which puts it in the
		// success broadcast.
		case REQUEST_SAVE_DIR:
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("path");
				Bundle session = new Bundle();
				session.putString("path", path);
				String newPath = null;

				assert getIntent().getExtras() != null;
				Bundle bundle = getIntent().getExtras();
				boolean fromPrivate = bundle
						.getBoolean(
								Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_PRIVATE_SOURCE,
								false);
				boolean fromShareFriend = bundle
						.getBoolean(
								Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_SHARE_FRIEND_SOURCE,
								false);
				// Images from the user's private files are not copied here; only hot-share and
				// friend-share images are.
				if (!fromPrivate) {
					ImageClientRequest imageClientRequest = clientRequests
							.get(mPosition);
					if (!fromShareFriend) {
						// For a public share, the copy runs only when valueOf(false, true) yields
						// a ShareEntry, because its copy_ref identifies the file to copy.
						VDiskAPI.Entry entry2 = imageClientRequest.valueOf(
								false, true);
						if (entry2 instanceof VDiskAPI.ShareEntry) {
							VDiskAPI.ShareEntry shareEntry = (VDiskAPI.ShareEntry) entry2;
							// Joins directory and file name with exactly one slash: "/Photos" +
							// "a.jpg" gives "/Photos/a.jpg", and "/Photos/" + "a.jpg" gives the
							// same.
							newPath = path + (path.endsWith("/") ? "" : "/")
									+ imageClientRequest.name;

							Logger.d(TAG, "copy_ref" + shareEntry.copy_ref);
							VDiskEngine
									.getInstance(this)
									.copyPublicOrDirectFileToVDisk(
											this,
											REQUEST_SAVE_TO_VDISK,
											shareEntry.copy_ref,
											newPath,
											null, session);
						}
					} else {
						// Friend-share entries are saved through saveShareFriendItem, which takes
						// both the copy_ref and the entry's original path.
						VDiskAPI.ShareFriendFileEntry shareFriendEntry = (VDiskAPI.ShareFriendFileEntry) imageClientRequest
								.valueOf(true, false);

						newPath = path + (path.endsWith("/") ? "" : "/")
								+ imageClientRequest.name;
						Logger.d("copy_ref", shareFriendEntry.copy_ref);
						VDiskEngine.getInstance(this).saveShareFriendItem(
								this,
								REQUEST_SAVE_TO_VDISK,
								shareFriendEntry.copy_ref,
								newPath,
								shareFriendEntry.path, session);
					}

				}
				Logger.d(TAG, "request save dir result ok, dir: " + path
						+ ", path: " + newPath);
				assert getIntent().getExtras() != null;
				Bundle wxBundle = getIntent().getExtras();
				// An extend entry in the intent triggers a further copy of its file_copy_ref into
				// newPath, with its access_code, reporting under the same request code.
				mExtendEntry = (VDiskExtendObject) wxBundle
						.getSerializable("extend_entry");

				if (mExtendEntry != null) {
					VDiskEngine
							.getInstance(this)
							.copyPublicOrDirectFileToVDisk(
									this,
									REQUEST_SAVE_TO_VDISK,
									mExtendEntry.file_copy_ref,
									newPath,
									mExtendEntry.access_code, session);

				}

			}
			break;

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opened by initDiskCache in onCreate and released by DiskCacheManager.close in onDestroy; GIF
	 * bytes are keyed by their real URL.
	 */
	DiskLruCache mDiskLruCache;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the GIF disk cache and stops the shared image loader's pending tasks before the
		// lists are dropped.
		DiskCacheManager.close(mDiskLruCache);
		imageLoader.stop();
		// Drops the current image's path from HotFileAdapter's copy-ref map; any exception is
		// swallowed, so an empty list or out-of-range index cannot stop the teardown.
		try {
			
			HotFileAdapter.sCopyRefUrlMap.remove(clientRequests.get(
					mPosition).path);
			
		} catch (Exception e) {

		}
		if (clientRequests != null) {
			clientRequests.clear();
		}
		// Frees the thumbnail bitmaps held in memory by the fetcher's cache, when a cache and
		// memory cache exist.
		final ImageCache imageCache = mImageWorker
				.getImageCache();

		if (imageCache != null && imageCache.getMemCache() != null) {
			imageCache.getMemCache().evictAll();
		}

	}

	/**
	 * Fades in the header and the local bottom bar and hides the preview bar. In night mode, a
	 * listener reapplies alpha 150 to the icons once the fade ends.
	 */
	private void showLocalControls() {
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		 if (Prefs.getThemeModePrefs(this) ==
		 Prefs.THEME_MODE_NIGHT) {
		 animation.setAnimationListener(new Animation.AnimationListener() {
		
		 @Override
		 public void onAnimationStart(Animation animation) {
		 }
		
		 @Override
		 public void onAnimationRepeat(Animation animation) {
		 }
		
		 @Override
		 public void onAnimationEnd(Animation animation) {
		 if (mBtnBack != null && mBtnBack.getCompoundDrawables()[0] != null) {
			 mBtnBack.getCompoundDrawables()[0].setAlpha(150);
		 }
		 if (mNext != null && mNext.getBackground() != null) {
			 mNext.getBackground().setAlpha(150);
		 }
		 if (mPrevious != null && mPrevious.getBackground() != null) {
			 mPrevious.getBackground().setAlpha(150);
		 }

		 if (mMore != null && mMore.getCompoundDrawables()[0] != null) {
			 mMore.getCompoundDrawables()[0].setAlpha(150);
		 }

		 if (mShareOrSaveImageView != null
		 && mShareOrSaveImageView.getDrawable() != null) {
			 mShareOrSaveImageView.getDrawable().setAlpha(150);
		 }

		 if (mPre_download_icon.getDrawable() != null) {
			 mPre_download_icon.getDrawable().setAlpha(150);
		 }
		 }
		 });
		 }
		// fillAfter keeps the faded-in state after the animation ends instead of snapping back.
		animation.setFillAfter(true);
		animation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		mHeader.startAnimation(animation);
		mBottom.startAnimation(animation);

		// mControlsShow flips at once, not when the animation ends, so a quick second tap already
		// hides the controls again.
		mControlsShow = true;
		mHeader.setVisibility(View.VISIBLE);
		mBottom.setVisibility(View.VISIBLE);
		mPreviewBottom.setVisibility(View.GONE);
	}

	/**
	 * Same as showLocalControls, but the preview share/download bar is made visible and the local
	 * bottom bar is GONE.
	 */
	private void showPreviewControls() {
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (mBtnBack != null && mBtnBack.getCompoundDrawables()[0] != null) {
						mBtnBack.getCompoundDrawables()[0].setAlpha(150);
					}
					if (mNext != null && mNext.getBackground() != null) {
						mNext.getBackground().setAlpha(150);
					}
					if (mPrevious != null && mPrevious.getBackground() != null) {
						mPrevious.getBackground().setAlpha(150);
					}

					if (mMore != null && mMore.getCompoundDrawables()[0] != null) {
						mMore.getCompoundDrawables()[0].setAlpha(150);
					}

					if (mShareOrSaveImageView != null
							&& mShareOrSaveImageView.getDrawable() != null) {
						mShareOrSaveImageView.getDrawable().setAlpha(150);
					}

					if (mPre_download_icon.getDrawable() != null) {
						mPre_download_icon.getDrawable().setAlpha(150);
					}
				}
			});
		}
		animation.setFillAfter(true);
		animation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		mHeader.startAnimation(animation);
		mBottom.startAnimation(animation);

		mControlsShow = true;
		mHeader.setVisibility(View.VISIBLE);
		mBottom.setVisibility(View.GONE);
		mPreviewBottom.setVisibility(View.VISIBLE);
	}

	/**
	 * Fades both bars out and sets all three bars GONE; mControlsShow becomes false, so the next
	 * tap shows them again.
	 */
	private void hideControls() {
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setFillAfter(true);
		animation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		mHeader.startAnimation(animation);
		mBottom.startAnimation(animation);

		mControlsShow = false;
		mHeader.setVisibility(View.GONE);
		mBottom.setVisibility(View.GONE);
		mPreviewBottom.setVisibility(View.GONE);
	}

	/**
	 * Loads a static image through Universal Image Loader with the shared options. The spinner
	 * shows when loading starts and hides on failure or completion. The view is cast to
	 * TouchImageView, so callers must pass the page's TouchImageView.
	 */
	private void LoadImage(String realUrl, final SeekArc spinner,
			ImageView imageView, final boolean showLoading) {
		imageLoader.displayImage(realUrl,
				imageView,
				options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String uri, View view,
							FailReason failReason) {
						String message = null;
						switch (failReason.getType()) {
						case IO_ERROR:
						case DECODING_ERROR:
						case NETWORK_DENIED:
						case OUT_OF_MEMORY:
						case UNKNOWN:
							message = getString(R.string.load_image_failed);
							break;
						}
						((TouchImageView) view)
								.setScaleType(ImageView.ScaleType.CENTER);
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
						Logger.d(TAG, "loadedImage:" + loadedImage);
						((TouchImageView) view)
								.setScaleType(ImageView.ScaleType.MATRIX);
					}

				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						Logger.d(TAG, "onProgressUpdate_bytes: " + current
								+ ", total: " + total + ", percent: "
								+ (int) (current * 100f / total));
						// When showLoading is false, progress is only logged and the arc is left
						// untouched.
						if (!showLoading || spinner == null)
							return;
						int progress = (int) (current * 100f / total);
						// instantiateItem starts the arc at 2, so only values above it move the
						// arc: 1% is ignored and 3% is shown.
						if (progress > 2) {
							spinner
									.setProgress(progress);
						}
					}
				});
	}

	private void updateShowInfo() {
		// With no requests there is no title to show, and get(mPosition) would throw.
		if (clientRequests == null || clientRequests.isEmpty())
			return;
		ImageClientRequest imageClientRequest = clientRequests.get(mPosition);
		mPicName.setText(imageClientRequest.getName());
		Bundle bundle = getIntent().getExtras();
		assert bundle != null;
		// Both flags are reread from the intent on each page change and stored in fields for
		// onResume and onPause.
		sharePublicType = bundle
				.getBoolean(
						Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_SHARE_PUBLIC_SOURCE,
						false);
		shareFriendType = bundle
				.getBoolean(
						Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_SHARE_FRIEND_SOURCE,
						false);

		// Public-share and friend-share sources turn the share button into a save-to-VDisk button.
		// Night mode dims the freshly set drawable, since setImageResource replaces the one
		// setNightTheme dimmed.
		if (sharePublicType) {
			mPicName.setText(imageClientRequest.getName());
			mSaveText.setText("保存到微盘");
			mShareOrSaveImageView.setImageResource(R.drawable.share_friend_save_to_vdisk);
			if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
				mShareOrSaveImageView.getDrawable().setAlpha(150);
			}
		}

		if (shareFriendType) {
			mSaveText.setText("保存到微盘");
			mShareOrSaveImageView.setImageResource(R.drawable.share_friend_save_to_vdisk);
			if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
				mShareOrSaveImageView.getDrawable().setAlpha(150);
			}
		}
	}

	/**
	 * Treats the request URI string as a local file path and wraps it as a file Uri for the share
	 * intent; returns null when the list is empty.
	 */
	private Uri getCurrentImageUri() {
		Uri uri = null;
		if (clientRequests == null || clientRequests.isEmpty())
			return uri;
		ImageClientRequest imageClientRequest = clientRequests.get(mPosition);
		File file = new File(imageClientRequest.getUri().toString());
		uri = Uri.fromFile(file);
		return uri;
	}

	/**
	 * The GIF decision rests only on the file name, via TypeUtils.isGif, not on the file contents.
	 */
	private boolean checkCurrentImageTypeGif(int position) {
		boolean result = false;
		if (clientRequests == null || clientRequests.isEmpty())
			return result;
		ImageClientRequest imageClientRequest = clientRequests.get(position);
		result = TypeUtils.isGif(imageClientRequest.getName());
		return result;
	}

	/**
	 * Builds one page per request and receives each request's load result in onComplete, where the
	 * page's views are handed back.
	 */
	public class ImagePagerAdapter extends PagerAdapter implements IImageClientRequestCallBack{

		private View mCurrentView;
		private LayoutInflater inflater;
		private ArrayList<ImageClientRequest> imageClientRequests;
		private Context mContext;

		/**
		 * Keeps the activity's list instance, so getCount follows the activity's clientRequests.
		 */
		ImagePagerAdapter(Context context,
				ArrayList<ImageClientRequest> clientRequests) {
			mContext = context;
			imageClientRequests = clientRequests;
			inflater = getLayoutInflater();
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// Records the view ViewPager treats as current; getPrimaryItem returns it.
			mCurrentView = (View) object;
		}

		public View getPrimaryItem() {
			return mCurrentView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Page count comes straight from the shared list.
			return imageClientRequests.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			final TouchImageView imageView = (TouchImageView) imageLayout
					.findViewById(R.id.image);
			final GifImageView gifImageView = (GifImageView)imageLayout
					.findViewById(R.id.giv);
			final SeekArc spinner = (SeekArc) imageLayout
					.findViewById(R.id.seekArc);
			// Configures the arc as a full 360-degree ring with progress 2.0, the same threshold
			// the progress handlers compare against.
			spinner.setSweepAngle(360);
			spinner.setArcRotation(180);
			spinner.setStartAngle(180);
			spinner.setArcWidth(15);
			spinner.setProgressWidth(6);
			spinner.setProgress(2.0F);

			imageView.setClickable(true);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mControlsShow) {
						hideControls();
					} else {
						if (mFromLocal) {
							showLocalControls();
						} else {
							showPreviewControls();
						}
					}
				}
			});
			
			
			
			gifImageView.setClickable(true);
			gifImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mControlsShow) {
						hideControls();
					} else {
						if (mFromLocal) {
							showLocalControls();
						} else {
							showPreviewControls();
						}
					}
				}
			});
			IClientRequest clientRequest = imageClientRequests.get(position);
			Logger.d(TAG, "clientRequest:" + clientRequest.getUri().toString());
			Logger.d(TAG, "position:" + position);
			// A request whose source exists and has a URI is loaded locally; everything else goes
			// through forkHttpRequest. Both pass this adapter as the callback.
			if (clientRequest.isExists() && clientRequest.getUri() != null) {
				clientRequest.forkLocalRequest(mContext, this,
						imageView, gifImageView, spinner, mImageWorker, checkCurrentImageTypeGif(position));
			} else {
				clientRequest.forkHttpRequest(mContext, this,
						imageView, gifImageView, spinner, mImageWorker, checkCurrentImageTypeGif(position));
			}
			// Inserts the page at index 0 of the container and returns the layout itself as the
			// key object for isViewFromObject.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches its key object only when they are the same view, since
			// instantiateItem returns the inflated layout.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void onComplete(Object object, ImageView imageView, final GifImageView gifImageView,
				final SeekArc spinner, boolean isGif) {
			// A server's address (a friend's thumbnail names the files host) goes to the host setting.
			final String realUrl = RESTUtility.localUrl((String) object);
			Logger.d(TAG, "realUrl:" + realUrl);

			
			// Local helper that closes over realUrl and this page's views, so each callback can
			// fall back to LoadImage with the same targets.
			class GifHandle
			{
				/**
				 * Returns null when the file cannot be decoded as a GIF; showDrawable treats null
				 * as a signal to load it as a static image.
				 */
				GifDrawable fromFile(File file)
				{
					 
					GifDrawable drawable = null;
					try {
						drawable = new GifDrawable(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
					return drawable;
				}
				
				
				void showDrawable(GifDrawable drawable, boolean showLoading)
				{
					// Falls back to a static load when decoding failed, or when the loop count is
					// exactly 1. Otherwise the animation goes into gifImageView and the static
					// view and spinner are hidden.
					if(drawable == null)
					{
						LoadImage(realUrl, spinner,
								imageView, showLoading);
					}else
					{		
							if(drawable.getLoopCount() == 1)
							{
								LoadImage(realUrl, spinner,
										imageView, showLoading);
							}else
							{
								gifImageView.setImageDrawable(drawable);
								imageView.setVisibility(View.GONE);
								spinner.setVisibility(View.GONE);
							}
							
					}
				}
			}

			
			final GifHandle gh = new GifHandle();

			if (isGif && !TextUtils.isEmpty(realUrl)) {
				if(realUrl.startsWith("file://"))
				{
					File file = new File(realUrl.substring("file://".length()));
					if(file != null && file.exists())
					{
						gh.showDrawable(gh.fromFile(file),true);
					}
				}else
				{
					// Looks up earlier downloaded bytes by the real URL; a hit avoids another
					// network request.
					File file = DiskCacheManager.getFile(mDiskLruCache, realUrl);
					if(file != null && file.exists())
					{
						gh.showDrawable(gh.fromFile(file), true);
					}else
					{
						// On a cache miss, the GIF is fetched as raw bytes so it can be decoded
						// and cached.
						AsyncHttpClient asyncHttpClient = ClientRequest
								.getAsyncHttpClient(mContext);
						asyncHttpClient.get(realUrl,
								new BinaryHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode, Header[] headers,
											byte[] bytes) {
										GifDrawable drawable = null;
										try {
											// The bytes are cached even if decoding failed;
											// showLoading is false because the download has
											// already finished.
											drawable = new GifDrawable(bytes);
										} catch (IOException e) {
											e.printStackTrace();
										}
										DiskCacheManager.put(mDiskLruCache, realUrl, bytes);
										gh.showDrawable(drawable, false);
									}

									@Override
									public void onFailure(int statusCode, Header[] headers,
											byte[] responseBody, Throwable error) {
										// On a download failure, the static view is made visible
										// and the image goes through LoadImage with progress
										// shown.
										imageView.setVisibility(View.VISIBLE);
										spinner.setVisibility(View.GONE);
										LoadImage(realUrl, spinner,
												imageView, true);
									}
									
									@Override
									public void onProgress(int bytesWritten,
											int totalSize) {
										super.onProgress(bytesWritten, totalSize);
										if (spinner != null) {
											// Example: 300 of 1200 bytes written gives 300 * 100 /
											// 1200 = 25; values of 2 or less are skipped, matching
											// the initial arc value.
											int progress = (int) (bytesWritten * 100f / totalSize);
											if (progress > 2) {
												spinner
												.setProgress(progress);
											}
										}
									}

								});
					}
				}
			} else {
				// Non-GIF images, and GIFs with an empty URL, take the static path with progress
				// shown.
				LoadImage(realUrl, spinner,
						imageView, true);
			}
		}
	}

	/**
	 * Shared Universal Image Loader singleton used by LoadImage; onDestroy stops it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			ImagePagerActivity.this.finish();
			break;
		}

		case R.id.btn_pre: {
			// Moves back one page when not already at index 0. onPageSelected then sets mPosition
			// to the same value and refreshes the title.
			if (mPosition > 0) {
				pager.setCurrentItem(--mPosition);
			} else {
				Toast.makeText(this, R.string.already_first_page,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

		case R.id.btn_share: {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_STREAM, getCurrentImageUri());
			share.addCategory(Intent.CATEGORY_DEFAULT);
			share.setType("image/*");
			startActivity(share);
			break;
		}

		case R.id.btn_next: {
			if (clientRequests == null || clientRequests.isEmpty())
				return;
			// The last valid index is size - 1; at it, a toast is shown instead of moving.
			if (mPosition < clientRequests.size() - 1) {
				pager.setCurrentItem(++mPosition);
			} else {
				Toast.makeText(this, R.string.already_last_page,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// Hides the controls, then requires login and network. Private images open
		// PrivateShareActivity with a one-element list. Other images open the directory picker,
		// and onActivityResult continues the save.
		case R.id.ll_preview_share: {
			hideControls();
			if (!User.isUserLogined(this)) {
				Utils.showLoginWhenSaveOrDownload(this, true);
			} else {
				if (NetworkUtil.isNetworkAvailable(this)) {
					assert getIntent().getExtras() != null;
					Bundle bundle = getIntent().getExtras();
					boolean fromPrivate = bundle
							.getBoolean(
									Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_PRIVATE_SOURCE,
									false);
					if (fromPrivate) {
						VDiskAPI.Entry entry = clientRequests.get(mPosition)
								.valueOf(false, false);
						VDiskAPI.VDiskEntry vdiskEntry = (VDiskAPI.VDiskEntry) entry;
						FileListElt fileListElt = new FileListElt(vdiskEntry);
						ArrayList<FileListElt> tmpList = new ArrayList<FileListElt>();
						tmpList.add(fileListElt);
						Intent intent = new Intent(this,
								PrivateShareActivity.class);
						intent.putExtra("file_info_list", tmpList);
						startActivity(intent);

					} else {
						UserReport.onEvent(this, "hot_share_picture_save");
						Intent i = (new Intent(this, VDiskDirActivity.class));
						startActivityForResult(i, ImagePagerActivity.REQUEST_SAVE_DIR);
					}

				} else {
					Utils.showToast(this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
				}
			}
			break;
		}

		// Hides the controls and requires login. A file already on disk, matched by name, md5 and
		// sha1, is not downloaded again. Otherwise a DownloadEntry is built for the source
		// (private, friend share or public share) and passed to initDownloadFile.
		case R.id.ll_preview_download: {
			hideControls();

			if (!User.isUserLogined(this)) {
				Utils.showLoginWhenSaveOrDownload(this, true);
			} else {

				ImageClientRequest imageClientRequest = clientRequests
						.get(mPosition);
				File localFile = DownloadManager.getDonwloadLocalFile(this,
						imageClientRequest.name, imageClientRequest.md5,
						imageClientRequest.sha1);
				if (localFile != null) {
					Utils.showToast(this,
							R.string.local_file_exits, Toast.LENGTH_SHORT);
				} else {
					UserReport.onEvent(this, "hot_share_picture_download");
					assert getIntent().getExtras() != null;
					Bundle bundle = getIntent().getExtras();
					boolean fromShareFriend = bundle
							.getBoolean(
									Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_SHARE_FRIEND_SOURCE,
									false);

					boolean fromPrivate = bundle
							.getBoolean(
									Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_PRIVATE_SOURCE,
									false);
					if (fromPrivate) {
						VDiskAPI.Entry entry = imageClientRequest.valueOf(
								false, false);
						// Private entries are built with the "0" tag and public-share entries with
						// "1"; friend-share entries use their own valueOf overload.
						DownloadEntry downloadEntry = DownloadEntry.valueOf(
								entry, "0");
						// An entry already in the download queue shows the file-is-downloading
						// toast; initDownloadFile is still called afterwards.
						if (DownloadManager.getInstance().getDownloadQueue()
								.contains(downloadEntry)) {
							Utils.showToast(this,
									R.string.file_is_downloading, Toast.LENGTH_SHORT);
						}
						DownloadManager.getInstance().initDownloadFile(
								VDiskDB.getInstance(this), this, downloadEntry,
								false);

					} else {
						if (fromShareFriend) {
							VDiskAPI.Entry entry = imageClientRequest.valueOf(
									true, false);
							DownloadEntry downloadEntry = DownloadEntry
									.valueOf((VDiskAPI.ShareFriendFileEntry) entry);
							if (DownloadManager.getInstance()
									.getDownloadQueue().contains(downloadEntry)) {
								Utils.showToast(this,
										R.string.file_is_downloading, Toast.LENGTH_SHORT);
							}
							DownloadManager.getInstance().initDownloadFile(
									VDiskDB.getInstance(this), this,
									downloadEntry, false);

						} else {
							VDiskAPI.Entry entry = imageClientRequest.valueOf(
									false, true);
							DownloadEntry downloadEntry = DownloadEntry
									.valueOf(entry, "1");
							if (DownloadManager.getInstance()
									.getDownloadQueue().contains(downloadEntry)) {
								Utils.showToast(this,
										R.string.file_is_downloading, Toast.LENGTH_SHORT);
							}
							DownloadManager.getInstance().initDownloadFile(
									VDiskDB.getInstance(this), this,
									downloadEntry, false);
						}

					}
				}

			}
			break;
		}

		}
	}

	@Override
	public void handleServiceResult(int requestCode, int errCode, Object data,
			Bundle session) {
		switch (requestCode) {
		case REQUEST_SAVE_TO_VDISK:
			if (errCode == 0) {
				Toast.makeText(this, R.string.save_to_vdisk_success,Toast.LENGTH_SHORT).show();
				VDiskAPI.VDiskEntry entry = (VDiskAPI.VDiskEntry) data;
				String path = session.getString("path");
				Intent intent = new Intent(
						"com.sina.weipan.action.SAVE_TO_VDISK_SUCCESS_ACTION");
				intent.putExtra("path", path);
				intent.putExtra("entry", (Parcelable) entry);
				sendBroadcast(intent);
			} else {
				VDiskException.toastErrMessage(this, errCode);
			}
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Umeng.onPageStartAndResume(this);
		if (shareFriendType) {
			UserReport.onResume(this,
					"friends_share_picture_browse_view_duration");
		} else if (sharePublicType) {
			UserReport.onResume(this,
					"hot_share_detail_picture_browse_view_duration");
		} else {
			UserReport.onResume(this, "vdisk_picture_browse_view_duration");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Umeng.onPageEndAndPause(this);
		if (shareFriendType) {
			UserReport.onPause(this,
					"friends_share_picture_browse_view_duration");
		} else if (sharePublicType) {
			UserReport.onPause(this,
					"hot_share_detail_picture_browse_view_duration");
		} else {
			UserReport.onPause(this, "vdisk_picture_browse_view_duration");
		}
	}
}
