/*
 * Backs a list or grid of shared file entries and gives each item an arrow button that opens an
 * options popup. getView reuses or creates an item view for the current mode and binds it.
 * Clicking an arrow records the item's position in mSelectPosition, decides whether the popup
 * opens above or below, and shows one of two lazily built popups: one for folders, one for files
 * with an extra preview row. Every popup button routes back to this adapter's onClick. onClick
 * reads the entry at mSelectPosition, logs a usage event, hands the action to the fragment and
 * closes both popups.
 */
package com.sina.weipan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.domain.ShareFriendListElt;
import com.sina.weipan.fragment.ShareFriendBaseFragment;
import com.sina.weipan.fragment.ShareFriendDetailFragment;
import com.sina.weipan.fragment.ShareFriendTabFragment;
import com.sina.weipan.fragment.ShareTypeFileFragment;
import com.sina.weipan.util.PopupWindowUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.view.ShareFriendFileGridItemView;
import com.sina.weipan.view.ShareFriendFileItemView;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;

import java.util.ArrayList;

public class ShareTypeFileAdapter extends ShareFriendAdapter implements OnClickListener {
	/**
	 * Multiplier on the item height for the upward offset in list mode. For an item 100 px tall
	 * the popup is shown at -(int)(100 * 2.05) = -205 px, which lifts it above the item.
	 */
	private static final double POPUP_UP_INDEX = 2.05;
	private final static String TAG = ShareTypeFileAdapter.class.getSimpleName();
	private static final int POPUP_FOR_DIR = 1;
	private static final int POPUP_FOR_VDISK_FILE = 2;
	/**
	 * Stays -1 until an arrow is clicked. onClick and canPreview index mCurrentDataItems with it,
	 * so an arrow click must set it before either of them runs.
	 */
	private int mSelectPosition = -1;// 点击位置
	/**
	 * Recomputed by PopupWindowUtils.checkUpOrDown on every arrow click. It picks both the popup
	 * background and the vertical offset.
	 */
	private boolean isPopupUp = false;// 是否向上显示弹框
	/**
	 * When false, the arrow button is hidden in both list and grid items.
	 */
	private boolean isNeedPopBoolean = true;
	/**
	 * Passed to checkUpOrDown. The constructor sets it from the fragment's type; any other
	 * fragment type leaves it false.
	 */
	private boolean isShareTypeFileFragment = false;
	/**
	 * Holds a fragment, not a Context. It supplies the activity for resources and receives every
	 * action from onClick.
	 */
	private ShareFriendBaseFragment mContext;
	private boolean mCanDelete;
	private boolean mGridModeDisplay;
	/**
	 * Kept as the list passed in, so getCount, getView and onClick all read the caller's list.
	 */
	private ArrayList<ShareFriendListElt> mCurrentDataItems;
	/**
	 * Both popups are built on their first show and then reused. Their initial height comes from
	 * the display mode at that moment.
	 */
	private PopupWindow mPopupDir;
	private PopupWindow mPopupVDiskFile;

	public ShareTypeFileAdapter(Context context, ShareFriendBaseFragment frag,
			ArrayList<ShareFriendListElt> entries) {
		super(context);
		if (frag instanceof ShareTypeFileFragment) {
			isShareTypeFileFragment = true;
		} else if (frag instanceof ShareFriendDetailFragment) {
			isShareTypeFileFragment = false;
		}
		this.mContext = frag;
		this.mCurrentDataItems = entries;
	}

	public void setCanDelete(boolean canDelete) {
		this.mCanDelete = canDelete;
	}

	public void setGridModeDisplay(boolean isGridModeDisplay) {
		this.mGridModeDisplay = isGridModeDisplay;
	}

	@Override
	public int getCount() {
		return this.mCurrentDataItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mCurrentDataItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// A position beyond the list end throws here. The catch then returns convertView
			// unbound, and it may still be null.
			final ShareFriendListElt ele = mCurrentDataItems.get(position);
			if (!mGridModeDisplay) {
				// List and grid item views are different classes. A recycled view is reused only
				// if it matches the current mode, otherwise a new one is created.
				if (!(convertView instanceof ShareFriendFileItemView)) {
					convertView = new ShareFriendFileItemView(mContext
							.getActivity());
				}
				initListConvertView(convertView, position, ele);
			} else {
				if (!(convertView instanceof ShareFriendFileGridItemView)) {
					convertView = new ShareFriendFileGridItemView(mContext
							.getActivity());
				}
				initGridConvertView(convertView, position, ele);
			}
		} catch (IndexOutOfBoundsException i) {
			i.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Safe to call at any time, since either popup may not have been created yet.
	 */
	public void dismissPopupWindow() {
		if (mPopupDir != null && mPopupDir.isShowing()) {
			mPopupDir.dismiss();
		}
		if (mPopupVDiskFile != null && mPopupVDiskFile.isShowing()) {
			mPopupVDiskFile.dismiss();
		}
	}

	private void showDirOption(View mOption) {
		// Climbs three parents from the arrow button to the item's root view. This depends on the
		// button being nested exactly that deep in both item layouts.
		View listItemView = (View) mOption.getParent().getParent().getParent();
		if (mPopupDir == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.share_file_list_item_popup,
					null, true);
			view.findViewById(R.id.ll_download).setOnClickListener(this);
			view.findViewById(R.id.ll_share_friend_save).setOnClickListener(
					this);

			// Lets the popup content take focus when touched. The popup itself comes from
			// PopupWindowUtils.initPopupWindow with this adapter as its listener.
			view.setFocusableInTouchMode(true);
			int height;
			// The initial height is the item's measured height in list mode and a fixed 65 dp in
			// grid mode.
			if (!mGridModeDisplay) {
				height = listItemView.getHeight();
			} else {
				height = Utils.dip2px(mContext.getActivity(), 65);
			}
			mPopupDir = PopupWindowUtils.initPopupWindow(mContext.getActivity(), height, view,
					this);
		}
		// The delete row is rechecked on every show, not only at creation, because setCanDelete
		// may change mCanDelete between shows.
		LinearLayout ll_delete_layout = (LinearLayout) mPopupDir
				.getContentView().findViewById(R.id.ll_delete);
		ll_delete_layout.setOnClickListener(this);
		if (mCanDelete) {
			ll_delete_layout.setVisibility(View.VISIBLE);
		} else {
			ll_delete_layout.setVisibility(View.GONE);
		}

		if (isPopupUp) {
			if (!mGridModeDisplay) {
				mPopupDir
						.getContentView()
						.setBackgroundResource(
								Utils.getResIdFromAttribute(mContext
										.getActivity(),
										R.attr.popup_option_bg_up));
				// List mode, upward: the up-pointing background is applied and the popup is
				// shifted 2.05 item heights above the item's bottom edge.
				mPopupDir.showAsDropDown(listItemView, 0,
						(int) (-listItemView.getHeight() * POPUP_UP_INDEX));
			} else {
				// In grid mode the background also depends on the selected position. A result of 0
				// leaves the previous background in place.
				int resId = PopupWindowUtils.computeGridItemPopupDisplayLocation(mContext.getActivity(),
						isPopupUp, mSelectPosition);
				if (resId != 0) {
					mPopupDir.getContentView().setBackgroundResource(resId);
				}
				// The popup is lifted by its own 65 dp height plus the item height plus a 5 dp
				// gap. If those come to 130, 200 and 10 px, the y offset is -340.
				mPopupDir.showAsDropDown(
						listItemView,
						0,
						-(Utils.dip2px(mContext.getActivity(), 65)
								+ listItemView.getHeight() + Utils.dip2px(
								mContext.getActivity(), 5)));
			}
		} else {
			if (!mGridModeDisplay) {
				mPopupDir
						.getContentView()
						.setBackgroundResource(
								Utils.getResIdFromAttribute(mContext
										.getActivity(),
										R.attr.popup_option_bg_down));
				// Downward: -12 dp pulls the popup slightly up so it overlaps the item's bottom
				// edge.
				mPopupDir.showAsDropDown(listItemView, 0,
						Utils.dip2px(mContext.getActivity(), -12));
			} else {
				int resId = PopupWindowUtils.computeGridItemPopupDisplayLocation(mContext.getActivity(),
						isPopupUp, mSelectPosition);
				if (resId != 0) {
					mPopupDir.getContentView().setBackgroundResource(resId);
				}
				mPopupDir.showAsDropDown(listItemView, 0,
						Utils.dip2px(mContext.getActivity(), -12));
			}

		}
		// Resizes after showing to full width. The height is the content height (item height or 65
		// dp) plus 1.5 dp and 12 dp; for a 100 px item where those add 3 and 24 px, that is 127
		// px.
		if (mPopupDir != null && mPopupDir.isShowing()) {
			if (!mGridModeDisplay) {
				mPopupDir
						.update(LayoutParams.MATCH_PARENT,
								listItemView.getHeight()
										+ Utils.dip2px(mContext.getActivity(),
												1.5f)
										+ Utils.dip2px(mContext.getActivity(),
												12));
			} else {
				mPopupDir
						.update(LayoutParams.MATCH_PARENT,
								Utils.dip2px(mContext.getActivity(), 65)
										+ Utils.dip2px(mContext.getActivity(),
												1.5f)
										+ Utils.dip2px(mContext.getActivity(),
												12));
			}
		}
	}

	/**
	 * Same placement and sizing as showDirOption, on a separate popup. It inflates the same layout
	 * but also makes the preview row visible.
	 */
	private void showShareFriendFileOption(View mOption) {
		View listItemView = (View) mOption.getParent().getParent().getParent();
		if (mPopupVDiskFile == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.share_file_list_item_popup,
					null, true);
			view.findViewById(R.id.ll_download).setOnClickListener(this);
			view.findViewById(R.id.ll_share_friend_save).setOnClickListener(
					this);

			view.setFocusableInTouchMode(true);
			int height;
			if (!mGridModeDisplay) {
				height = listItemView.getHeight();
			} else {
				height = Utils.dip2px(mContext.getActivity(), 65);
			}
			mPopupVDiskFile = PopupWindowUtils.initPopupWindow(mContext.getActivity(), height, view,
					this);
		}
		LinearLayout ll_delete_layout = (LinearLayout) mPopupVDiskFile
				.getContentView().findViewById(R.id.ll_delete);
		ll_delete_layout.setOnClickListener(this);
		if (mCanDelete) {
			ll_delete_layout.setVisibility(View.VISIBLE);
		} else {
			ll_delete_layout.setVisibility(View.GONE);
		}
		LinearLayout ll_preview_layout = (LinearLayout) mPopupVDiskFile
				.getContentView().findViewById(R.id.ll_share_friend_Preview);
		// The preview row is always shown for files. It is then enabled or greyed out according to
		// whether the selected entry has a preview URL.
		ll_preview_layout.setVisibility(View.VISIBLE);
		ll_preview_layout.setOnClickListener(this);
		ImageView ivpreview = (ImageView) mPopupVDiskFile.getContentView()
				.findViewById(R.id.imageView_preview);
		TextView tvpreview = (TextView) mPopupVDiskFile.getContentView()
				.findViewById(R.id.textView1);
		// canPreview reads the entry at mSelectPosition, which the arrow's click handler sets just
		// before calling this method.
		if (canPreview()) {
			ll_preview_layout.setEnabled(true);
			ivpreview.setImageResource(Utils.getResIdFromAttribute(
					mContext.getActivity(), R.attr.option_popup_preview));
			tvpreview.setTextColor(Utils.getResDataFromAttribute(
					mContext.getActivity(), R.attr.popupTextColor));
		} else {
			ll_preview_layout.setEnabled(false);
			ivpreview.setImageResource(Utils.getResIdFromAttribute(
					mContext.getActivity(),
					R.attr.option_popup_preview_disable));
			// A plain grey text color marks the row as unavailable, next to the disabled icon.
			tvpreview.setTextColor(Color.GRAY);
		}

		if (isPopupUp) {
			if (!mGridModeDisplay) {
				mPopupVDiskFile
						.getContentView()
						.setBackgroundResource(
								Utils.getResIdFromAttribute(mContext
										.getActivity(),
										R.attr.popup_option_bg_up));
				mPopupVDiskFile.showAsDropDown(listItemView, 0,
						(int) (-listItemView.getHeight() * POPUP_UP_INDEX));
			} else {
				int resId = PopupWindowUtils.computeGridItemPopupDisplayLocation(mContext.getActivity(),
						isPopupUp, mSelectPosition);
				if (resId != 0) {
					mPopupVDiskFile.getContentView().setBackgroundResource(
							resId);
				}
				mPopupVDiskFile.showAsDropDown(
						listItemView,
						0,
						-(Utils.dip2px(mContext.getActivity(), 65)
								+ listItemView.getHeight() + Utils.dip2px(
								mContext.getActivity(), 5)));
			}
		} else {
			if (!mGridModeDisplay) {
				mPopupVDiskFile
						.getContentView()
						.setBackgroundResource(
								Utils.getResIdFromAttribute(mContext
										.getActivity(),
										R.attr.popup_option_bg_down));
				mPopupVDiskFile.showAsDropDown(listItemView, 0,
						Utils.dip2px(mContext.getActivity(), -12));
			} else {
				int resId = PopupWindowUtils.computeGridItemPopupDisplayLocation(mContext.getActivity(),
						isPopupUp, mSelectPosition);
				if (resId != 0) {
					mPopupVDiskFile.getContentView().setBackgroundResource(
							resId);
				}
				mPopupVDiskFile.showAsDropDown(listItemView, 0,
						Utils.dip2px(mContext.getActivity(), -12));
			}
		}
		if (mPopupVDiskFile != null && mPopupVDiskFile.isShowing()) {
			if (!mGridModeDisplay) {
				Logger.d(TAG, "mPopupVDiskFile:" + mPopupVDiskFile);
				Logger.d(TAG, "listItemView:" + listItemView);
				mPopupVDiskFile
						.update(LayoutParams.MATCH_PARENT,
								listItemView.getHeight()
										+ Utils.dip2px(mContext.getActivity(),
												1.5f)
										+ Utils.dip2px(mContext.getActivity(),
												12));
			} else {
				mPopupVDiskFile
						.update(LayoutParams.MATCH_PARENT,
								Utils.dip2px(mContext.getActivity(), 65)
										+ Utils.dip2px(mContext.getActivity(),
												1.5f)
										+ Utils.dip2px(mContext.getActivity(),
												12));
			}
		}

	}

	private void initListConvertView(View convertView, final int position,
			ShareFriendListElt ele) {
		final ShareFriendListElt _ele = ele;
		// Binds the entry's data and images through mImageWorker. The fallback creates a fresh
		// item view if the cast or update fails.
		try {
			((ShareFriendFileItemView) convertView).update(ele, mImageWorker);
		} catch (Exception e) {
			convertView = new ShareFriendFileItemView(mContext.getActivity());
			((ShareFriendFileItemView) convertView).update(ele, mImageWorker);
		}
		// The listener is replaced on every bind, so a recycled view's arrow always captures its
		// current position and entry.
		final ImageButton mPopMenuView = (ImageButton) convertView
				.findViewById(R.id.enterBtn);
		// isNeedPopBoolean hides the arrow but never shows it again. No branch here sets it back
		// to visible.
		if (!isNeedPopBoolean) {
			mPopMenuView.setVisibility(View.GONE);
		}
		// Every bind resets the arrow to the inactive icon. A click then switches it to the up or
		// down active icon.
		mPopMenuView
				.setImageResource(Utils.getResIdFromAttribute(
						mContext.getActivity(), R.attr.popup_arrow_inactive));
		mPopMenuView.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				mSelectPosition = position;
				// In list mode the popup opens only inside ShareFriendDetailFragment, or when the
				// hosting MainActivity's current fragment is a ShareFriendTabFragment. This casts
				// the activity to MainActivity.
				if ((mContext instanceof ShareFriendDetailFragment)
						|| (((MainActivity) mContext.getActivity())
								.getCurrentFragment() instanceof ShareFriendTabFragment)) {
					// The final true marks list mode for the placement check. The grid version
					// passes false.
					isPopupUp = PopupWindowUtils.checkUpOrDown(mContext
							.getActivity(), v, isShareTypeFileFragment, true);
					if (isPopupUp) {
						mPopMenuView
								.setImageResource(Utils
										.getResIdFromAttribute(mContext
												.getActivity(),
												R.attr.popup_arrow_active_up));
					} else {
						mPopMenuView
								.setImageResource(Utils
										.getResIdFromAttribute(mContext
												.getActivity(),
												R.attr.popup_arrow_active_down));
					}
					// Folders get the popup without a preview row. Files get the one with it.
					if (!_ele.entry.isDir) {
						showShareFriendFileOption(v);
					} else {
						showDirOption(v);
					}
				}
			}
		});
	}

	private void initGridConvertView(View convertView, final int position,
			ShareFriendListElt ele) {
		final ShareFriendListElt _ele = ele;
		try {
			((ShareFriendFileGridItemView) convertView).update(ele,
					mImageWorker);
		} catch (Exception e) {
			convertView = new ShareFriendFileGridItemView(mContext
					.getActivity());
			((ShareFriendFileGridItemView) convertView).update(ele,
					mImageWorker);
		}
		final ImageButton mPopMenuView = (ImageButton) convertView
				.findViewById(R.id.ib_edit);
		if (!isNeedPopBoolean) {
			mPopMenuView.setVisibility(View.GONE);
		}
		// Unlike list mode, the grid arrow keeps a single icon and does not change on click.
		mPopMenuView.setImageResource(Utils.getResIdFromAttribute(mContext
				.getActivity(), R.attr.item_grid_right_arrow));
		mPopMenuView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectPosition = position;
				// Grid mode skips the fragment check that list mode applies before opening the
				// popup.
				isPopupUp = PopupWindowUtils.checkUpOrDown(mContext
						.getActivity(), v, isShareTypeFileFragment, false);
				if (!_ele.entry.isDir) {
					showShareFriendFileOption(v);
				} else {
					showDirOption(v);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The entry is stored on the fragment before any action. The fragment methods called below
		// then act on that stored current entry.
		ShareFriendListElt ele = mCurrentDataItems.get(mSelectPosition);
		mContext.setCurrentClickShareFriend(ele);
		switch (v.getId()) {
		case R.id.ll_download:
			UserReport.onEvent(mContext.getActivity(), "friends_share_file_download");
			// The type-specific download event is logged before the download starts.
			clickDownload(ele);
			mContext.startDownloadFileBegin(ele, false);
			break;
		case R.id.ll_share_friend_save:
			UserReport.onEvent(mContext.getActivity(), "friends_share_file_save");
			clickSave(ele);
			mContext.saveToVDisk(false);
			break;
		case R.id.ll_share_friend_Preview:
			// An entry with an archive URL gets its archive info loaded instead of being opened
			// directly.
			if (ele.entry.existsArchiveURL()) {
				mContext.getArchiveInfo(ele);
			} else {
				mContext.fileOpen(ele, true);
			}
			break;
		case R.id.ll_delete:
			UserReport.onEvent(mContext.getActivity(), "friends_share_file_delete");
			// The position is passed along with the entry so the fragment can remove the row.
			mContext.delete(ele, mSelectPosition);
			break;
		default:
			break;
		}
		// Runs for every id, including unknown ones, so any click inside a popup closes both
		// popups.
		dismissPopupWindow();
	}

	/**
	 * 保存次数
	 */
	private void clickSave(ShareFriendListElt elt) {
		// The type checks run in order and only the first match is logged. A file matching none of
		// them logs nothing, while every folder logs the folder event.
		if (!elt.entry.isDir) {
			String name = elt.entry.name;
			if (TypeUtils.isDocument(name)) {
				UserReport.onEvent(mContext.getActivity(), "friends_share_save_document");
			} else if (TypeUtils.isImageFile(name)) {
				UserReport.onEvent(mContext.getActivity(), "friends_share_save_picture");
			} else if (TypeUtils.isVideo(name)) {
				UserReport.onEvent(mContext.getActivity(), "friends_share_save_video");
			} else if (TypeUtils.isMusic(name)) {
				UserReport.onEvent(mContext.getActivity(), "friends_share_save_music");
			} else if (TypeUtils.isOthers(name)) {
				UserReport.onEvent(mContext.getActivity(), "friends_share_save_others");
			} else if (TypeUtils.isZipFile(name)) {
				UserReport.onEvent(mContext.getActivity(), "friends_share_save_archive");
			}
		} else {
			UserReport.onEvent(mContext.getActivity(), "friends_share_save_folder");
		}
	}

	/**
	 * 下载次数
	 */
	private void clickDownload(ShareFriendListElt elt) {
		// Same ordered type checks as clickSave, but with the download event names.
		if (!elt.entry.isDir) {
			String name = elt.entry.name;
			if (TypeUtils.isDocument(name)) {
				UserReport.onEvent(mContext.getActivity(), "friends_share_download_document");
			} else if (TypeUtils.isImageFile(name)) {
				UserReport.onEvent(mContext.getActivity(), "friends_share_download_picture");
			} else if (TypeUtils.isVideo(name)) {
				UserReport.onEvent(mContext.getActivity(), "friends_share_download_video");
			} else if (TypeUtils.isMusic(name)) {
				UserReport.onEvent(mContext.getActivity(), "friends_share_download_music");
			} else if (TypeUtils.isOthers(name)) {
				UserReport.onEvent(mContext.getActivity(), "friends_share_download_others");
			} else if (TypeUtils.isZipFile(name)) {
				UserReport.onEvent(mContext.getActivity(), "friends_share_download_archive");
			}
		} else {
			UserReport.onEvent(mContext.getActivity(), "friends_share_download_folder");
		}
	}

	private boolean canPreview() {
		// Only valid after an arrow click has set mSelectPosition. At -1 the list lookup would
		// throw.
		ShareFriendListElt ele = mCurrentDataItems.get(mSelectPosition);
		return ele.entry.existsPreviewURL();
	}

}
