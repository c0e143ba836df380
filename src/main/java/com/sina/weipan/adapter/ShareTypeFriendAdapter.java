/*
 * Binds a list of share-friend entries to reusable item views and drives a per-row options popup.
 * Each row gets an arrow button. Tapping the arrow records the row's position, chooses upward or
 * downward placement, swaps the arrow image and shows the popup anchored to the row. The popup is
 * built once and reused. Its delete option calls back into this adapter's onClick, which passes
 * the recorded entry and position to the fragment's deleteFriend and then closes the popup.
 */
package com.sina.weipan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.sina.VDisk.R;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.domain.ShareFriendFriendListElt;
import com.sina.weipan.fragment.ShareFriendBaseFragment;
import com.sina.weipan.fragment.ShareFriendTabFragment;
import com.sina.weipan.util.PopupWindowUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.view.ShareFriendFriendItemView;

import java.util.ArrayList;

public class ShareTypeFriendAdapter extends ShareFriendAdapter implements View.OnClickListener {
	
	/**
	 * Fragment that owns this list. Its activity supplies the context for views and resources, and
	 * the fragment itself carries out deletions.
	 */
	private ShareFriendBaseFragment mContext;
	
	private static final String TAG = ShareTypeFriendAdapter.class.getSimpleName();
	
	/**
	 * Backing list, held by the reference given to the constructor, so changes made to that list
	 * elsewhere show up once the adapter is refreshed.
	 */
	private ArrayList<ShareFriendFriendListElt> mCurrentDataItems;
	
	/**
	 * Multiplier of the row height, used to lift the popup above its row when it opens upward.
	 */
	private static final double POPUP_UP_INDEX     = 2.05;
	private static final int POPUP_FOR_VDISK_FILE = 1;
	private PopupWindow mPopupVDiskFile;
	/**
	 * Row whose arrow was tapped last, and -1 before any tap; onClick reads it to pick the entry
	 * to act on.
	 */
	private int mSelectPosition                    = -1;
	private boolean isPopupUp                      = false;
	private boolean isNeedPopBoolean               = true;
	
	public ShareTypeFriendAdapter(Context context, ShareFriendBaseFragment fragment, ArrayList<ShareFriendFriendListElt> mEntries) {
		super(context);
		mContext = fragment;
		mCurrentDataItems = mEntries;
	}

	@Override
	public int getCount() {
		return mCurrentDataItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mCurrentDataItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try{
			ShareFriendFriendListElt ele = mCurrentDataItems.get(position);
			// The recycled view is reused only if it is an item view of the expected type;
			// otherwise a new one is built.
			if (convertView == null || !(convertView instanceof ShareFriendFriendItemView)) {
				convertView = new ShareFriendFriendItemView(mContext.getActivity());
			}
			// If binding the recycled view throws, a fresh item view is created and bound instead.
			try {
				((ShareFriendFriendItemView) convertView).update(ele, mImageWorker);
			} catch(Exception e){
				convertView = new ShareFriendFriendItemView(mContext.getActivity());
				((ShareFriendFriendItemView) convertView).update(ele, mImageWorker);
			}
            final ImageButton mPopMenuView = (ImageButton) convertView.findViewById(R.id.enterBtn);
            if (!isNeedPopBoolean) {
            	mPopMenuView.setVisibility(View.GONE);
            }
            // Every bind resets the arrow to its inactive image, because a recycled row may still
            // show the active arrow from an earlier tap.
            mPopMenuView.setImageResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.popup_arrow_inactive));
			mPopMenuView.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	mSelectPosition = position;
	                // The popup opens only while the activity's current fragment is the
	                // share-friend tab, and the cast requires the host activity to be
	                // MainActivity.
	                if (((MainActivity) mContext.getActivity()).getCurrentFragment() instanceof ShareFriendTabFragment) {
	            		// The up or down choice is kept in a field so that
	            		// showShareFriendFriendOption picks a matching background and offset.
	            		isPopupUp = PopupWindowUtils.checkUpOrDown(mContext.getActivity(), view, true, true);
	            		if(isPopupUp){
	            			mPopMenuView.setImageResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.popup_arrow_active_up));
	            		}else{
	            			mPopMenuView.setImageResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.popup_arrow_active_down));
	            		}
	                	showShareFriendFriendOption(view);
	                }
	            }
	        });
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return convertView;
	}
	
	public void dismissPopupWindow() {
        if (mPopupVDiskFile != null && mPopupVDiskFile.isShowing()) {
        	mPopupVDiskFile.dismiss();
        }
    }
	
    private void showShareFriendFriendOption(View mOption) {
        // Climbs three parents up from the arrow to reach the row view, so the popup anchors to
        // the whole row; this depends on how the item layout is nested.
        final View listItemView = (View) mOption.getParent().getParent().getParent();
        // The popup is inflated on the first tap only, with the download and save options hidden.
        // It is given the row height measured at that moment, and later taps reuse that same
        // popup.
        if (mPopupVDiskFile == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getActivity().
            		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popup = inflater.inflate(R.layout.share_file_list_item_popup, null, true);
            popup.findViewById(R.id.ll_download).setVisibility(View.GONE);
            popup.findViewById(R.id.ll_delete).setOnClickListener(this);
            popup.findViewById(R.id.ll_share_friend_save).setVisibility(View.GONE);
            popup.setFocusableInTouchMode(true);
            mPopupVDiskFile = PopupWindowUtils.initPopupWindow(mContext.getActivity(), listItemView.getHeight(), popup, this);
        }
        if(isPopupUp){
        	mPopupVDiskFile.getContentView().setBackgroundResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.popup_option_bg_up));
        	// Upward case: a row 100 px high gives a y offset of -205 px, which places the popup
        	// above the row.
        	mPopupVDiskFile.showAsDropDown(listItemView, 0, (int)(-listItemView.getHeight() * POPUP_UP_INDEX));
        }else{
	        mPopupVDiskFile.getContentView().setBackgroundResource(Utils.getResIdFromAttribute(mContext.getActivity(), R.attr.popup_option_bg_down));
	        mPopupVDiskFile.showAsDropDown(listItemView, 0, Utils.dip2px(mContext.getActivity(), -12));
        }
    }

	@Override
	public void onClick(View v) {
        // The entry is read from the position stored by the last arrow tap, and this happens
        // before the switch on the tapped option.
        ShareFriendFriendListElt ele = mCurrentDataItems.get(mSelectPosition);
		switch (v.getId()) {
		case R.id.ll_delete:
    		mContext.deleteFriend(ele, mSelectPosition);
			break;
		default:
			break;
		}
		dismissPopupWindow();
	}

}
