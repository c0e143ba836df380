/*
 * An abstract base for pager fragments in this package, with empty cancelActionMode and
 * setSubSelectionListener hooks for subclasses.
 */
package com.sina.weipan.activity.hotfiles;

import com.sina.weipan.fragment.ViewPagerBaseFragment;

public abstract class HotFileBaseFragment extends ViewPagerBaseFragment {

    private static final String TAG = HotFileBaseFragment.class.getSimpleName();
    
    public void cancelActionMode() {
        // stub, sub class overide
    }
    
    public void setSubSelectionListener() {
        // stub
    }
    
}
