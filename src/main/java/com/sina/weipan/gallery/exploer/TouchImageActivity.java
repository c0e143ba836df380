/*
 * Shows a ViewPager with one zoomable page per path in the "paths" extra, opening at the "index"
 * extra. Each page decodes its file when the pager builds that page, and its view is removed when
 * the pager destroys the page.
 */
package com.sina.weipan.gallery.exploer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.view.TouchImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through local pictures: the "paths" extra in order, opened at "index". Each page decodes
 * its file scaled to at most 800 by REQUIRED_BITMAP_HEIGHT and zooms with two fingers.
 */
public class TouchImageActivity extends Activity {

    public static final int REQUIRED_BITMAP_HEIGHT = 800;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> paths = getIntent().getStringArrayListExtra("paths");
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Without a "paths" extra the pager has no pages.
                return paths == null ? 0 : paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, the same object that instantiateItem
                // returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TouchImageView image = new TouchImageView(TouchImageActivity.this);
                // Decodes through BitmapUtils.getScaledBitmap, with 800 and REQUIRED_BITMAP_HEIGHT
                // as its size arguments.
                image.setImageBitmapResetBase(BitmapUtils.getScaledBitmap(new File(paths.get(position)), 800,
                        REQUIRED_BITMAP_HEIGHT), true);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter, so the index is applied against its pages; a missing index opens
        // the first picture.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
        setContentView(pager);
    }
}
