/*
 * Verifies the stored four-digit passcode so the lock can be turned off. Each digit from
 * NumericKeyboard is appended to mPasscodeBuilder and shown in the first empty one of four
 * TextView slots. Filling the fourth slot compares the entry with the value from Prefs. A match
 * clears the stored passcode and finishes with RESULT_OK; a mismatch counts a failure, and the
 * fifth failure calls logoutData from the base class, which logs the account out. The "forget
 * passcode" item leads to the same logout after confirmation.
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

public class PasscodeLockCloseActivity extends PasscodeLockBaseActivity
        implements NumericKeyboard.OnNumericKeyboardListener {

    private static final String TAG = PasscodeLockCloseActivity.class
            .getSimpleName();
    private static final int MAX_PASSCODE_LENGTH = 4;
    /**
     * The number of failed checks allowed before a forced logout; mEnterTotalTimes counts them
     * only for the life of this activity instance.
     */
    private static final int MAX_ENTER_TIMES = 5;
    private StringBuilder mPasscodeBuilder = new StringBuilder();
    private TextView mPasscodeErrorText;
    private int mEnterTotalTimes;
    private TextView mFirstNumeric;
    private TextView mSecondNumeric;
    private TextView mThirdNumeric;
    private TextView mFourthNumeric;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false); 
        getSupportActionBar().setTitle(getString(R.string.title_passcode_close));
        setContentView(R.layout.act_passcode_lock);
        bindViews();
    }

    private void bindViews() {
        mPasscodeErrorText = (TextView) findViewById(R.id.tv_set_codedlock_prompt_error);
        mFirstNumeric = (TextView) findViewById(R.id.numeric_first);
        mSecondNumeric = (TextView) findViewById(R.id.numeric_second);
        mThirdNumeric = (TextView) findViewById(R.id.numeric_third);
        mFourthNumeric = (TextView) findViewById(R.id.numeric_fourth);

        // Registering this activity as the listener routes digit, cancel and delete presses to the
        // three callbacks below.
        NumericKeyboard numericKeyboard = new NumericKeyboard(this);
        numericKeyboard.setOnNumericKeyboardListener(this);
    }

    @Override
    public boolean onNumericClick(String text) {
        Logger.d(TAG, "onNumericClick");
        // The builder never grows past four characters, and the slots fill left to right in step
        // with it, so builder position i matches slot i+1.
        if (mPasscodeBuilder.length() < MAX_PASSCODE_LENGTH) {
            mPasscodeBuilder.append(text);
        }
        // Once all four slots are full, a further digit changes nothing and no check runs.
        if (TextUtils.isEmpty(mFirstNumeric.getText().toString())) {
            mFirstNumeric.setText(text);
        } else if (TextUtils.isEmpty(mSecondNumeric.getText().toString())) {
            mSecondNumeric.setText(text);
        } else if (TextUtils.isEmpty(mThirdNumeric.getText().toString())) {
            mThirdNumeric.setText(text);
        } else if (TextUtils.isEmpty(mFourthNumeric.getText().toString())) {
            mFourthNumeric.setText(text);
            String wastePasscode = Prefs.getPasscodeLockPrefs(this);
            Logger.d(TAG, "passcode check");
            if (wastePasscode.equals(mPasscodeBuilder.toString())) {
                setResult(RESULT_OK);
                Prefs.clearPasscodeLockPrefs(this);
                Utils.showToast(this,
                        R.string.toast_passcode_lock_prompt_close_success, Toast.LENGTH_SHORT);
                finish();
            } else {
                mEnterTotalTimes++;
                Logger.d(TAG, "totaltimes:" + mEnterTotalTimes);
                // For example, after the third wrong entry remainTimes is 5 - 3 = 2 and the
                // formatted warning is shown. The fourth gives 1 and the last-attempt text. The
                // fifth gives 0 and triggers logout without clearing the slots.
                int remainTimes = MAX_ENTER_TIMES - mEnterTotalTimes;
                if (remainTimes <= 0) {
                    logoutData();
                } else {
                    String warnningText = remainTimes == 1 ? getString(R.string.label_passcode_lock_close_error_last_time)
                            : String.format(getString(R.string.label_passcode_lock_close_error),
                                    remainTimes);
                    mPasscodeErrorText.setText(warnningText);
                    mPasscodeErrorText.setVisibility(View.VISIBLE);
                    // The slots and the builder are reset together so the next attempt starts from
                    // an empty entry.
                    clearPasscodeText();
                    try {
                        mPasscodeBuilder.delete(0, mPasscodeBuilder.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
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
        mFirstNumeric.setText("");
        mSecondNumeric.setText("");
        mThirdNumeric.setText("");
        mFourthNumeric.setText("");
        try {
            mPasscodeBuilder.delete(0, mPasscodeBuilder.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onNumericDeleteClick() {
        Logger.d(TAG, "onNumericDeleteClick()");
        // Empties the rightmost filled slot and removes the builder character at the same
        // position. With all slots empty, index stays 0 and the length check below skips the
        // removal.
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
        if (mPasscodeBuilder.length() > 0) {
            try {
                mPasscodeBuilder.deleteCharAt(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // No result is set on this path, so the caller receives RESULT_CANCELED unless a result
        // was set earlier.
        launch();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            launch();
            break;
        // The item with this id is added by PasscodeLockBaseActivity.onCreateOptionsMenu.
        case R.id.menu_forget_passscode:
            logoutAndResetPasscode();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void launch() {
        finish();
    }
}
