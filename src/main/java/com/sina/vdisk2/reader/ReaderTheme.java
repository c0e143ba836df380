/*
 * Defines the reader's fixed set of page themes. Each has a text color, an index and a background
 * drawable resource, and all are built once into a static list.
 */
package com.sina.vdisk2.reader;

import com.sina.VDisk.R;

import java.util.ArrayList;
import java.util.List;

public class ReaderTheme {

    public static List<ReaderTheme> themes = new ArrayList<>();

    static {
        // List order is not index order: themes.get(0) has index 1 and themes.get(1) has index 0,
        // so a lookup by list position and a lookup by index field give different results.
        ReaderTheme.themes.add(new ReaderTheme(0xff3d392c, 1).setBackgroundRes(R.drawable.reader_bg_yellow).setPressedBackgroundRes(R.drawable.reader_bg_yellow));
        ReaderTheme.themes.add(new ReaderTheme(0xff333333, 0).setBackgroundRes(R.drawable.reader_bg_white).setPressedBackgroundRes(R.drawable.reader_bg_white));
        ReaderTheme.themes.add(new ReaderTheme(0xff333333, 2).setBackgroundRes(R.drawable.reader_bg_gray).setPressedBackgroundRes(R.drawable.reader_bg_gray));
        ReaderTheme.themes.add(new ReaderTheme(0xff333333, 3).setBackgroundRes(R.drawable.reader_bg_green).setPressedBackgroundRes(R.drawable.reader_bg_green));
    }

    public int color;

    /**
     * A value of -1 here, and in backgroundRes, means the field was never set.
     */
    public int index = -1;

    public int backgroundRes = -1;


    public ReaderTheme(int color, int index) {
        this.color = color;
        this.index = index;
    }

    public ReaderTheme setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
        return this;
    }

    /**
     * Takes a resource but stores nothing; it only returns this so calls can be chained.
     */
    public ReaderTheme setPressedBackgroundRes(int pressedBackgroundRes) {
        return this;
    }

}
