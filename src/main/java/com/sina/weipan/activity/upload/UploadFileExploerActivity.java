/*
 * Browses the SD card with a stack of folders whose top is the one on screen. Each folder is read
 * by ExploerLoadSdFileTask, and its result comes back to handleServiceResult. Picked files are
 * kept in mSelected across folders, and their marks are restored whenever a folder is reloaded.
 * Back steps up the stack before closing the screen. The destination comes from VDiskDirActivity
 * and is also saved as the app's current path. Upload turns each picked file into an UploadFile
 * aimed at that destination, queues them with UploadManager and closes.
 */
package com.sina.weipan.activity.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.domain.LocalFileDirInfo;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Utils;
import com.sina.weipan.view.LocalFileExploerItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Upload of any file on the SD card: folders open on a tap, files are picked on a tap, and the
 * picked files go to the upload queue into the chosen folder of the disk.
 */
public class UploadFileExploerActivity extends BaseActivity implements VDFetchDataEventHandler,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private static final int REQUEST_LOAD_SD_FILE = 1;
    private static final int REQUEST_CHOOSE_DIR = 2;

    private ListView mListView;
    private ProgressBar mProgressBar;
    private Button mBtnUpload;
    private TextView mTextView_dir;

    /**
     * The bottom entry is the SD root pushed in afterServiceConnected; onBackPressed never pops
     * it.
     */
    private final Stack<File> mStack = new Stack<File>();
    /**
     * Replaced on every load rather than refilled; the adapter reads it through the field, so it
     * always sees the current list.
     */
    private ArrayList<LocalFileDirInfo> mData = new ArrayList<LocalFileDirInfo>();
    /**
     * Files picked in any folder; navigating does not clear it.
     */
    private final ArrayList<LocalFileDirInfo> mSelected = new ArrayList<LocalFileDirInfo>();
    private final FileAdapter mAdapter = new FileAdapter();

    /**
     * Set when the activity is constructed, before _onCreate runs, from the app-wide current path;
     * onActivityResult replaces it.
     */
    private String mDesPath = VDiskApplication.getInstance().getCurrentPath();

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.upload_unfinish_list);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mListView = (ListView) findViewById(R.id.uploadunfinishlist);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.rl_upload_choose_dir).setOnClickListener(this);
        mBtnUpload = (Button) findViewById(R.id.btn_upload);
        mBtnUpload.setOnClickListener(this);
        // Stays off until onItemClick adds a first file to mSelected.
        mBtnUpload.setEnabled(false);
        mTextView_dir = (TextView) findViewById(R.id.tv_upload_choose_dir_path);
        mTextView_dir.setText(getString(R.string.dir_before) + VDiskApplication.getInstance().getCurrentPathName(this));
        return super._onCreate(savedInstanceState);
    }

    @Override
    protected void afterServiceConnected() {
        // Without a mounted card nothing is loaded, and the list stays empty.
        if (Utils.isMountSdCard(this)) {
            enterFolder(Environment.getExternalStorageDirectory());
        }
    }

    private void enterFolder(File folder) {
        // Pushed before loading, so the stack top always matches the folder being shown.
        mStack.push(folder);
        load(folder);
    }

    /**
     * Leaves the stack alone, so onBackPressed can reuse it to reload a parent folder.
     */
    private void load(File folder) {
        mProgressBar.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle(folder.getName());
        VDiskEngine.getInstance(this).new ExploerLoadSdFileTask(this, REQUEST_LOAD_SD_FILE, folder, null).execute();
    }

    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
        if (requestCode == REQUEST_LOAD_SD_FILE) {
            mProgressBar.setVisibility(View.GONE);
            // A null result shows an empty folder instead of failing.
            mData = data == null ? new ArrayList<LocalFileDirInfo>() : (ArrayList<LocalFileDirInfo>) data;
            for (LocalFileDirInfo info : mData) {
                // contains uses LocalFileDirInfo.equals, so a reloaded item is marked when it
                // equals one picked earlier.
                info.isSelected = mSelected.contains(info);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocalFileDirInfo info = mData.get(position);
        if (!info.isFile) {
            enterFolder(info.file);
            return;
        }
        info.isSelected = !info.isSelected;
        if (info.isSelected) {
            mSelected.add(info);
        } else {
            mSelected.remove(info);
        }
        // Only this row is updated; the list is not redrawn.
        view.setSelected(info.isSelected);
        mBtnUpload.setEnabled(!mSelected.isEmpty());
    }

    @Override
    public void onBackPressed() {
        // Example: root, then DCIM, then Camera gives a size of 3; back pops Camera and reloads
        // DCIM from disk, and at size 1 the screen closes.
        if (mStack.size() > 1) {
            mStack.pop();
            load(mStack.peek());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            finish();
            break;
        case R.id.rl_upload_choose_dir:
            Intent intent = new Intent(this, VDiskDirActivity.class);
            intent.putExtra("fromUploadOperation", true);
            startActivityForResult(intent, REQUEST_CHOOSE_DIR);
            break;
        case R.id.btn_upload:
            ArrayList<UploadFile> uploadList = new ArrayList<UploadFile>();
            for (LocalFileDirInfo info : mSelected) {
                // Each picked file keeps its name and local path, is aimed at mDesPath and carries
                // the type "other".
                uploadList.add(new UploadFile(info.file.getName(), info.file.getPath(), mDesPath, "other"));
            }
            UploadManager.getInstance(this).uploadFile(uploadList, false);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSE_DIR && resultCode == RESULT_OK) {
            // An empty path from the picker falls back to the root "/".
            mDesPath = data.getExtras().getString("path");
            if (TextUtils.isEmpty(mDesPath)) {
                mDesPath = "/";
            }
            // Saving it app-wide is what makes getCurrentPathName on the next line show the new
            // folder.
            VDiskApplication.getInstance().setCurrentPath(mDesPath);
            mTextView_dir.setText(getString(R.string.dir_before) + VDiskApplication.getInstance().getCurrentPathName(this));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public LocalFileDirInfo getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LocalFileDirInfo info = getItem(position);
            LocalFileExploerItemView view;
            // A recycled row is reused only if it is this item view; otherwise a new one is built.
            if (convertView instanceof LocalFileExploerItemView) {
                view = (LocalFileExploerItemView) convertView;
                view.update(info, false);
            } else {
                view = new LocalFileExploerItemView(UploadFileExploerActivity.this, info, false);
            }
            // Set on every bind, because a recycled row still carries the selection of the item it
            // showed before.
            view.setSelected(info.isSelected);
            return view;
        }
    }
}
