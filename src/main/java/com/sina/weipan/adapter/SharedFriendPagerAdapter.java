/*
 * Supplies the two pages of the shared-friend pager: position 0 holds the friend fragment and
 * position 1 the file fragment, each titled from string resources. Fragments created in getItem
 * are recorded by position so callers can reach a live page through getFragment, and destroyItem
 * removes that record.
 */
package com.sina.weipan.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.sina.VDisk.R;
import com.sina.weipan.fragment.ShareFriendBaseFragment;
import com.sina.weipan.fragment.ShareTypeFileFragment;
import com.sina.weipan.fragment.ShareTypeFriendFragment;

import java.util.HashMap;
import java.util.Map;

public class SharedFriendPagerAdapter extends FragmentPagerAdapter {
	
	private Context mContext;
	
	/**
	 * Maps each position to its fragment; getFragment returns null for a page that was never
	 * created here or has since been destroyed.
	 */
	private Map<Integer, ShareFriendBaseFragment> mPageReferenceMap = new HashMap<Integer, ShareFriendBaseFragment>();

	public SharedFriendPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}

	@Override
	public ShareFriendBaseFragment getItem(int position) {
		// FragmentPagerAdapter calls this only when it needs a new fragment for the position; any
		// position other than 0 or 1 returns null.
		ShareFriendBaseFragment mFragement = null; 
		switch (position) {
		case 0:
			mFragement = ShareTypeFriendFragment.newInstance();
			mPageReferenceMap.put(position, mFragement);
			break;
		case 1:
			mFragement = ShareTypeFileFragment.newInstance();
			mPageReferenceMap.put(position, mFragement);
			break;
		default:
			break;
		}
		return mFragement;
	}
	
	@Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
        mPageReferenceMap.remove(position);
    }
	
    public ShareFriendBaseFragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }
    
	@Override
	public int getCount() {
		return 2;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		CharSequence title = "";
		switch (position) {
		case 0:
			title = mContext.getString(R.string.tab_label_type_friend);
			break;
		case 1:
			title = mContext.getString(R.string.tab_label_type_file);
			break;
		default:
			title = super.getPageTitle(position);
			break;
		}
		return title;
	}
	
}
