/*
 * A RelativeLayout subclass that declares four ImageView fields; its only constructor just passes
 * the Context to the superclass.
 */
package com.sina.weipan.gallery;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class GridViewExploerView extends RelativeLayout {

    private ImageView mFirstImageView;
    private ImageView mSecondImageView;
    private ImageView mThirdImageView;
    private ImageView mFourthImageView;

    public GridViewExploerView(Context context) {
        super(context);
    }
}
