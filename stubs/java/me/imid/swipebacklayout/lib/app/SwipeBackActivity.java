package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Stand-in for SwipeBackLayout's SwipeBackActivity (not served), on the ActionBarSherlock activity
 * the older screens build on: its content sits in a SwipeBackLayout.
 */
public class SwipeBackActivity extends SherlockFragmentActivity {

    private SwipeBackLayout swipeBackLayout;

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) swipeBackLayout = new SwipeBackLayout(this);
        return swipeBackLayout;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSwipeBackLayout().attachToActivity(this);
    }
}
