package com.sina.weipan.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The circular progress of a download row.
 */
public class SeekArcProgress extends SeekArc {

    public SeekArcProgress(Context context) {
        super(context);
    }

    public SeekArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
