/*
 * Dialog of six category rows. A click maps the row to an index: 1 picture, 2 video, 3 music, 4
 * document, 5 others, or 0 for all files. It reports a usage event, passes the index to the
 * listener set through setCategorySelectListener, then dismisses.
 */
package com.sina.weipan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sina.VDisk.R;
import com.sina.weipan.fragment.VDiskListFragment;
import com.ixsalix.log.UserReport;

public class VDiskCategorySelectDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

	private VDiskListFragment.VDiskCategorySelectListener mSelectListener;
	
	/**
	 * The theme argument is not used; the VDiskDialog style is always applied.
	 */
	public VDiskCategorySelectDialog(Context context, int theme) {
		super(context, R.style.VDiskDialog);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.weipan_category_select_layout);
		findViewById(R.id.ll_weipan_category_select_pic).setOnClickListener(this);
		findViewById(R.id.ll_weipan_category_select_video).setOnClickListener(this);
		findViewById(R.id.ll_weipan_category_select_music).setOnClickListener(this);
		findViewById(R.id.ll_weipan_category_select_document).setOnClickListener(this);
		findViewById(R.id.ll_weipan_category_select_others).setOnClickListener(this);
		findViewById(R.id.ll_weipan_category_select_all_file).setOnClickListener(this);
		
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
	
	public void setCategorySelectListener(VDiskListFragment.VDiskCategorySelectListener l){
		mSelectListener = l;
	}

	@Override
	public void onClick(View v) {
		// 0 selects all files
		int pos = 0;
		switch(v.getId()){
		case R.id.ll_weipan_category_select_pic:
			UserReport.onEvent(this.getContext(), "vdisk_edit_more_category_picture");
			pos = 1;
			break;
		case R.id.ll_weipan_category_select_video:
			UserReport.onEvent(this.getContext(), "vdisk_edit_more_category_video");
			pos = 2;
			break;
		case R.id.ll_weipan_category_select_music:
			UserReport.onEvent(this.getContext(), "vdisk_edit_more_category_music");
			pos = 3;
			break;
		case R.id.ll_weipan_category_select_document:
			UserReport.onEvent(this.getContext(), "vdisk_edit_more_category_file");
			pos = 4;
			break;
		case R.id.ll_weipan_category_select_others:
			UserReport.onEvent(this.getContext(), "vdisk_edit_more_category_others");
			pos = 5;
			break;
		case R.id.ll_weipan_category_select_all_file:
			UserReport.onEvent(this.getContext(), "vdisk_edit_more_category_all");
			break;
		}
		
		// With no listener set, the call throws, the exception is printed and the dialog stays
		// open, because dismiss comes after it.
		try {
			mSelectListener.onCategorySelected(pos);
			this.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
