/*
 * Turns taps on a twelve-key on-screen keypad into listener calls. The constructor finds the ten
 * digit keys plus the cancel and delete keys in the given activity and makes itself their click
 * listener. onClick then sends cancel and delete to their own callbacks and passes any other key's
 * label text to onNumericClick.
 */
package com.sina.weipan.passcodelock.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sina.VDisk.R;

public class NumericKeyboard implements View.OnClickListener {
    
    private Activity mActivity ;
    private OnNumericKeyboardListener mKeyboardListener ;

    /**
     * Create this only after the activity's content view holding all twelve ids has been set.
     * findViewById returns null for a missing view, and bindViews calls setOnClickListener on the
     * result directly.
     */
    public NumericKeyboard(Activity mActivity) {
        this.mActivity = mActivity;
        bindViews();
    }
    
    public void setOnNumericKeyboardListener(OnNumericKeyboardListener listener) {
        mKeyboardListener = listener ;
    }
    
    private void bindViews() {
        mActivity.findViewById(R.id.numeric_one).setOnClickListener(this);
        mActivity.findViewById(R.id.numeric_two).setOnClickListener(this);
        mActivity.findViewById(R.id.numeric_three).setOnClickListener(this);
        mActivity.findViewById(R.id.numeric_four).setOnClickListener(this);
        mActivity.findViewById(R.id.numeric_five).setOnClickListener(this);
        mActivity.findViewById(R.id.numeric_six).setOnClickListener(this);
        mActivity.findViewById(R.id.numeric_seven).setOnClickListener(this);
        mActivity.findViewById(R.id.numeric_eight).setOnClickListener(this);
        mActivity.findViewById(R.id.numeric_nine).setOnClickListener(this);
        mActivity.findViewById(R.id.numeric_zero).setOnClickListener(this);
        mActivity.findViewById(R.id.numeric_cancle).setOnClickListener(this);
        mActivity.findViewById(R.id.numeric_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.numeric_cancle :
            // A listener must be set before the first tap, because every branch calls it without a
            // null check.
            mKeyboardListener.onNumericCancelClick();
            break ;
            
        case R.id.numeric_delete :
            mKeyboardListener.onNumericDeleteClick();
            break ;
            
        default :
            // Every key other than cancel and delete is read as a TextView, so its shown label,
            // such as "7", is what the listener receives.
            String text = ((TextView)v).getText().toString() ;
            mKeyboardListener.onNumericClick(text);
            break ;
        }
    }
    
    /**
     * Each callback returns a boolean, but onClick ignores the value.
     */
    public interface OnNumericKeyboardListener {
        boolean onNumericCancelClick() ;
        boolean onNumericDeleteClick() ;
        boolean onNumericClick(String clickNumber) ;
    }

}
