/*
 * Defines the reader's background presets, each pairing a foreground color with a background
 * drawable and a thumbnail. A shared static list of them is built once, when the class loads. The
 * setters return the same object, so each preset is configured in one chained expression.
 */
package com.sina.weipan.reader;

import android.graphics.Color;

import com.sina.VDisk.R;

import java.util.ArrayList;
import java.util.List;

public class BackgroundItem {
	/**
	 * List index and id differ: index 0 holds id 1 and index 1 holds id 0, so find a preset by its
	 * id, not by its position in the list.
	 */
	public static List<BackgroundItem> items = new ArrayList<BackgroundItem>();
	public int id = 0;
	public int thumbnail = -1;
	public int backgroundColor = Color.WHITE;
	public int backgroundBitmap = -1;
	public int foreground;
	
	static {
		items.add(new BackgroundItem(0XFF3D392C, 1).setBackgroundBitmap(R.drawable.reader_bg_yellow).setThumbnail(R.drawable.reader_bg_yellow));
		
		items.add(new BackgroundItem(0XFF333333, 0).setBackgroundBitmap(R.drawable.reader_bg_white).setThumbnail(R.drawable.reader_bg_white));
		items.add(new BackgroundItem(0XFF333333, 2).setBackgroundBitmap(R.drawable.reader_bg_gray).setThumbnail(R.drawable.reader_bg_gray));
		items.add(new BackgroundItem(0XFF333333, 3).setBackgroundBitmap(R.drawable.reader_bg_green).setThumbnail(R.drawable.reader_bg_green));
		
	}
	
	public BackgroundItem(int foreground, int id) {
		this.foreground = foreground;
		this.id = id;
	}

	public BackgroundItem setBackgroundColor(int color) {
		this.backgroundColor = color;
		return this;
	}
	
	public BackgroundItem setBackgroundBitmap(int res) {
		this.backgroundBitmap = res;
		return this;
	}
	


	public BackgroundItem setThumbnail(int res) {
		this.thumbnail = res;
		return this;
	}
	
}
