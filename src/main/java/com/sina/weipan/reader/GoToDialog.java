/*
 * A dialog without a title that lets the user pick a percentage with a seek bar. Moving the bar
 * updates a label with the value followed by a percent sign. Releasing the bar notifies the
 * listener set through setOnStopTrackingTouch, which then reads the value through getProgress.
 */
package com.sina.weipan.reader;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sina.VDisk.R;

public class GoToDialog extends Dialog {
	protected static final String TAG = GoToDialog.class.getSimpleName();

	public interface OnStopTrackingTouchListener {
		public void OnStop();
	}

	private SeekBar mSeekBar;
	private OnStopTrackingTouchListener mOnStopTrackingTouchListener;

	public GoToDialog(Context context) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_goto);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		// The value is in pixels and is the minimum width the bar asks for.
		mSeekBar.setMinimumWidth(1024);
		final TextView page = (TextView) findViewById(R.id.page);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.d(TAG, "stop progress: " + seekBar.getProgress());
				// The listener is optional; without one, releasing the bar only logs the value.
				if (mOnStopTrackingTouchListener != null) {
					mOnStopTrackingTouchListener.OnStop();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				page.setText(progress + "%");
			}
		});
	}

	public void setOnStopTrackingTouch(OnStopTrackingTouchListener l) {
		mOnStopTrackingTouchListener = l;
	}

	public void setProgress(int progress) {
		// A changed value also reaches onProgressChanged, which keeps the label in step with the
		// bar.
		mSeekBar.setProgress(progress);
	}

	public int getProgress() {
		return mSeekBar.getProgress();
	}

}
