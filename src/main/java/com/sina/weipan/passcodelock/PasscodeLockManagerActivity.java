/*
 * Lists two actions while a passcode is set: item 0 opens the passcode update screen, and item 1
 * opens the close screen and waits for its result. A RESULT_OK from the close screen ends this
 * screen too, since with the lock gone there is nothing left to manage.
 */
package com.sina.weipan.passcodelock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;

/**
 * Opened from the more tab while a passcode is set: change the passcode, or close the lock. Once
 * the lock is closed the screen ends.
 */
public class PasscodeLockManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final int REQUEST_CLOSE = 1;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_passcode_manager));

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new String[] { getString(R.string.title_passcode_update), getString(R.string.title_passcode_close) }));
        listView.setOnItemClickListener(this);
        setContentView(listView);
        // Delegates to the base class only after the list is the content view, and passes its
        // return value through.
        return super._onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            startActivity(new Intent(this, PasscodeLockUpdateActivity.class));
        } else {
            startActivityForResult(new Intent(this, PasscodeLockCloseActivity.class), REQUEST_CLOSE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the close request is checked, so returning from the update screen, or cancelling
        // the close, leaves this list open.
        if (requestCode == REQUEST_CLOSE && resultCode == RESULT_OK) {
            finish();
        }
    }
}
