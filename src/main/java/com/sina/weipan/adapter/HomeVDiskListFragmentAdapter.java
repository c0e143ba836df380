/*
 * Backs a file list or grid inside a VDiskListFragment and drives a per-item options popup.
 * getView builds or reuses WeiPanFileItemView or WeiPanFileGridItemView rows and fills them
 * through one shared ImageFetcher with a thumbnail cache. Each row's popup button is tagged with
 * its position and wired to mEditListener. A tap stores that position in mSelectPosition, picks
 * the popup's direction and shows one of three reused PopupWindows: folder, file on disk, or file
 * only on the server. Option clicks come back to onClick, which reads mSelectPosition again, hands
 * the action to the fragment and dismisses the popups, so mEditListener must run before onClick or
 * canPreview.
 */
package com.sina.weipan.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.activity.HomeVDiskActivity;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.domain.LocalFileInfo;
import com.sina.weipan.fragment.BackupFileFragment;
import com.sina.weipan.fragment.HomeVDiskFragment;
import com.sina.weipan.fragment.SearchVDiskFragment;
import com.sina.weipan.fragment.VDiskListFragment;
import com.sina.weipan.util.PopupWindowUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.sina.weipan.view.WeiPanFileGridItemView;
import com.sina.weipan.view.WeiPanFileItemView;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is also the click listener for every option row in all three popups and in
 * PopupWindowUtils.initPopupWindow, where it is passed as this.
 */
public class HomeVDiskListFragmentAdapter extends BaseAdapter implements View.OnClickListener{
	private static final String TAG = HomeVDiskListFragmentAdapter.class.getSimpleName();
	/**
	 * Owning fragment: it runs move, delete, rename, download, share and preview, and supplies the
	 * Activity used for views, resources and reporting.
	 */
	private VDiskListFragment mContext;
	/**
	 * Held by reference as passed to the constructor; getCount, getItem and every position lookup
	 * read this list directly.
	 */
	private List<FileListElt> mCurrentDataItems;
	private ImageFetcher mImageWorker;
	/**
	 * Defaults to false, meaning list mode; it picks the item view class, the popup button id, the
	 * button icons and the popup offsets.
	 */
	private boolean mGridModeDisplay;

	/**
	 * -1 means no selection; only list mode compares positions against it to set
	 * mSupportSingleSelect.
	 */
	private int mSelectItem = -1; // single select mode
	/**
	 * Written only by mEditListener from the tapped button's tag; onClick, canPreview and grid
	 * popup placement all index by it, so it must be set before they run.
	 */
	private int mSelectPosition = -1; // position of the item whose popup is shown
	
	/**
	 * Each popup is inflated on first use and reused afterwards; dismissPopupWindow closes
	 * whichever is showing.
	 */
	PopupWindow mPopupDir;
	PopupWindow mPopupLocalFile;
	PopupWindow mPopupVDiskFile;
	/**
	 * Result of checkUpOrDown for the most recent tap; the show methods use it to choose the
	 * background and the vertical offset.
	 */
	private boolean isPopupUp = false;
	
	/**
	 * When false, every bound row has its popup button set to GONE.
	 */
	private boolean isNeedPop = true;
	@Deprecated
	private SearchVDiskFragment sContext;
	/**
	 * Stays true unless the fragment is a SearchVDiskFragment; it is passed to checkUpOrDown.
	 */
	private boolean isHomeVDiskFragment = true;
	/**
	 * True for search and backup fragments; otherwise mEditListener opens a popup only when the
	 * host activity's current fragment is a HomeVDiskFragment.
	 */
	private boolean mPopupWindowCanShow;
	/**
	 * Set from the column count resource: 3 gives false, 4 gives true, and any other count leaves
	 * false.
	 */
	private boolean isPad = false;
	/**
	 * Upward offset as a multiple of the item height: for a 100 px row, (int)(-100 * 2.05) = -205,
	 * which moves the drop-down about two rows above the anchor's bottom edge.
	 */
	private static final double POPUP_UP_INDEX = 2.05;
	
	private static final int POPUP_FOR_DIR = 1;
	private static final int POPUP_FOR_LOCAL_FILE = 2;
	private static final int POPUP_FOR_VDISK_FILE = 3;
	/**
	 * Sorts the fragment into home, search or backup, stores the data and flag, reads the grid
	 * column count and prepares the thumbnail loader.
	 */
	public HomeVDiskListFragmentAdapter(VDiskListFragment context, List<FileListElt> dataItems, boolean isNeedPop) {
		if(context instanceof HomeVDiskFragment){
			isHomeVDiskFragment = true;
		}else if(context instanceof SearchVDiskFragment){
			isHomeVDiskFragment = false;
			sContext = (SearchVDiskFragment) context;
			mPopupWindowCanShow = true;
		}else if(context instanceof BackupFileFragment){//备份的文件夹需要显示更多的下拉框
			mPopupWindowCanShow = true;
		}
		
		mContext = context;
		mCurrentDataItems = dataItems;
		this.isNeedPop = isNeedPop;
		// The column count resource is read up to twice; only the values 3 and 4 change isPad.
		if(context.getResources().getInteger(R.integer.gridview_num_columns) == 3){
			isPad = false;
		}else if(context.getResources().getInteger(R.integer.gridview_num_columns) == 4){
			isPad = true;
		}

		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageWorker = new ImageFetcher(context.getActivity(), 80);
		// clearThumbnailCache clears this cache.
		mImageWorker.setImageCache(new ImageCache(context.getActivity(), "vdisk_thumnail"));
		// The placeholder shown while a thumbnail loads comes from the theme attribute, so it
		// follows the current theme.
		mImageWorker.setLoadingImage(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.picture_icon));
		mImageWorker.setImageFadeIn(false);
	}

	/**
	 * Does not call notifyDataSetChanged; rows switch layout only when they are next bound.
	 */
	public void setGridModeDisplay(boolean isGridModeDisplay) {

		mGridModeDisplay = isGridModeDisplay;
	}

	public int getCount() {

		return mCurrentDataItems.size();
	}

	public FileListElt getItem(int position) {

		return mCurrentDataItems.get(position);
	}

	public long getItemId(int position) {

		// The id is just the position, so it is not stable when the list changes.
		return position;
	}

	/**
	 * Unlike resetSelectItem, this does not notify, so the highlight appears only on the next
	 * rebind.
	 */
	public void selectItem(int selectItem) {

		mSelectItem = selectItem;
	}
	
	public void resetSelectItem() {

		mSelectItem = -1;
		notifyDataSetChanged();
	}
	
	/**
	 * A holder is created only for a new view; recycled views give back the holder stored in their
	 * tag. If position is out of range, the IndexOutOfBoundsException is logged and the incoming
	 * convertView, possibly null, is returned unchanged.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		FileListElt ele = null;
		try{
			Logger.d(TAG, "test listview");
			
			ele = mCurrentDataItems.get(position);
			ViewHolder holder = null;
			if (!mGridModeDisplay) {
				if (convertView == null) {
					convertView = new WeiPanFileItemView(mContext.getActivity(), ele);
					holder = new ViewHolder();
					// In list mode the popup button is enterBtn; grid mode uses ib_edit below.
					holder.mPopMenuView = (ImageButton) convertView.findViewById(R.id.enterBtn);

					convertView.setTag(holder);
				} 
				// Reading the holder back from the tag lets new and recycled views share one bind
				// path.
				holder = (ViewHolder) convertView.getTag();
				initListConvertView(convertView, position, ele, holder);

			} else if (mGridModeDisplay) {
				if (convertView == null) {
					convertView = new WeiPanFileGridItemView(mContext.getActivity(), ele);
					holder = new ViewHolder();
					holder.mPopMenuView = (ImageButton) convertView.findViewById(R.id.ib_edit);
					convertView.setTag(holder);
				} 
				holder = (ViewHolder) convertView.getTag();
				initGridConvertView(convertView, position, ele, holder);

			}
			
		}catch(IndexOutOfBoundsException e){
			Logger.d(TAG,e.getMessage(), e);
			e.printStackTrace();
		}
		return convertView;
	}

	
	/**
	 * Keeps the single-select flag on the FileListElt itself: only the element at mSelectItem gets
	 * true, and every other bound element is reset to false.
	 */
	private void initListConvertView(View convertView, int position, FileListElt ele, ViewHolder holder) {

		if (position == mSelectItem) {
			ele.mSupportSingleSelect = true;
		} else {
			ele.mSupportSingleSelect = false;
		}
		
		// set item info
		try{
			((WeiPanFileItemView) convertView).update(ele, mImageWorker);
		}catch(Exception e){
			// If update throws, for example on a recycled view of the other class, a fresh
			// WeiPanFileItemView is built for ele and updated.
			convertView = new WeiPanFileItemView(mContext.getActivity(), ele);
			((WeiPanFileItemView) convertView).update(ele, mImageWorker);
		}
		
		// isNeedPop is fixed at construction, so every row gets the same visibility.
		if(!isNeedPop){
			holder.mPopMenuView.setVisibility(View.GONE);
		}

		// Each bind resets the icon to the inactive arrow, undoing the active up or down arrow set
		// by mEditListener.
		holder.mPopMenuView.setImageResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.popup_arrow_inactive));
		// The position tag is rewritten on every bind because recycled buttons move between
		// positions; mEditListener reads it back.
		holder.mPopMenuView.setTag(position);
		holder.mPopMenuView.setOnClickListener(mEditListener);
		
	}

	/**
	 * Same as the list bind except there is no single-select marking and the icon is the grid
	 * arrow.
	 */
	private void initGridConvertView(View convertView, int position, FileListElt ele, ViewHolder holder) {
		
		// set item info
		try{
			((WeiPanFileGridItemView) convertView).update(ele, mImageWorker);		
		}catch(Exception e){
			convertView = new WeiPanFileGridItemView(mContext.getActivity(), ele);
			((WeiPanFileGridItemView) convertView).update(ele, mImageWorker);		
		}
		
		
		if(!isNeedPop){
			holder.mPopMenuView.setVisibility(View.GONE);
		}
	
		holder.mPopMenuView.setImageResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.item_grid_right_arrow));
		holder.mPopMenuView.setTag(position);
		holder.mPopMenuView.setOnClickListener(mEditListener);
	}
	
	/**
	 * Handles a tap on a row's popup button: records the position, reports the event, checks
	 * whether popups are allowed, then picks the direction and the popup type.
	 */
	View.OnClickListener mEditListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer position set when the row was bound.
			mSelectPosition = (Integer) v.getTag();
			//判断是不是查出来的结果，如果不是按平时的执行
			FileListElt ele = mCurrentDataItems.get(mSelectPosition);
			UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one", ele.entry.isDir ? "folder" : "file");
			boolean flag = false;
			// flag becomes true only when the host is a MainActivity or HomeVDiskActivity whose
			// current fragment is a HomeVDiskFragment.
			if(mContext.getActivity() != null){
				Activity activity = mContext.getActivity();
				if( activity instanceof MainActivity && ((MainActivity)activity).getCurrentFragment() instanceof HomeVDiskFragment ){
					flag = true;
				}else if(activity instanceof HomeVDiskActivity && ((HomeVDiskActivity)activity).getCurrentFragment() instanceof HomeVDiskFragment){
					flag = true;
				}
			}
			
			// Home lists open popups through flag; search and backup lists open them through
			// mPopupWindowCanShow.
			if(!mPopupWindowCanShow && !flag){
				return;
			}

			// The direction decided here is stored and then used by whichever show method runs
			// next.
			isPopupUp = PopupWindowUtils.checkUpOrDown(mContext.getActivity(), v, isHomeVDiskFragment, false);
			Logger.d(TAG,isPopupUp?"向上":"向下");
			
			// Only list mode shows a direction-specific active arrow on the button.
			if (!mGridModeDisplay) 
			{
				if (isPopupUp) {
					((ImageButton) v).setImageResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.popup_arrow_active_up));
				} else {
					((ImageButton) v).setImageResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.popup_arrow_active_down));
				}
			}
			
			// The local-file popup needs all three: isLocalExits, a non-empty localPath and the
			// file present on disk. For example, if isLocalExits is true but the file was deleted,
			// the server-file popup is shown.
			if(!ele.entry.isDir){
				if(ele.isLocalExits && !TextUtils.isEmpty(ele.localPath) && (new File(ele.localPath)).exists()){
					showLocalFileOption(v);
				}else{
					showVDiskFileOption(v);
				}
			}else{
				showDirOption(v);
			}
		}
	};
	
	/**
	 * Clears the thumbnail cache that getView fills through mImageWorker.
	 */
	public void clearThumbnailCache(){
		Logger.d(TAG, "mImageWorker.getImageCache().clearCaches();");	
		mImageWorker.getImageCache().clearCaches();
	}
	
	
	/**
	 * The anchor is the button's third ancestor, so this depends on the item views' layout
	 * nesting. The folder popup shows download, move, delete and rename, and hides share, more and
	 * preview.
	 */
	private void showDirOption(View mOption){
		View listItemView = (View) mOption.getParent().getParent().getParent();
		if (mPopupDir == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.file_list_item_popup, null, true);
			LinearLayout llDownload = (LinearLayout) view.findViewById(R.id.ll_download);
			llDownload.setOnClickListener(this);
			LinearLayout llShare = (LinearLayout) view.findViewById(R.id.ll_share);
			llShare.setOnClickListener(this);
			llShare.setVisibility(View.GONE);
			LinearLayout llMove = (LinearLayout) view.findViewById(R.id.ll_move);
			llMove.setOnClickListener(this);
			LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.ll_delete);
			llDelete.setVisibility(View.VISIBLE);
			llDelete.setOnClickListener(this);
			LinearLayout llRename = (LinearLayout) view.findViewById(R.id.ll_rename);
			llRename.setVisibility(View.VISIBLE);
			llRename.setOnClickListener(this);
			LinearLayout llMore = (LinearLayout) view.findViewById(R.id.ll_more);
			llMore.setVisibility(View.GONE);
			LinearLayout llPreview = (LinearLayout) view.findViewById(R.id.ll_preview);
			llPreview.setVisibility(View.GONE);
			view.setFocusableInTouchMode(true);
			// The popup is built with the height of the first anchor and reused for later taps.
			mPopupDir = PopupWindowUtils.initPopupWindow(mContext.getActivity(), listItemView.getHeight(), view, this);
		}
		
		// List mode sets the up or down background from the theme. In grid mode,
		// computeGridItemPopupDisplayLocation returns a background for the position, and 0 keeps
		// the current one.
		if(isPopupUp){
			if(!mGridModeDisplay){
				mPopupDir.getContentView().setBackgroundResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.popup_option_bg_up));
				mPopupDir.showAsDropDown(listItemView, 0, (int) (-listItemView.getHeight() * POPUP_UP_INDEX));
			}else{
				int resId = PopupWindowUtils.computeGridItemPopupDisplayLocation(mContext.getActivity(), isPopupUp, mSelectPosition);
				if(resId != 0){
					mPopupDir.getContentView().setBackgroundResource(resId);
				}
				// Upward grid offset is -(65dp + item height + 5dp); at density 2 with a 200 px
				// item this is -(130 + 200 + 10) = -340 px.
				mPopupDir.showAsDropDown(listItemView, 0, -(Utils.dip2px(mContext.getActivity(), 65) + listItemView.getHeight() + Utils.dip2px(mContext.getActivity(), 5)));
			}
		
		}else{
			if(!mGridModeDisplay){
				mPopupDir.getContentView().setBackgroundResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.popup_option_bg_down));
				// Downward popups sit 12dp up, overlapping the anchor's bottom edge.
				mPopupDir.showAsDropDown(listItemView, 0, Utils.dip2px(mContext.getActivity(), -12));
			}else{
				
				int resId = PopupWindowUtils.computeGridItemPopupDisplayLocation(mContext.getActivity(), isPopupUp, mSelectPosition);
				if(resId != 0){
					mPopupDir.getContentView().setBackgroundResource(resId);
				}
				mPopupDir.showAsDropDown(listItemView, 0, Utils.dip2px(mContext.getActivity(), -12));
			}
		}
		// Once showing, the height is reset: list mode uses item height + 1.5dp + 12dp, grid mode
		// uses 65dp + 1.5dp + 12dp. At density 2 with a 120 px row, list mode gives 120 + 3 + 24 =
		// 147 px.
		if(mPopupDir != null && mPopupDir.isShowing()){
			if(!mGridModeDisplay){
				mPopupDir.update(-1, listItemView.getHeight()+Utils.dip2px(mContext.getActivity(), 1.5f)+Utils.dip2px(mContext.getActivity(), 12));
			}else{
				mPopupDir.update(-1, Utils.dip2px(mContext.getActivity(), 65)+Utils.dip2px(mContext.getActivity(), 1.5f)+Utils.dip2px(mContext.getActivity(), 12));
			}
		}
	}
	
	/**
	 * Popup for a file already on disk: download, move, share, preview and more are shown, while
	 * delete and rename are hidden here and reached through the more dialog.
	 */
	private void showLocalFileOption(View mOption){
		View listItemView = (View) mOption.getParent().getParent().getParent();
		if (mPopupLocalFile == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.file_list_item_popup, null, true);
			LinearLayout llDownload = (LinearLayout) view.findViewById(R.id.ll_download);
			llDownload.setOnClickListener(this);
			LinearLayout llMove = (LinearLayout) view.findViewById(R.id.ll_move);
			llMove.setOnClickListener(this);
			LinearLayout llShare = (LinearLayout) view.findViewById(R.id.ll_share);
			llShare.setOnClickListener(this);
			LinearLayout llPreview = (LinearLayout) view.findViewById(R.id.ll_preview);
			llPreview.setVisibility(View.VISIBLE);
			llPreview.setOnClickListener(this);
			LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.ll_delete);
			llDelete.setVisibility(View.GONE);
			LinearLayout llRename = (LinearLayout) view.findViewById(R.id.ll_rename);
			llRename.setVisibility(View.GONE);
			LinearLayout llMore = (LinearLayout) view.findViewById(R.id.ll_more);
			llMore.setVisibility(View.VISIBLE);
			llMore.setOnClickListener(this);
			view.setFocusableInTouchMode(true);
			mPopupLocalFile = PopupWindowUtils.initPopupWindow(mContext.getActivity(), listItemView.getHeight(), view, this);
		}
		
		// The preview row is refreshed on every show because one popup is reused for different
		// files.
		final LinearLayout llPreview = (LinearLayout) mPopupLocalFile.getContentView().findViewById(R.id.ll_preview);
		final ImageView ivpreview = (ImageView) mPopupLocalFile.getContentView().findViewById(R.id.imageView_preview);
		final TextView tvpreview = (TextView) mPopupLocalFile.getContentView().findViewById(R.id.textView1);
		// canPreview reads the element at mSelectPosition. When enabled, the text color comes from
		// the theme; when disabled, the row stays visible but cannot be clicked and is greyed.
		if (canPreview()) {
			llPreview.setEnabled(true);
			ivpreview.setImageResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.option_popup_preview));
			tvpreview.setTextColor(Utils.getResDataFromAttribute(mContext.getActivity(), R.attr.popupTextColor));
		} else {
			llPreview.setEnabled(false);
			ivpreview.setImageResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.option_popup_preview_disable));
			tvpreview.setTextColor(Color.GRAY);
		}

		if(isPopupUp){
			if(!mGridModeDisplay){
				mPopupLocalFile.getContentView().setBackgroundResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.popup_option_bg_up));
				mPopupLocalFile.showAsDropDown(listItemView, 0, (int) (-listItemView.getHeight() * POPUP_UP_INDEX));
			}else{
				int resId = PopupWindowUtils.computeGridItemPopupDisplayLocation(mContext.getActivity(), isPopupUp, mSelectPosition);
				if(resId != 0){
					mPopupLocalFile.getContentView().setBackgroundResource(resId);
				}
				mPopupLocalFile.showAsDropDown(listItemView, 0, -(Utils.dip2px(mContext.getActivity(), 65) + listItemView.getHeight() + Utils.dip2px(mContext.getActivity(), 5)));
			}
		
		}else{
			if(!mGridModeDisplay){
				mPopupLocalFile.getContentView().setBackgroundResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.popup_option_bg_down));
				mPopupLocalFile.showAsDropDown(listItemView, 0, Utils.dip2px(mContext.getActivity(), -12));
			}else{
				
				int resId = PopupWindowUtils.computeGridItemPopupDisplayLocation(mContext.getActivity(), isPopupUp, mSelectPosition);
				if(resId != 0){
					mPopupLocalFile.getContentView().setBackgroundResource(resId);
				}
				mPopupLocalFile.showAsDropDown(listItemView, 0, Utils.dip2px(mContext.getActivity(), -12));
			}
		}
		if(mPopupLocalFile != null && mPopupLocalFile.isShowing()){
			if(!mGridModeDisplay){
				mPopupLocalFile.update(-1, listItemView.getHeight()+Utils.dip2px(mContext.getActivity(), 1.5f)+Utils.dip2px(mContext.getActivity(), 12));
			}else{
				mPopupLocalFile.update(-1, Utils.dip2px(mContext.getActivity(), 65)+Utils.dip2px(mContext.getActivity(), 1.5f)+Utils.dip2px(mContext.getActivity(), 12));
			}
		}
	}
	
	
	/**
	 * Same layout and placement as the local-file popup, except that the share row is hidden.
	 */
	private void showVDiskFileOption(View mOption){
		View listItemView = (View) mOption.getParent().getParent().getParent();
		if (mPopupVDiskFile == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.file_list_item_popup, null, true);
			LinearLayout llDownload = (LinearLayout) view.findViewById(R.id.ll_download);
			llDownload.setOnClickListener(this);
			LinearLayout llMove = (LinearLayout) view.findViewById(R.id.ll_move);
			llMove.setOnClickListener(this);
			LinearLayout llShare = (LinearLayout) view.findViewById(R.id.ll_share);
			llShare.setOnClickListener(this);
			llShare.setVisibility(View.GONE);
			LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.ll_delete);
			llDelete.setVisibility(View.GONE);
			LinearLayout llRename = (LinearLayout) view.findViewById(R.id.ll_rename);
			llRename.setVisibility(View.GONE);
			LinearLayout llMore = (LinearLayout) view.findViewById(R.id.ll_more);
			llMore.setVisibility(View.VISIBLE);
			llMore.setOnClickListener(this);
			LinearLayout llPreview = (LinearLayout) view.findViewById(R.id.ll_preview);
			llPreview.setVisibility(View.VISIBLE);
			llPreview.setOnClickListener(this);
			view.setFocusableInTouchMode(true);
			
			mPopupVDiskFile = PopupWindowUtils.initPopupWindow(mContext.getActivity(), listItemView.getHeight(), view, this);
		}
		
		final LinearLayout llPreview = (LinearLayout) mPopupVDiskFile.getContentView().findViewById(R.id.ll_preview);
		final ImageView ivpreview = (ImageView) mPopupVDiskFile.getContentView().findViewById(R.id.imageView_preview);
		final TextView tvpreview = (TextView) mPopupVDiskFile.getContentView().findViewById(R.id.textView1);
		if (canPreview()) {
			llPreview.setEnabled(true);
			ivpreview.setImageResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.option_popup_preview));
			tvpreview.setTextColor(Utils.getResDataFromAttribute(mContext.getActivity(), R.attr.popupTextColor));
		} else {
			llPreview.setEnabled(false);
			ivpreview.setImageResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.option_popup_preview_disable));
			tvpreview.setTextColor(Color.GRAY);
		}

		if(isPopupUp){
			if(!mGridModeDisplay){
				mPopupVDiskFile.getContentView().setBackgroundResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.popup_option_bg_up));
				mPopupVDiskFile.showAsDropDown(listItemView, 0, (int) (-listItemView.getHeight() * POPUP_UP_INDEX));
			}else{
				int resId = PopupWindowUtils.computeGridItemPopupDisplayLocation(mContext.getActivity(), isPopupUp, mSelectPosition);
				if(resId != 0){
					mPopupVDiskFile.getContentView().setBackgroundResource(resId);
				}
				mPopupVDiskFile.showAsDropDown(listItemView, 0, -(Utils.dip2px(mContext.getActivity(), 65) + listItemView.getHeight() + Utils.dip2px(mContext.getActivity(), 5)));
			}
		
		}else{
			if(!mGridModeDisplay){
				mPopupVDiskFile.getContentView().setBackgroundResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.popup_option_bg_down));
				mPopupVDiskFile.showAsDropDown(listItemView, 0, Utils.dip2px(mContext.getActivity(), -12));
			}else{
				int resId = PopupWindowUtils.computeGridItemPopupDisplayLocation(mContext.getActivity(), isPopupUp, mSelectPosition);
				if(resId != 0){
					mPopupVDiskFile.getContentView().setBackgroundResource(resId);
				}
				mPopupVDiskFile.showAsDropDown(listItemView, 0, Utils.dip2px(mContext.getActivity(), -12));
			}
		}
		if(mPopupVDiskFile != null && mPopupVDiskFile.isShowing()){
			if(!mGridModeDisplay){
				Logger.d(TAG,"mPopupVDiskFile:"+mPopupVDiskFile);
				Logger.d(TAG, "listItemView:"+listItemView);
				mPopupVDiskFile.update(-1, listItemView.getHeight()+Utils.dip2px(mContext.getActivity(), 1.5f)+Utils.dip2px(mContext.getActivity(), 12));
			}else{
				mPopupVDiskFile.update(-1, Utils.dip2px(mContext.getActivity(), 65)+Utils.dip2px(mContext.getActivity(), 1.5f)+Utils.dip2px(mContext.getActivity(), 12));
			}
		}
	}
	
	
	/**
	 * Runs for any option row in the three popups. It first gives the fragment the current element
	 * and position, then performs the action for the clicked row.
	 */
	@Override
	public void onClick(View v) {
		FileListElt ele = mCurrentDataItems.get(mSelectPosition);
		mContext.setCurrentFileInfo(ele);
		mContext.setCurrentFilePos(mSelectPosition);
		switch (v.getId()) {
		case R.id.ll_move:
			UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_move", ele.entry.isDir ? "folder" : "file");
			mContext.moveFileOrFolder(ele);
			break;
		case R.id.ll_delete:
			UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_delete", ele.entry.isDir ? "folder" : "file");
			mContext.delete(ele,mSelectPosition);
			break;
		case R.id.ll_preview:
			UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_preview");
			// Entries with an archive URL fetch archive info instead of being opened for preview.
			if(ele.entry.existsArchiveURL()){
				mContext.getArchiveInfo(ele);
			}else{
				mContext.fileOpen(ele,true);
			}
			break;
		// After reporting, the file is treated as downloaded if its own local path exists, or if
		// the database has a "download" record matching name, md5 and sha1 whose path exists. Only
		// when neither holds does a download start.
		case R.id.ll_download:
			UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_download", ele.entry.isDir ? "folder" : "file");
			clickDownload(ele);
			if(ele.isLocalExits && !TextUtils.isEmpty(ele.localPath) && (new File(ele.localPath)).exists()){
				Toast.makeText(mContext.getActivity(), "已下载", Toast.LENGTH_SHORT).show();
			}else{
				LocalFileInfo localFileInfo = VDiskDB.getInstance(mContext.getActivity()).getLocalFile(ele.name,
						"download", ele.md5, ele.sha1);
				
				if(localFileInfo != null && !TextUtils.isEmpty(localFileInfo.path) && (new File(localFileInfo.path)).exists()){
					Toast.makeText(mContext.getActivity(), "已下载", Toast.LENGTH_SHORT).show();
				}else{
					mContext.startDownloadFileBegin(ele,false);
				}
			}
			break;
		case R.id.ll_share:
			UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_share_source", ele.entry.isDir ? "folder" : "file");
			clickShare(ele);
			mContext.jumpSharePage(ele);
			break;
		case R.id.ll_rename:
			UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_rename", ele.entry.isDir ? "folder" : "file");
			mContext.renameFileOrFolder(ele, mSelectPosition);
			break;
		case R.id.ll_more:
			UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_more");
			optionMoreMenu(ele,mSelectPosition);
			break;
		default:
			break;
		}
		// The popups are dismissed after every click, including ids with no case.
		dismissPopupWindow();
	}
	
	
	/**
	 * Reports the download by file type. The checks run in this order and only the first match is
	 * reported; a file name that matches none sends no type event.
	 */
	private void clickDownload(FileListElt ele){
		if(!ele.entry.isDir){
			String name = ele.entry.fileName();
			if(TypeUtils.isDocument(name)){
				UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_download_document");
			}else if(TypeUtils.isImageFile(name)){
				UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_download_picture");
			}else if(TypeUtils.isVideo(name)){
				UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_download_video");
			}else if(TypeUtils.isMusic(name)){
				UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_download_music");
			}else if(TypeUtils.isOthers(name)){
				UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_download_others");
			}else if(TypeUtils.isZipFile(name)){
				UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_download_archive");
			}
		}else{
			UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_download_folder");
		}
	}
	
	/**
	 * Same type dispatch as clickDownload, but it reports share events.
	 */
	private void clickShare(FileListElt ele){
		if(!ele.entry.isDir){
			String name = ele.entry.fileName();
			if(TypeUtils.isDocument(name)){
				UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_share_source_document");
			}else if(TypeUtils.isImageFile(name)){
				UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_share_source_picture");
			}else if(TypeUtils.isVideo(name)){
				UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_share_source_video");
			}else if(TypeUtils.isMusic(name)){
				UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_share_source_music");
			}else if(TypeUtils.isOthers(name)){
				UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_share_source_others");
			}else if(TypeUtils.isZipFile(name)){
				UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_share_source_archive");
			}
		}else{
			UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_share_source_folder");
		}
	}
	
	/**
	 * Can be called with no popup showing; each popup is checked for null and isShowing first.
	 */
	public void dismissPopupWindow(){
		if(mPopupDir != null && mPopupDir.isShowing()){
			mPopupDir.dismiss();
		}
		
		if(mPopupVDiskFile != null && mPopupVDiskFile.isShowing()){
			mPopupVDiskFile.dismiss();
		}
		
		if(mPopupLocalFile != null && mPopupLocalFile.isShowing()){
			mPopupLocalFile.dismiss();
		}
	}
	
	/**
	 * Opens a dialog with delete and rename for elements whose popup shows more. Both choices
	 * dismiss the dialog before acting.
	 */
	private void optionMoreMenu(final FileListElt ele, final int position) {
		final List<FileListElt> dataItems = new ArrayList<FileListElt>();
		LayoutInflater inflater = (LayoutInflater) mContext.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.choose_more_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
		((TextView) layout.findViewById(R.id.dialog_title)).setText(R.string.upload_title);
		// The dialog is created without a view; the custom layout is attached after show.
		final AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.getWindow().setGravity(Gravity.CENTER);

		alert.show();
		// override the dialog layout, in order to validate the dialog's height
		alert.getWindow().setContentView(layout);

		// Delete passes mSelectPosition, while rename uses the position argument; onClick passes
		// the same value to both.
		LinearLayout llDelete = (LinearLayout) layout.findViewById(R.id.delete);
		llDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
				UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_delete");
				mContext.delete(ele,mSelectPosition);

			}
		});
		LinearLayout llRename = (LinearLayout) layout.findViewById(R.id.rename);
		llRename.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
				UserReport.onEvent(mContext.getActivity(), "vdisk_edit_one_rename");
				mContext.renameFileOrFolder(ele, position);

			}
		});
	}

	/**
	 * Precondition: mSelectPosition must index a valid element, which mEditListener ensures before
	 * any popup appears.
	 */
	private boolean canPreview() {
		FileListElt ele = mCurrentDataItems.get(mSelectPosition);

		return ele.entry.existsPreviewURL();
	}

	/**
	 * Caches the popup button looked up once per created item view, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageButton mPopMenuView;
	}
}
