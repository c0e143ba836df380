package com.sina.weipan.gallery;

import android.app.Activity;

/**
 * Empty parent Activity used to turn off search.
 */
public class NoSearchActivity extends Activity {
    @Override
    public boolean onSearchRequested() {
        // Returning false reports that no search was launched; every subclass inherits this.
        return false;
    }
}
