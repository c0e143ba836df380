/*
 * Lists the folders on external storage that directly hold photos or videos, chosen by the mType
 * extra, with the count of such files in each. FolderLoadTask walks the card off the main thread
 * and fills mData, which FolderAdapter shows. A tap stores the kind in VDiskApplication and opens
 * UploadGalleryListActivity on that folder. An OK result from it is passed back to this screen's
 * caller before this screen finishes.
 */
package com.sina.weipan.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.activity.upload.UploadGalleryListActivity;
import com.sina.weipan.domain.LocalFileDirInfo;
import com.sina.weipan.gallery.select.FolderFilter;
import com.sina.weipan.gallery.select.ImageFilter;
import com.sina.weipan.gallery.select.VideoFilter;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.util.Utils;
import com.ixsalix.net.VdiskAsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The photo (mType 0) or video (mType 1) picker of the upload screens: lists the card's folders
 * that hold pictures or videos, each with its count. A touch opens the gallery list on that
 * folder, whose result is handed back to the caller.
 */
public class GalleryExploerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final int REQUEST_GALLERY = 1;

    private int mType;
    private ListView mListView;
    private final ArrayList<LocalFileDirInfo> mData = new ArrayList<LocalFileDirInfo>();
    private final FolderAdapter mAdapter = new FolderAdapter();

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        // A missing extra means photos; any value other than 0 is treated as video.
        mType = getIntent().getIntExtra("mType", 0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(mType == 0 ? R.string.upload_camera_pic : R.string.upload_camera_video);
        setContentView(R.layout.gallery_exploer_list);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Scans from the storage root only when the card is mounted; otherwise the empty view
            // shows at once.
            new FolderLoadTask().execute(Environment.getExternalStorageDirectory());
        } else {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            mListView.setEmptyView(findViewById(R.id.empty));
        }
        return super._onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the gallery list reads the kind from VDiskApplication.mType
        VDiskApplication.getInstance().mType = mType;
        Intent intent = new Intent(this, UploadGalleryListActivity.class);
        // Sends the folder's path. Positions map straight onto mData because this list has no
        // header row.
        intent.putExtra("mDirPath", mData.get(position).file.getPath());
        intent.putExtra("mType", mType);
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
            // Only an OK result forwards the data and closes this screen; a cancel returns to the
            // folder list.
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Walks the card off the main thread for the folders that hold files of the kind. */
    private class FolderLoadTask extends VdiskAsyncTask<File, Void, ArrayList<LocalFileDirInfo>> {

        /**
         * Read when the task is constructed, so mType must already be set; _onCreate sets it
         * before it starts the task.
         */
        private final FileFilter mFilter = mType == 0 ? new ImageFilter() : new VideoFilter();
        private final FolderFilter mFolderFilter = new FolderFilter();

        @Override
        protected ArrayList<LocalFileDirInfo> doInBackground(File... params) {
            ArrayList<LocalFileDirInfo> folders = new ArrayList<LocalFileDirInfo>();
            addFolders(params[0], folders);
            return folders;
        }

        private void addFolders(File folder, ArrayList<LocalFileDirInfo> folders) {
            File[] files = folder.listFiles(mFilter);
            // A folder is listed only for matching files directly inside it, not inside its
            // subfolders. If DCIM holds none of its own and DCIM/Camera holds 12, the result is
            // one entry: Camera, with 12.
            if (files != null && files.length > 0) {
                LocalFileDirInfo info = new LocalFileDirInfo();
                info.name = folder.getName();
                info.file = folder;
                info.fileNum = files.length;
                folders.add(info);
            }
            File[] dirs = folder.listFiles(mFolderFilter);
            // listFiles returns null for an unreadable folder, and that folder is skipped together
            // with its subtree.
            if (dirs != null) {
                // Sorting by path keeps the depth-first order of the listed folders the same on
                // every scan.
                Arrays.sort(dirs);
                for (File dir : dirs) {
                    addFolders(dir, folders);
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<LocalFileDirInfo> result) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            mData.addAll(result);
            mAdapter.notifyDataSetChanged();
            // Set only now, so the empty view does not appear while the scan is still running.
            mListView.setEmptyView(findViewById(R.id.empty));
        }
    }

    private class FolderAdapter extends BaseAdapter {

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
            // Reuses the recycled row when the list offers one.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.file_exploer_list_item, parent, false);
            LocalFileDirInfo info = getItem(position);
            ((ImageView) view.findViewById(R.id.file_icon)).setImageResource(
                    Utils.getResIdFromAttribute(GalleryExploerActivity.this, R.attr.directory_icon));
            ((TextView) view.findViewById(R.id.fileDirName)).setText(info.name);
            ((TextView) view.findViewById(R.id.fileSize)).setText(getString(R.string.home_list_dir_num, info.fileNum));
            return view;
        }
    }
}
