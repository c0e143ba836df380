/*
 * Shared abstract base type for both recommendation pages, so the pager adapter can hold either
 * one.
 */
package com.sina.weipan.activity.hotfiles;

import com.sina.weipan.fragment.ViewPagerBaseFragment;

public abstract class SubscribeRecommendBaseFragment extends ViewPagerBaseFragment {
    private static final String TAG=SubscribeRecommendBaseFragment.class.getSimpleName();

}
