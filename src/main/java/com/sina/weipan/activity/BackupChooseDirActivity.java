/*
 * Lets the user pick which media folders are backed up automatically, then saves the choice.
 * onCreate builds the grid and starts InitFolderListAsycTask, which shows a progress dialog, seeds
 * the camera folders, gathers distinct bucket ids from MediaStore image and video queries, and
 * publishes the folder list. When that finishes it starts InitFolderInfoAsycTask, which fills in
 * each folder's media count, cover file and directory path, re-checks folders found in the saved
 * paths, and recounts the selection. mFolderList is the shared model read by the adapter and the
 * click handlers and filled by both tasks. Confirming writes the checked paths as JSON to the
 * "auto_backup_paths" setting and may broadcast an upload restart.
 */
package com.sina.weipan.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.sina.VDisk.R;
import com.sina.weipan.backup.BackupUtils;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.BaseInfo;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VdiskAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupChooseDirActivity extends BaseActivity {

    private static final String TAG = "BackupChooseDirActivity";

    /**
     * Model behind the grid; its contents are replaced in InitFolderListAsycTask.onPostExecute and
     * each entry is then filled in place by InitFolderInfoAsycTask.
     */
    ArrayList<FolderInfo> mFolderList = new ArrayList<FolderInfo>();
    AlbumAdapter mAdapter;
    Button mBtnChooseOk;
    GridView mGridView;
    /**
     * Number of checked folders; grid taps move it by one and InitFolderInfoAsycTask.onPostExecute
     * recomputes it from the isChecked flags.
     */
    int mSelectedNum;

    String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Files.FileColumns.TITLE,
            MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC,
            MediaStore.Files.FileColumns.MIME_TYPE
            , MediaStore.Files.FileColumns.DATE_MODIFIED };

    String[] PROJECTION_ID = {
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_MODIFIED };

    private Uri IMAGE_STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private Uri VIDEO_STORAGE_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_choose_dir_layout);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.auto_backup_choose_dir);

        mGridView = (GridView) findViewById(R.id.albums);
        mBtnChooseOk = (Button) findViewById(R.id.btn_choose_ok);
        mBtnChooseOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing selected the button does nothing, so the screen stays open.
                if (mSelectedNum > 0) {
                    ArrayList<String> pathList = new ArrayList<String>();
                    for (FolderInfo info : mFolderList) {
                        // A checked folder whose path could not be derived (no media file found)
                        // is left out of the saved list.
                        if (info.isChecked && !TextUtils.isEmpty(info.path)) {
                            pathList.add(info.path);
                        }
                    }
                    // If no checked folder has a path, the stored setting is left as it was, but
                    // the result is still RESULT_OK.
                    if (!pathList.isEmpty())
                        updatePaths(pathList);// 保存路径到数据库

                    // 重启任务
                    if (Prefs.getBackupPrefs(BackupChooseDirActivity.this)) {
                        sendBroadcast(new Intent("com.sina.weipan.action.UPLOAD_RESTART"));
                    }
                    setResult(RESULT_OK);
                    finish();

                }

            }
        });

        mAdapter = new AlbumAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the model flag and restyles the tapped cell directly instead of rebinding;
                // getView applies the same styling when cells are rebound.
                mFolderList.get(position).isChecked = !mFolderList.get(position).isChecked;
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_folder_item);
                ImageView folderIcon = (ImageView) view.findViewById(R.id.iv_folder_icon);
                if (mFolderList.get(position).isChecked) {
                    checkBox.setVisibility(View.VISIBLE);
                    folderIcon.setBackgroundResource(Utils.getResIdFromAttribute(
                            BackupChooseDirActivity.this, R.attr.backup_choose_dir_item_selected_bg));
                    mSelectedNum++;
                } else {
                    checkBox.setVisibility(View.INVISIBLE);
                    folderIcon.setBackgroundResource(Utils.getResIdFromAttribute(
                            BackupChooseDirActivity.this, R.attr.backup_choose_dir_item_bg));
                    mSelectedNum--;
                }
                updateChooseBtn();
            }
        });

        initAlbums();

    }

    private void updateChooseBtn() {
        if (mSelectedNum > 0) {
            // For example, three checked folders give "已选(3)相册, 确定".
            mBtnChooseOk.setText(String.format("已选(%s)相册, 确定", mSelectedNum));
        } else {
            mBtnChooseOk.setText("请选择至少一个相册");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }

        // Home finishes the screen and is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private InitFolderListAsycTask mInitFolderListTask;

    private void initAlbums() {
        mInitFolderListTask = new InitFolderListAsycTask();
        mInitFolderListTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog if the activity goes away while the folder list is still
        // loading, so its window is not left attached to a dead activity.
        if (mInitFolderListTask != null && mInitFolderListTask.dialog != null
                && mInitFolderListTask.dialog.isShowing()) {
            mInitFolderListTask.dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Stores the list as one JSON array string, e.g. ["/sdcard/DCIM/Camera"];
     * InitFolderInfoAsycTask compares folder paths against BackupUtils.getChosedDirPaths to
     * restore the checked state.
     */
    private void updatePaths(List<String> pathList) {
        // 保存到Setting里面查询方便
        Gson gson = new Gson();
        String paths = gson.toJson(pathList);
        Logger.d(TAG, "paths:" + paths);

        VDiskDB.getInstance(this).setSettingValue("auto_backup_paths",
                paths);
    }

    class AlbumAdapter extends BaseAdapter {
        private ImageFetcher mImageWorker;

        public AlbumAdapter() {
            mImageWorker = new ImageFetcher(BackupChooseDirActivity.this, 80);
            mImageWorker.setImageCache(new ImageCache(BackupChooseDirActivity.this,
                    "vdisk_thumnail"));
            mImageWorker.setImageFadeIn(false);
        }

        @Override
        public int getCount() {
            return mFolderList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFolderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: the child views are looked up once per inflated cell and reused
            // through the tag on recycled cells.
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.backup_choose_dir_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_folder_name);
                // Drawable alpha runs 0 to 255, so 12 leaves the name background almost
                // transparent.
                holder.tvName.getBackground().setAlpha(12);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_folder_icon);
                holder.ivVideo = (ImageView) convertView.findViewById(R.id.iv_video);
                holder.cbChecked = (CheckBox) convertView.findViewById(R.id.cb_folder_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FolderInfo item = (FolderInfo) getItem(position);
            holder.tvName.setText(item.name + " (" + item.size + ")");
            if (item.isChecked) {
                holder.cbChecked.setVisibility(View.VISIBLE);
                holder.ivIcon.setBackgroundResource(Utils.getResIdFromAttribute(
                        BackupChooseDirActivity.this, R.attr.backup_choose_dir_item_selected_bg));
            } else {
                holder.cbChecked.setVisibility(View.INVISIBLE);
                holder.ivIcon.setBackgroundResource(Utils.getResIdFromAttribute(
                        BackupChooseDirActivity.this, R.attr.backup_choose_dir_item_bg));
            }

            if (!TextUtils.isEmpty(item.firstMediaPath)) {
                if (TypeUtils.isImageFile(item.firstMediaPath)) {
                    mImageWorker.loadImage("file://" + item.firstMediaPath, holder.ivIcon, true);
                    holder.ivVideo.setVisibility(View.INVISIBLE);
                } else if (TypeUtils.isVideo(item.firstMediaPath)) {
                    mImageWorker.loadImage("video://" + item.firstMediaPath, holder.ivIcon, true);
                    holder.ivVideo.setVisibility(View.VISIBLE);
                }
            }else{
                // No media: clears the overlay and the image so a recycled cell does not keep
                // another folder's cover.
                holder.ivVideo.setVisibility(View.INVISIBLE);
                holder.ivIcon.setImageBitmap(null);
            }
            return convertView;
        }
    }

    static class ViewHolder {
        TextView tvName;
        ImageView ivIcon;
        ImageView ivVideo;
        CheckBox cbChecked;
    }

    /**
     * One grid entry; path stays null until InitFolderInfoAsycTask derives it from firstMediaPath,
     * and size counts images plus videos.
     */
    public static class FolderInfo extends BaseInfo {
        public String bucketId;
        public String name;
        public String firstMediaPath;
        public String path;// 数据库用的路径
        public int size; // 多少个媒体
        public boolean isChecked;
    }

    class InitFolderListAsycTask extends VdiskAsyncTask<Void, Object, Void> {

        private ContentResolver mContentResolver;
        ArrayList<FolderInfo> list = new ArrayList<FolderInfo>();
        ProgressDialog dialog;
        private String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory()
                .toString() + "/DCIM/Camera";
        /**
         * Hashes the lowercased directory path, the same way MediaStore derives BUCKET_ID, so the
         * id matches rows returned by the bucket queries.
         */
        private String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);

        private String CAMERA_IMAGE_BUCKET_NAME2 = Environment.getExternalStorageDirectory()
                .toString() + "/DCIM/100MEDIA";
        private String CAMERA_IMAGE_BUCKET_ID2 = getBucketId(CAMERA_IMAGE_BUCKET_NAME2);


        @Override
        protected void onPreExecute() {
            mContentResolver = getContentResolver();
            if (Prefs.getThemeModePrefs(BackupChooseDirActivity.this) == Prefs.THEME_MODE_NIGHT) {
                dialog = new ProgressDialog(BackupChooseDirActivity.this, R.style.dialog);
            } else {
                dialog = new ProgressDialog(BackupChooseDirActivity.this);
            }
            dialog.setMessage("正在加载, 请稍后...");
            dialog.show();

            // 查询相机目录, 如果存在则自动添加
            File file = new File(CAMERA_IMAGE_BUCKET_NAME);
            // A camera folder is added only if its directory exists on external storage.
            if (file.exists()) {
                FolderInfo folder = new FolderInfo();
                folder.bucketId = CAMERA_IMAGE_BUCKET_ID;
                folder.name = "Camera";
                list.add(folder);
            }
            File file2 = new File(CAMERA_IMAGE_BUCKET_NAME2);
            if (file2.exists()) {
                FolderInfo folder = new FolderInfo();
                folder.bucketId = CAMERA_IMAGE_BUCKET_ID2;
                folder.name = "100MEDIA";
                list.add(folder);
            }
        }

        private String getBucketId(String path) {
            return String.valueOf(path.toLowerCase().hashCode());
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Keyed by bucket id, so a bucket holding both images and videos appears once; the
            // video pass runs second, so its display name is the one kept.
            HashMap<String, String> hash = new HashMap<String, String>();
            setImageBucketIds(hash);
            setVideoBucketIds(hash);
            Logger.d(TAG, "all bucketids size-->" + hash.size());

            for (Map.Entry<String, String> entry : hash.entrySet()) {
                String key = entry.getKey();

                // Camera ids are skipped here because onPreExecute already added them, which would
                // otherwise appear twice.
                if (key == null || key.equals(CAMERA_IMAGE_BUCKET_ID)
                        || key.equals(CAMERA_IMAGE_BUCKET_ID2)) {
                    continue;
                }
                FolderInfo folder = new FolderInfo();
                folder.bucketId = key;
                folder.name = entry.getValue();
                list.add(folder);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The grid sees the new list only here; the info task starts afterwards so it iterates
            // the filled list.
            mFolderList.clear();
            mFolderList.addAll(list);
            mAdapter.notifyDataSetChanged();
            if (dialog != null)
                dialog.dismiss();

            new InitFolderInfoAsycTask().execute();
        }

        private void setImageBucketIds(HashMap<String, String> hash) {
            // Only the bucket name and id columns are read; duplicate ids across rows collapse in
            // the map anyway.
            Uri uri = IMAGE_STORAGE_URI.buildUpon().appendQueryParameter("distinct", "true").build();
            Cursor c = MediaStore.Images.Media.query(mContentResolver, uri, new String[] {
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID }, imageWhereClause(null),
                    imageWhereClauseArgs(null), sortOrder());

            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        // Column 1 is BUCKET_ID and column 0 is BUCKET_DISPLAY_NAME, following the
                        // projection order.
                        hash.put(c.getString(1), c.getString(0));
                    }
                } finally {
                    c.close();
                }
            }
        }

        private void setVideoBucketIds(HashMap<String, String> hash) {
            Uri uri = VIDEO_STORAGE_URI.buildUpon().appendQueryParameter("distinct", "true").build();
            // Unlike the image query, the video query passes no where clause here, so every video
            // bucket is included.
            Cursor c = MediaStore.Images.Media.query(mContentResolver, uri, new String[] {
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID }, videoWhereClause(null), null, sortOrder());

            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        hash.put(c.getString(1), c.getString(0));
                    }
                } finally {
                    c.close();
                }
            }
        }

    }

    class InitFolderInfoAsycTask extends VdiskAsyncTask<Void, Object, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Directory paths saved by an earlier confirm, used to restore which folders start
            // checked.
            List<String> paths = BackupUtils.getChosedDirPaths(BackupChooseDirActivity.this);
            for (FolderInfo folder : mFolderList) {
                getFolderNum(folder);
                Logger.d(TAG, "folder name--->" + folder.name);
                Logger.d(TAG, "folder size--->" + folder.size);
                Logger.d(TAG, "folder first media path--->" + folder.firstMediaPath);
                Logger.d(TAG, "folder path--->" + folder.path);
                Logger.d(TAG, "###################################");
                // 是否被选中
                if (paths != null && paths.contains(folder.path)) {
                    folder.isChecked = true;
                }

                // Publishes after each folder so counts and covers appear in the grid one by one.
                publishProgress();
            }
            return null;
        }
        
        @Override
        protected void onProgressUpdate(Object... values) {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void result) {
            mAdapter.notifyDataSetChanged();

            // 被勾中的个数
            mSelectedNum = 0;
            for (FolderInfo info : mFolderList) {
                if (info.isChecked)
                    mSelectedNum++;
            }

            updateChooseBtn();
        }

        /**
         * Counts the folder's images and videos and reads the first row of each cursor; under
         * sortOrder that row is the newest item.
         */
        private void getFolderNum(FolderInfo folder) {//1 数量， 2 封面，3 修改时间
            int totalNum = 0; 
            String pathImage = null; 
            String pathVideo = null;
            long modifyTimeImage = 0;
            long modifyTimeVideo = 0;
            Cursor ic = MediaStore.Images.Media.query(getContentResolver(), IMAGE_STORAGE_URI,
                    PROJECTION_ID, imageWhereClause(folder.bucketId),
                    imageWhereClauseArgs(folder.bucketId), sortOrder());
            if (ic != null) {
                try {
                    totalNum += ic.getCount();
                    // From the initial position moveToNext lands on row 0, so moveToFirst keeps
                    // the same row; this branch runs only when the cursor has rows.
                    if (ic.moveToNext()) {
                        ic.moveToFirst();
                        pathImage = ic.getString(ic
                                .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                        modifyTimeImage = ic.getLong(ic
                                .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ic.close();
                }
            }

            Cursor vc = MediaStore.Images.Media.query(getContentResolver(), VIDEO_STORAGE_URI,
                    PROJECTION_ID, videoWhereClause(folder.bucketId), null, sortOrder());
            if (vc != null) {
                try {
                    totalNum += vc.getCount();
                    if (vc.moveToNext()) {
                        vc.moveToFirst();
                        pathVideo = vc.getString(vc
                                .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                        modifyTimeVideo = vc.getLong(vc
                                .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    vc.close();
                }
            }
            folder.size = totalNum;
            //更新图标-取最新的照片或视频
            folder.firstMediaPath = modifyTimeImage > modifyTimeVideo ? pathImage : pathVideo;
            //获取照片或者视频所在文件夹的路径
            if(!TextUtils.isEmpty(folder.firstMediaPath)){
                try{
                    // Strips the file name, e.g. "/sdcard/DCIM/Camera/a.jpg" gives
                    // "/sdcard/DCIM/Camera"; without a slash lastIndexOf returns -1, substring
                    // throws, and path stays null.
                    folder.path = folder.firstMediaPath.substring(0,
                        folder.firstMediaPath.lastIndexOf("/"));
                }catch(Exception e){
                }
                
            }
        }

    }

    /**
     * A null id gives a null clause, which matches every video; otherwise the id is written into
     * the clause inside quotes.
     */
    protected String videoWhereClause(String mBucketId) {
        return (mBucketId != null) ? MediaStore.Images.Media.BUCKET_ID + " = '" + mBucketId + "'" : null;
    }

    protected String imageWhereClause(String mBucketId) {
        // The three placeholders are filled in order by the MIME types from imageWhereClauseArgs,
        // and the bucket variant adds a fourth for the id.
        String WHERE_CLAUSE = "(" + MediaStore.Images.Media.MIME_TYPE + " in (?, ?, ?))";
        String WHERE_CLAUSE_WITH_BUCKET_ID = WHERE_CLAUSE + " AND " + MediaStore.Images.Media.BUCKET_ID + " = ?";
        return (mBucketId != null) ? WHERE_CLAUSE_WITH_BUCKET_ID : WHERE_CLAUSE;
    }

    /**
     * Arguments line up with imageWhereClause, e.g. bucket "42" gives {"image/jpeg", "image/png",
     * "image/gif", "42"}.
     */
    protected String[] imageWhereClauseArgs(String mBucketId) {
        String[] ACCEPTABLE_IMAGE_TYPES = new String[] { "image/jpeg", "image/png", "image/gif" };
        String[] whereClauseArgs;
        if (mBucketId != null) {
            int length = ACCEPTABLE_IMAGE_TYPES.length;
            whereClauseArgs = new String[length + 1];
            System.arraycopy(ACCEPTABLE_IMAGE_TYPES, 0, whereClauseArgs, 0, length);
            whereClauseArgs[length] = mBucketId;
        } else {
            whereClauseArgs = ACCEPTABLE_IMAGE_TYPES;
        }

        return whereClauseArgs;
    }

    protected String sortOrder() {
        String ascendingSql = " DESC";
        // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, so the fallback is scaled by
        // 1000 and used only when DATE_TAKEN is null or 0.
        String sortExpression = "case ifnull(" + MediaStore.Images.ImageColumns.DATE_TAKEN
                + ",0) when 0 then " + MediaStore.Images.ImageColumns.DATE_MODIFIED
                + "*1000 else " + MediaStore.Images.ImageColumns.DATE_TAKEN + " end";
        // Sorts newest first, and _ID descending breaks ties between items with the same time.
        return sortExpression + ascendingSql + ", " + MediaStore.Images.ImageColumns._ID
                + ascendingSql;
    }
}
