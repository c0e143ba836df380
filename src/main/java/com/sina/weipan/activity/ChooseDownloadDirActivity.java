/*
 * Lets the user choose where downloads are stored: internal storage or a second external storage
 * location. Each choice opens FileExplorerChooserActivity in directory-selection mode with a root
 * directory. Whatever that screen returns is handed straight back to this activity's caller, and
 * this activity then finishes. The external row is hidden unless storage is mounted and a second,
 * existing external files directory is reported.
 */
package com.sina.weipan.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;

import java.io.File;
import java.util.List;

public class ChooseDownloadDirActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = ChooseDownloadDirActivity.class.getSimpleName();
	private RelativeLayout mInternalLayout;
	private RelativeLayout mExternalLayout;
	private static final int REQUEST_SELECT_DIR = 101;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// The action bar title is a fixed string.
		getSupportActionBar().setTitle("\u9009\u62e9\u9ed8\u8ba4\u4e0b\u8f7d\u4f4d\u7f6e");

		setContentView(R.layout.choose_download_dir_activity);
		
		mInternalLayout = (RelativeLayout) findViewById(R.id.rl_internal);
		mInternalLayout.setOnClickListener(this);
		mExternalLayout = (RelativeLayout) findViewById(R.id.rl_external);
		mExternalLayout.setOnClickListener(this);
		// Storage that is not mounted hides the external row before the directory checks run.
		if (!isExternalStorageWritable()) {
			mExternalLayout.setVisibility(View.GONE);
		}
		try {
			// The external row stays visible only if the array has at least two entries and the
			// second one exists. For example, a one-element array hides it.
			File[] externalFilesDirs = Utils.getExternalFilesDirs(this, "");
			if (externalFilesDirs == null) {
				mExternalLayout.setVisibility(View.GONE);
			} else if (externalFilesDirs.length < 2) {
				mExternalLayout.setVisibility(View.GONE);
			} else if (!externalFilesDirs[1].exists()) {
				mExternalLayout.setVisibility(View.GONE);
			}
			if (externalFilesDirs != null) {
				for (File file : externalFilesDirs) {
					Logger.d(TAG, "externalFilesDirs: " + file.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while querying the directories also hides the external row.
			mExternalLayout.setVisibility(View.GONE);
		}
		// The base setup runs after this screen's views are in place.
		return super._onCreate(savedInstanceState);
	}

	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		Logger.d(TAG, "isExternalStorageWritable state: " + state);
	    // Only MEDIA_MOUNTED counts as writable; for example, a read-only mount returns false.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d(TAG, "onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d(TAG, "onPause()");
	}

	@Override
	protected void afterServiceConnected() {
		super.afterServiceConnected();
	}

	private void clickExternal() {
		try {
			File[] externalFilesDirs = Utils.getExternalFilesDirs(this, "");
			if (externalFilesDirs != null) {
				for (File file : externalFilesDirs) {
					Logger.i(TAG, "REQUEST_SELECT_DIR file: " + file.getPath());
				}
				// The second entry's path becomes the chooser root. With fewer than two entries a
				// failure toast is shown, and with a null array nothing happens.
				if (externalFilesDirs.length >= 2) {
					String externalPath = externalFilesDirs[1].toString();
					Intent intent = new Intent(this, FileExplorerChooserActivity.class);
					intent.putExtra("selectDir", true);
					intent.putExtra("rootDir", externalPath);
					startActivityForResult(intent, REQUEST_SELECT_DIR);
				} else {
					Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_internal:
			try {
				intent = new Intent(this, FileExplorerChooserActivity.class);
				intent.putExtra("selectDir", true);
				// The first path from getExtSDCardPaths becomes the chooser root. If there is no
				// path or it is empty, the rootDir extra is simply omitted.
				List<String> paths = Utils.getExtSDCardPaths();
				if (paths != null && paths.size() > 0) {
					String rootDir = paths.get(0).toString();
					if (!TextUtils.isEmpty(rootDir)) {
						intent.putExtra("rootDir", rootDir);
					}
				}
				startActivityForResult(intent, REQUEST_SELECT_DIR);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.rl_external:
			// On KitKat and later, clickExternal runs only after the user confirms in a dialog; no
			// action is passed for the negative button.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				DialogUtils.showNormalDialog(
						ChooseDownloadDirActivity.this,
						R.string.confirm_external_sdcard,
						"\u9009\u62e9\u5916\u7f6e\u5b58\u50a8\u5361\u5b58\u50a8\u4e0b\u8f7d\u6587\u4ef6\uff0c\u5220\u9664\u5fae\u76d8\u540e\uff0c\u4e0b\u8f7d\u7684\u6587\u4ef6\u5c06\u4f1a\u540c\u6b65\u5220\u9664\uff0c\u662f\u5426\u9009\u62e9\uff1f",
						new DialogUtils.OnPositiveClickListenerInterface() {
							@Override
							public void onClick() {
								clickExternal();
							}
						}, null);
			} else {
				clickExternal();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, including a cancellation, is forwarded unchanged and the activity closes.
		// requestCode is only logged, and BaseActivity's version of this method is not called
		// here.
		Logger.i(TAG, "requestCode:" + requestCode);
		setResult(resultCode, data);
		finish();
	}

}
