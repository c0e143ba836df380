/*
 * Reports page start and end to Umeng analytics whenever the fragment's visibility to the user
 * changes. Changes are reported only after a subclass sets isCreated; earlier changes go
 * unreported.
 */
package com.sina.weipan.fragment;

import com.sina.weipan.util.Umeng;

/**
 * ViewPager 页面的基础Fragment，可见性变化时上报页面统计。
 */
public abstract class ViewPagerBaseFragment extends BaseFragment {

	private static final String TAG = ViewPagerBaseFragment.class
			.getSimpleName();
	protected boolean isCreated = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isCreated) {
			if (isVisibleToUser) {
				umengPageStart();
			} else {
				umengPageEnd();
			}
		}
	}

	public void umengPageStart() {
		Umeng.onPageStart(getClass());
	}

	public void umengPageEnd() {
		Umeng.onPageEnd(getClass());
	}
}
