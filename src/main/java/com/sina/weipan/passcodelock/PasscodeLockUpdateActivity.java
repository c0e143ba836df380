/*
 * Changes the four-digit passcode in three stages on the same four digit views: enter the current
 * passcode, enter a new one, then repeat it. The stage is read from mEnterConfirmPasscode and from
 * the top label text, which setOldNumericText and onNumericClick switch between the old, new-set
 * and new-reset prompts. The cancel and delete handlers read the same label to decide which
 * builder to edit. mPasscodeBuilder holds the current passcode in the first stage and the new one
 * afterwards, while mPasscodeBuilderReset holds the repetition. When the two match, the new
 * passcode is written to Prefs and the screen finishes.
 */
package com.sina.weipan.passcodelock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.weipan.passcodelock.widget.NumericKeyboard;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;

public class PasscodeLockUpdateActivity extends PasscodeLockBaseActivity
		implements NumericKeyboard.OnNumericKeyboardListener {

	private static final String TAG = PasscodeLockUpdateActivity.class.getSimpleName();

	private static final int MAX_PASSCODE_LENGTH = 4;
	private static final int MAX_ENTER_TIMES = 5;
	/**
	 * Set when the fourth new digit is entered; after that, clicks take the new-passcode path even
	 * though the label shows the repeat prompt.
	 */
	private boolean mEnterConfirmPasscode;
	private TextView mFirstNumeric;
	private TextView mSecondNumeric;
	private TextView mThirdNumeric;
	private TextView mFourthNumeric;
	private TextView mPasscodeTopLabel;
	private TextView mPasscodeErrorText;
	private StringBuilder mPasscodeBuilder = new StringBuilder();
	/**
	 * The repeated new passcode; it takes digits only once mPasscodeBuilder already holds four.
	 */
	private StringBuilder mPasscodeBuilderReset = new StringBuilder();
	/**
	 * Starts at zero for each instance; this class never reads it from Prefs or writes it there.
	 */
	private int mEnterTotalTimes;	// 错误输入总次数

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(
				getString(R.string.title_passcode_update));
		setContentView(R.layout.act_passcode_lock);
		bindViews();
		return super._onCreate(savedInstanceState);
	}

	private void bindViews() {
		mPasscodeTopLabel = (TextView) findViewById(R.id.tv_set_coded_lock_prompt);
		mPasscodeTopLabel
				.setText(getString(R.string.label_passcode_lock_prompt_old_set));
		mPasscodeErrorText = (TextView) findViewById(R.id.tv_set_codedlock_prompt_error);
		mFirstNumeric = (TextView) findViewById(R.id.numeric_first);
		mSecondNumeric = (TextView) findViewById(R.id.numeric_second);
		mThirdNumeric = (TextView) findViewById(R.id.numeric_third);
		mFourthNumeric = (TextView) findViewById(R.id.numeric_fourth);
		NumericKeyboard keyboard = new NumericKeyboard(this);
		keyboard.setOnNumericKeyboardListener(this);
	}

	@Override
	public boolean onNumericClick(String numeric) {
		Logger.d(TAG, "onNumericClick");
		// True in the new-passcode and repeat stages; otherwise digits are checked against the
		// stored passcode.
		if (mEnterConfirmPasscode || mPasscodeTopLabel.getText().equals(getString(R.string.label_passcode_lock_prompt_new_set))) {
			if (mPasscodeBuilder.length() < MAX_PASSCODE_LENGTH) {
				mPasscodeBuilder.append(numeric);
			}
				if (hasResetPasscodeText()) {
					if (mPasscodeBuilder.length() == MAX_PASSCODE_LENGTH && mPasscodeBuilderReset.length() < MAX_PASSCODE_LENGTH) {
						mPasscodeBuilderReset.append(numeric);
					}
				} else {
					// When the fourth new digit arrives, the builder has just reached four while
					// three views are still filled and the repeat builder is empty. Requiring a
					// non-empty repeat builder keeps that digit out of it. The first repeat digit
					// is taken by the branch above, after the views were cleared.
					if (mPasscodeBuilder.length() == MAX_PASSCODE_LENGTH && mPasscodeBuilderReset.length() < MAX_PASSCODE_LENGTH &&
					mPasscodeBuilderReset.length() != 0) {
						mPasscodeBuilderReset.append(numeric);
					}
				}
				setNumericText(numeric, false, true);
				// Example: after the new digits 5, 6, 7, 8 the builder is "5678" and the repeat
				// builder is empty. The prompt switches to new_reset and the views clear for the
				// repetition.
				if (mPasscodeBuilder.length() == MAX_PASSCODE_LENGTH && mPasscodeBuilderReset.length() == 0) {
					mPasscodeTopLabel.setText(getString(R.string.label_passcode_lock_prompt_new_reset));
					clearPasscodeText();
				}
				if (mPasscodeBuilder.length() == MAX_PASSCODE_LENGTH && mPasscodeBuilderReset.length() == MAX_PASSCODE_LENGTH){
					Logger.d(TAG, "comparing new passcodes");
					if (mPasscodeBuilder.toString().equals(mPasscodeBuilderReset.toString())) {
						savePasscode();
						Utils.showToast(this,
								R.string.toast_passcode_lock_prompt_reset_success,
								Toast.LENGTH_SHORT);
						finish();
					} else {
						// 两次输入的密码不同
						try {
							// Only the repetition is discarded. mPasscodeBuilder keeps the new
							// passcode and the stage stays at confirmation, so the user retypes
							// only the second entry.
							clearPasscodeText();
							mPasscodeBuilderReset.delete(0, mPasscodeBuilderReset.length());
							mPasscodeErrorText.setText(getString(R.string.label_passcode_lock_atypism));
							mPasscodeErrorText.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
		} else {
			if (mPasscodeBuilder.length() < MAX_PASSCODE_LENGTH) {
				mPasscodeBuilder.append(numeric);
			}
			setNumericText(numeric, true, false);
		}
		return false;
	}

	/**
	 * Fills the first empty view. The stage callbacks run only when the fourth view gets filled,
	 * so a press made while all four views are full changes no view.
	 */
	private void setNumericText(String numeric, boolean enterOldPasscode, boolean enterNewPasscode) {
		if (TextUtils.isEmpty(mFirstNumeric.getText().toString())) {
			mFirstNumeric.setText(numeric);
		} else if (TextUtils.isEmpty(mSecondNumeric.getText().toString())) {
			mSecondNumeric.setText(numeric);
		} else if (TextUtils.isEmpty(mThirdNumeric.getText().toString())) {
			mThirdNumeric.setText(numeric);
		} else if (TextUtils.isEmpty(mFourthNumeric.getText().toString())) {
			mFourthNumeric.setText(numeric);
			if (enterOldPasscode) setOldNumericText(numeric);
			if (enterNewPasscode) setNewNumericText(numeric);
		}
	}

	private void setNewNumericText(String numeric) {
		// 确认第二次输入
		mEnterConfirmPasscode = true;
	}

	private void setOldNumericText(String numeric) {
		String passcode = Prefs.getPasscodeLockPrefs(this);
		Logger.d(TAG, "checking old passcode");
		if (passcode.equals(mPasscodeBuilder.toString())) { // 第一次输入密码匹配
			mPasscodeErrorText.setVisibility(View.GONE);
			// The forget-passcode item, an inherited field, is hidden once the current passcode is
			// verified.
			mForgetPasscodeMenuItem.setVisible(false);
			try {
				mPasscodeBuilder.delete(0, mPasscodeBuilder.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
			mPasscodeTopLabel
					.setText(getString(R.string.label_passcode_lock_prompt_new_set));
			clearPasscodeText();

		} else {	// 第一次密码不匹配
			// Example: the fourth miss gives temp 1 and shows the last-chance message; the fifth
			// gives 0 and calls the inherited logoutData.
			mEnterTotalTimes += 1;
			Logger.d(TAG, "totaltimes:" + mEnterTotalTimes);
			int temp = MAX_ENTER_TIMES - mEnterTotalTimes;
			if (temp <= 0) { // 大于X次,,请重新登录，同时重置密码
				logoutData();
			} else { // 密码错误.
				String error;
				if (temp == 1) { // 最后一次输入
					error = getString(R.string.label_passcode_lock_close_error_last_time);
				} else {
					error = String
							.format(getString(R.string.label_passcode_lock_close_error),
									temp);
				}
				mPasscodeErrorText.setText(error);
				mPasscodeErrorText.setVisibility(View.VISIBLE);
				clearPasscodeText();
				try {
					mPasscodeBuilder.delete(0, mPasscodeBuilder.length());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * True only when all four views are empty. In the repeat stage this holds just before the
	 * first repeat digit.
	 */
	private boolean hasResetPasscodeText() {
		return TextUtils.isEmpty(mFirstNumeric.getText())
				&& TextUtils.isEmpty(mSecondNumeric.getText())
				&& TextUtils.isEmpty(mThirdNumeric.getText())
				&& TextUtils.isEmpty(mFourthNumeric.getText());
	}

	private void savePasscode() {
		Prefs.setPasscodeLockPrefs(this, mPasscodeBuilder.toString());
	}

	private void clearPasscodeText() {
		mFirstNumeric.setText("");
		mSecondNumeric.setText("");
		mThirdNumeric.setText("");
		mFourthNumeric.setText("");
	}

	@Override
	public boolean onNumericCancelClick() {
		Logger.d(TAG, "onNumericCancelClick()");
		clearPasscodeText();
		try {
			String text = mPasscodeTopLabel.getText().toString();
			// The label shows the repeat prompt only in the confirmation stage, so only the
			// repetition is cleared there; otherwise mPasscodeBuilder is cleared.
			if (text.equals(getString(R.string.label_passcode_lock_prompt_new_reset))) {
				mPasscodeBuilderReset.delete(0, mPasscodeBuilderReset.length());
			} else {
				mPasscodeBuilder.delete(0, mPasscodeBuilder.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Clears the rightmost filled view and removes the character at that position from the builder
	 * that matches the label. Example: in the repeat stage with "56" typed, the second view clears
	 * and "5" remains.
	 */
	@Override
	public boolean onNumericDeleteClick() {
		Logger.d(TAG, "onNumericDeleteClick()");

		int index = 0;
		if (!TextUtils.isEmpty(mFourthNumeric.getText().toString())) {
			mFourthNumeric.setText("");
			index = 3;
		} else if (!TextUtils.isEmpty(mThirdNumeric.getText().toString())) {
			mThirdNumeric.setText("");
			index = 2;
		} else if (!TextUtils.isEmpty(mSecondNumeric.getText().toString())) {
			mSecondNumeric.setText("");
			index = 1;
		} else if (!TextUtils.isEmpty(mFirstNumeric.getText().toString())) {
			mFirstNumeric.setText("");
			index = 0;
		}
		try {
			String str = mPasscodeTopLabel.getText().toString();
			if (str.equals(getString(R.string.label_passcode_lock_prompt_new_reset))) {
				if (mPasscodeBuilderReset.length() > 0) {
					mPasscodeBuilderReset.deleteCharAt(index);
				}
			} else {
				if (mPasscodeBuilder.length() > 0) {
					mPasscodeBuilder.deleteCharAt(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		launch();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			launch();
			break;
		case R.id.menu_forget_passscode:

			logoutAndResetPasscode();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back and home only finish this screen; no lock flags are changed here.
	 */
	private void launch() {
		finish();
	}


}
