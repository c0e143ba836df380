/*
 * Gives download fragments empty action-mode and selection hooks to override.
 */
package com.sina.weipan.fragment;

public abstract class DonwloadBaseFragment extends ViewPagerBaseFragment{
	private static final String TAG = DonwloadBaseFragment.class.getSimpleName();
	public void cancelActionMode() {}
	public void setSubSelectionListener() {}
}
