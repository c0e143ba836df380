/*
 * Shows a sign-in reward. The space value is formatted into a label, and the VIP or plain icon and
 * label are chosen from member_bonus. A row of five stars is lit up to the star count. Both
 * buttons only dismiss the dialog.
 */
package com.sina.weipan.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.util.Utils;

public class VDiskSignInDialog extends Dialog implements View.OnClickListener {

	private Button btnSignInOk;
	private TextView tvSignInResult;
	private long space;
	private long member_bonus;
	private long star;
	
	/**
	 * Values are kept until onCreate builds the views.
	 */
	public VDiskSignInDialog(Context context, long space, long member_bonus, long star) {
		super(context, R.style.VDiskDialog);
		this.space = space;
		this.member_bonus = member_bonus;
		this.star = star;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.sign_in_dialog);
		
		tvSignInResult = (TextView)findViewById(R.id.tvSignInResult);
		// space is substituted into the sign_in_succ_label format string, which therefore needs a
		// placeholder that accepts a long.
		String spaceHint = String.format(getContext().getString(R.string.sign_in_succ_label), space);
		tvSignInResult.setText(spaceHint);
		// Only the exact value 1 counts as VIP; any other value shows the plain icon and hides the
		// label.
		if(member_bonus == 1){
			((ImageView)findViewById(R.id.ivSignInIcon)).setImageResource(
					Utils.getResIdFromAttribute(getContext(), R.attr.vip_sign_in_icon));
			((TextView)findViewById(R.id.tvVipLabel)).setVisibility(View.VISIBLE);
		}else{// 非vip
			((TextView)findViewById(R.id.tvVipLabel)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.ivSignInIcon)).setImageResource(
					Utils.getResIdFromAttribute(getContext(), R.attr.non_vip_sign_in_icon));
		}
		
		setStar((int)star);
		
		btnSignInOk = (Button)findViewById(R.id.btnSignInOk);
		btnSignInOk.setOnClickListener(this);
		((Button)findViewById(R.id.btnSignInClose)).setOnClickListener(this);
		
	}
	
	/**
	 * All five stars are set gray first, then the switch with no breaks falls through from case
	 * star down to 1. For example, 3 lights stars 3, 2 and 1. Values outside 1 to 5 leave all five
	 * gray.
	 */
	private void setStar(int star){
		((ImageView)findViewById(R.id.ivStar1)).setBackgroundResource(
				Utils.getResIdFromAttribute(getContext(), R.attr.star_gray));
		((ImageView)findViewById(R.id.ivStar2)).setBackgroundResource(
				Utils.getResIdFromAttribute(getContext(), R.attr.star_gray));
		((ImageView)findViewById(R.id.ivStar3)).setBackgroundResource(
				Utils.getResIdFromAttribute(getContext(), R.attr.star_gray));
		((ImageView)findViewById(R.id.ivStar4)).setBackgroundResource(
				Utils.getResIdFromAttribute(getContext(), R.attr.star_gray));
		((ImageView)findViewById(R.id.ivStar5)).setBackgroundResource(
				Utils.getResIdFromAttribute(getContext(), R.attr.star_gray));
		switch(star){
		case 5:
			((ImageView)findViewById(R.id.ivStar5)).setBackgroundResource(
					Utils.getResIdFromAttribute(getContext(), R.attr.star_yellow));
		case 4:
			((ImageView)findViewById(R.id.ivStar4)).setBackgroundResource(
					Utils.getResIdFromAttribute(getContext(), R.attr.star_yellow));
		case 3:
			((ImageView)findViewById(R.id.ivStar3)).setBackgroundResource(
					Utils.getResIdFromAttribute(getContext(), R.attr.star_yellow));
		case 2:
			((ImageView)findViewById(R.id.ivStar2)).setBackgroundResource(
					Utils.getResIdFromAttribute(getContext(), R.attr.star_yellow));
		case 1:
			((ImageView)findViewById(R.id.ivStar1)).setBackgroundResource(
					Utils.getResIdFromAttribute(getContext(), R.attr.star_yellow));
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons share one action and simply close the dialog.
		switch(v.getId()){
		case R.id.btnSignInOk:
		case R.id.btnSignInClose:
			this.dismiss();
			break;
		}
		
	}
	

}
