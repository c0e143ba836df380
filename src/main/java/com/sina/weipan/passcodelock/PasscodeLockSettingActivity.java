/*
 * Lets the user choose a four-digit passcode by entering it twice. The first four digits go into
 * mPasscodeBuilder; when the fourth slot fills, the top label switches to the confirmation prompt
 * and the slots are cleared. The next four digits go into mPasscodeBuilderReset, and once both
 * hold four characters they are compared. A match saves the first entry to Prefs and finishes with
 * RESULT_OK plus an "unlocked" extra, while a mismatch clears only the confirmation so the first
 * entry is kept. Cancel and delete choose which builder to edit by whether the top label currently
 * shows the confirmation prompt.
 */
package com.sina.weipan.passcodelock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.passcodelock.widget.NumericKeyboard;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;

public class PasscodeLockSettingActivity extends BaseActivity implements
        NumericKeyboard.OnNumericKeyboardListener {

    private static final String TAG = PasscodeLockSettingActivity.class
            .getSimpleName();
    private static final int PASSCODE_MAX_LENGTH = 4;
    /**
     * The first entry; once it reaches four characters it stays fixed for the rest of the screen,
     * because the label switches at that same moment.
     */
    private StringBuilder mPasscodeBuilder = new StringBuilder();
    /**
     * The confirmation entry; it stays empty until the label has switched and all slots have been
     * cleared.
     */
    private StringBuilder mPasscodeBuilderReset = new StringBuilder();
    private TextView mPasscodeTopLabel;
    private TextView mFirstNumeric;
    private TextView mSecondNumeric;
    private TextView mThirdNumeric;
    private TextView mFourthNumeric;
    private TextView mPasscodeErrorText;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false); 
        getSupportActionBar().setTitle(getString(R.string.title_passcode_setting));
        Logger.d(TAG, "onCreate init");
        setContentView(R.layout.act_passcode_lock);
        Logger.d(TAG, "onCreate init finish");
        bindViews();
        // The views are bound before delegating to BaseActivity._onCreate, whose return value is
        // passed through.
        return super._onCreate(savedInstanceState);
    }

    private void bindViews() {
        mPasscodeTopLabel = (TextView) findViewById(R.id.tv_set_coded_lock_prompt);
        mPasscodeErrorText = (TextView) findViewById(R.id.tv_set_codedlock_prompt_error);
        mFirstNumeric = (TextView) findViewById(R.id.numeric_first);
        mSecondNumeric = (TextView) findViewById(R.id.numeric_second);
        mThirdNumeric = (TextView) findViewById(R.id.numeric_third);
        mFourthNumeric = (TextView) findViewById(R.id.numeric_fourth);
        NumericKeyboard numericKeyboard = new NumericKeyboard(this);
        numericKeyboard.setOnNumericKeyboardListener(this);
    }

    @Override
    public boolean onNumericClick(String text) {
        Logger.d(TAG, "onNumericClick");
        if (mPasscodeBuilder.length() < PASSCODE_MAX_LENGTH) {
            mPasscodeBuilder.append(text);
        }
        // All slots being empty here means a fresh confirmation entry is starting, since the slot
        // for this digit is filled further down. The digit therefore goes to the confirmation
        // builder once the first entry is complete.
        if (hasResetPasscodeText()) {
            if (mPasscodeBuilder.length() == PASSCODE_MAX_LENGTH && mPasscodeBuilderReset.length() < PASSCODE_MAX_LENGTH) {
                mPasscodeBuilderReset.append(text);
                Logger.d(TAG, "length:" + mPasscodeBuilderReset.length());
            }
        } else {
            if (mPasscodeBuilder.length() == PASSCODE_MAX_LENGTH && mPasscodeBuilderReset.length() < PASSCODE_MAX_LENGTH) {
                
                // When some slots are filled, the digit is added only if confirmation has already
                // begun. This keeps the fourth digit of the first entry, which makes
                // mPasscodeBuilder full in the step above, from also landing in
                // mPasscodeBuilderReset.
                if(mPasscodeBuilderReset.length() != 0){
                    mPasscodeBuilderReset.append(text);
                }
                Logger.d(TAG, "length:" + mPasscodeBuilderReset.length());
            }
        }
        if (TextUtils.isEmpty(mFirstNumeric.getText().toString())) {
            mFirstNumeric.setText(text);
        } else if (TextUtils.isEmpty(mSecondNumeric.getText().toString())) {
            mSecondNumeric.setText(text);
        } else if (TextUtils.isEmpty(mThirdNumeric.getText().toString())) {
            mThirdNumeric.setText(text);
        } else if (TextUtils.isEmpty(mFourthNumeric.getText().toString())) {
            mFourthNumeric.setText(text);
            // A trace for 1234: the fourth digit leaves mPasscodeBuilder at "1234" and the
            // confirmation empty, so the label changes and the slots clear. The next digit then
            // finds every slot empty and starts the confirmation.
            if (mPasscodeBuilder.length() == PASSCODE_MAX_LENGTH && mPasscodeBuilderReset.length() == 0) {
                mPasscodeTopLabel.setText(getString(R.string.label_passcode_lock_prompt_reset));
                clearPasscodeText();
            }
            if (mPasscodeBuilder.length() == PASSCODE_MAX_LENGTH && mPasscodeBuilderReset.length() == PASSCODE_MAX_LENGTH) {
                Logger.d(TAG, "passcode check");
                // On a mismatch only the confirmation is discarded, so the user retries just the
                // second entry against the kept first one.
                if (mPasscodeBuilder.toString().equals(
                        mPasscodeBuilderReset.toString())) {
                    savePasscode();
                    Utils.showToast(this, R.string.toast_passcode_lock_prompt_set_success, Toast.LENGTH_SHORT);
                    Intent mIntent = new Intent();
                    mIntent.putExtra("unlocked", true);
                    setResult(RESULT_OK, mIntent);
                    finish();
                } else {
                    try {
                        clearPasscodeText();
                        mPasscodeBuilderReset.delete(0, mPasscodeBuilderReset.length());
                        mPasscodeErrorText.setVisibility(View.VISIBLE);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean onNumericCancelClick() {
        Logger.d(TAG, "onNumericCancelClick()");
        try {
            String text = mPasscodeTopLabel.getText().toString();
            // The label text is the only record of which stage is active, so it decides whether
            // the confirmation or the first entry is cleared.
            if(text.equals(getString(R.string.label_passcode_lock_prompt_reset))){
                mPasscodeBuilderReset.delete(0, mPasscodeBuilderReset.length());
            }else{
                mPasscodeBuilder.delete(0, mPasscodeBuilder.length());
            }
            clearPasscodeText();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    private void clearPasscodeText() {
        mFirstNumeric.setText("");
        mSecondNumeric.setText("");
        mThirdNumeric.setText("");
        mFourthNumeric.setText("");
    }

    /**
     * Returns true when no slot shows a digit, which the digit handler reads as the start of a new
     * confirmation entry.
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

    @Override
    public boolean onNumericDeleteClick() {
        Logger.d(TAG, "onNumericDeleteClick()");
        int index = 0;
        // Clears the rightmost filled slot. index is the matching position in whichever builder
        // the stage check below selects, and it stays 0 when every slot is already empty.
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
            String text = mPasscodeTopLabel.getText().toString();
            if(text.equals(getString(R.string.label_passcode_lock_prompt_reset))){
                // The length checks leave an empty builder untouched when all slots were already
                // blank.
                if (mPasscodeBuilderReset.length() > 0 ) {
                    mPasscodeBuilderReset.deleteCharAt(index);
                }
            }else{
                if (mPasscodeBuilder.length() > 0 ) {
                    mPasscodeBuilder.deleteCharAt(index);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            launch();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void launch() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen without setting a result, so the caller sees RESULT_CANCELED.
        super.onBackPressed();
        launch(); 
    }

    @Override
    protected void onResume() {
        // This call is matched by the onPause call below, which uses the same key.
        UserReport.onResume(this, "more_password_setting_view_duration");
        super.onResume();
    }

    @Override
    protected void onPause() {
        UserReport.onPause(this, "more_password_setting_view_duration");
        super.onPause();
    }

}
