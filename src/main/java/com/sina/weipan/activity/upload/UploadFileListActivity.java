/*
 * Lists local documents or audio files so the user can pick some and either upload them to a
 * remote folder or, when opened with the "fromWiFi" extra, return them as a send intent. onCreate
 * reads the "type" and "fromWiFi" extras, builds the matching layout and creates row lists that
 * both adapters read directly. A background scan task fills a private buffer, and onPostExecute
 * copies it into the row list on the UI thread. Row taps and the select-all controls keep a
 * parallel list of selected objects and update the button labels. Non-WiFi scans also fill the
 * static uploaded and all-files collections in UploadObjectInfo, which the dropdown reads later
 * and onDestroy clears.
 */
package com.sina.weipan.activity.upload;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.domain.LocalDocumentObject;
import com.sina.weipan.domain.LocalMusicObject;
import com.sina.weipan.domain.ScannObjectInfo;
import com.sina.weipan.domain.UploadObjectInfo;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.service.ScannService;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.ComponentHelper;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VdiskAsyncTask;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UploadFileListActivity extends BaseActivity implements View.OnClickListener,
        ActionBar.OnNavigationListener {

    /**
     * Used as the log tag and as a prefix inside log messages.
     */
    public static final String TAG = UploadFileListActivity.class.getSimpleName();

    /**
     * These three values are also the positions of the dropdown entries added in onCreate, because
     * onNavigationItemSelected switches on the raw itemPosition. They are passed to the adapters
     * as mType, which only chooses the empty-list text.
     */
    public static final int TYPE_UN_UPLOAD = 0;
    public static final int TYPE_UPLOADED = 1;
    public static final int TYPE_ALL = 2;

    /**
     * TYPE_DOCUMENT and TYPE_MUSIC are the values expected in the "type" extra. With any other
     * value neither row list is created, so the list stays without rows.
     */
    private static final int TYPE_DOCUMENT = 3;
    private static final int TYPE_MUSIC = 4;

    /**
     * The message the upload worker thread posts to mHandler once it has handed the batch to
     * UploadManager.
     */
    private static final int UPLOAD_MSG = 0;

    public static final int DOCUMENT_SCANNER_SUCCESS = 0;
    public static final int DOCUMENT_SCANNER_FAILURE = -1;

    /**
     * Set to true by the cancel listener of the upload-queue dialog just before the activity
     * finishes.
     */
    boolean isCanceled;
    Button mBtnUpload;
    Button mBtnCancel;
    UploadTask tempUploadTask;
    /**
     * True when the select-all control should clear the selection instead of selecting every row.
     * Row taps set it when the selected count equals the row count, and changeMusic and
     * changeDocument flip it.
     */
    boolean mSelected;

    /**
     * Both selected lists hold the same object instances as the row lists, and each instance's
     * isSelected flag is kept in step. These lists are the batch that is uploaded or sent.
     */
    ArrayList<LocalDocumentObject> mSelectedDocumentData;
    ArrayList<LocalMusicObject> mSelectedMusicData;
    ListView mListView;

    int type;
    /**
     * Number of selected items taken when the upload button is pressed. A value of 0 leads to a
     * toast instead of an upload.
     */
    int selectSize;
    ProgressBar mProgressBar;
    TextView mTextView_dir;
    /**
     * The adapters' getCount, getItem and getView read these lists directly. Only the list that
     * matches type is ever created, and onDestroy may set it to null.
     */
    ArrayList<LocalMusicObject> mUploadMusicList;
    ArrayList<LocalDocumentObject> mUploadDoclumentList;

    UploadMusicAdapter mUploadMusicAdapter;
    UploadDocumentAdapter mUploadDocumentAdapter;

    /**
     * Shared scratch holder. getView and the item click listener both overwrite it, so it refers
     * to whichever row was bound or tapped last.
     */
    ViewHolder mDocumentHolder;

    MusicViewHolder mMusicHolder;

    MenuItem mMenuSelectAllItem;

    /**
     * Progress dialog shown while the upload queue is built. mHandler dismisses it and the dialog
     * buttons in onClick may dismiss it.
     */
    ProgressDialog pd;
    /**
     * Created during field initialisation on the UI thread, so messages from the prepareUpload
     * worker thread are handled on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_MSG:
                    // The dialog is dismissed before finish() so it does not outlive the activity
                    // window.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Remote target folder, read from the application when the activity is constructed.
     * onActivityResult replaces it, and the upload worker thread reads it when it builds each
     * UploadFile.
     */
    String mDesPath = VDiskApplication.getInstance().getCurrentPath();
    /**
     * Request code for the folder chooser. onActivityResult accepts only results carrying this
     * code.
     */
    int REQUEST_CODE = 0;

    /**
     * Map returned by ScannObjectInfo.getScannData(). Only its keys, which are file paths, are
     * used to build document rows.
     */
    private AbstractMap<String, String> mStringData;

    /**
     * Text view added next to the ListView in onCreate and registered through setEmptyView
     * whenever a list turns out empty, with text that depends on the adapter's mType.
     */
    private TextView mEmptyView;

    // Wifi transfer support.
    private boolean mFromWiFi;
    private RelativeLayout rlChooseDir;
    private Button mSelectAll;
    private Button mSendSelected;
    /**
     * Stops ScannService once a LOAD_LOCAL_DOCUMENT_ACTION broadcast reports that document loading
     * is done. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver loadDocumentFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Assumes the broadcast carries extras. A missing boolean reads as false and leaves
            // the service running.
            boolean mLoadDocumentFinish = intent.getExtras().getBoolean("mLoadDocumentFinish");
            if (mLoadDocumentFinish) {
                Logger.e(TAG, TAG + ":==" + (null != mUploadDoclumentList ? mUploadDoclumentList.size() : 0));
                stopService(new Intent(UploadFileListActivity.this, ScannService.class));
            }
        }
    };

    /**
     * Sets up one of two modes from the launch extras, creates the row and selected lists for the
     * chosen type, wires buttons and row taps, and adds the empty view. Only WiFi mode starts a
     * scan directly here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity with the application's activity list.
        VDiskApplication.getInstance().addActivity(this);

        // The launching intent must carry extras; "fromWiFi" defaults to false when it is absent.
        final Bundle bundle = getIntent().getExtras();
        mFromWiFi = bundle.getBoolean("fromWiFi", false);
        // WiFi mode uses its own layout with two buttons and no dropdown, so
        // onNavigationItemSelected never runs in this mode.
        if (mFromWiFi) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setContentView(R.layout.wifi_transfer_list);
        } else {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setLogo(R.drawable.home_up_blank_icon);

            setContentView(R.layout.upload_unfinish_list);

            // 设置Actionbar选择导航
            ArrayList<String> dropdownList = new ArrayList<String>();
            // The order of these three entries must match TYPE_UN_UPLOAD, TYPE_UPLOADED and
            // TYPE_ALL, because the selected position is used directly as that constant.
            dropdownList.add(getString(R.string.actionbar_upload_select_unupload));
            dropdownList.add(getString(R.string.actionbar_upload_select_uploaded));
            dropdownList.add(getString(R.string.actionbar_upload_select_upload_all));

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.upload_choose_list,
                    android.R.id.text1, dropdownList);
            adapter.setDropDownViewResource(R.layout.upload_choose_dropdown_item);
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            // Dropdown choices are routed to onNavigationItemSelected. In this mode the rows are
            // loaded there, on the TYPE_UN_UPLOAD branch, and not in onCreate.
            getSupportActionBar().setListNavigationCallbacks(adapter, this);
        }

        IntentFilter intentFilter = new IntentFilter(Constants.LOAD_LOCAL_DOCUMENT_ACTION);
        // Registered before any scan starts so the finish broadcast is not missed. onDestroy
        // unregisters the receiver.
        registerReceiver(loadDocumentFinishReceiver, intentFilter);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mListView = (ListView) findViewById(R.id.uploadunfinishlist);
        // With item focus disabled, row taps go to the OnItemClickListener below, which toggles
        // the row's checkbox itself.
        mListView.setItemsCanFocus(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // getInt returns 0 when "type" is absent, and 0 matches neither TYPE_DOCUMENT nor
        // TYPE_MUSIC.
        type = bundle.getInt("type");

        if (type == TYPE_DOCUMENT) {
            if (mFromWiFi) {
                getSupportActionBar().setTitle(R.string.upload_local_document);
            }
            // The lists are created before the adapter because the adapter's methods read
            // mUploadDoclumentList directly.
            mUploadDoclumentList = new ArrayList<LocalDocumentObject>();
            mSelectedDocumentData = new ArrayList<LocalDocumentObject>();
            mUploadDocumentAdapter = new UploadDocumentAdapter(this, TYPE_UN_UPLOAD);
            mListView.setAdapter(mUploadDocumentAdapter);
        } else if (type == TYPE_MUSIC) {
            mUploadMusicList = new ArrayList<LocalMusicObject>();
            mSelectedMusicData = new ArrayList<LocalMusicObject>();
            mUploadMusicAdapter = new UploadMusicAdapter(this, TYPE_UN_UPLOAD);
            // In WiFi music mode the adapter is not attached here.
            // LocalMusicScanAsyncTask.onPostExecute attaches it after the rows are added.
            if (mFromWiFi) {
                getSupportActionBar().setTitle(R.string.upload_local_music);
            } else {
                mListView.setAdapter(mUploadMusicAdapter);
            }
        }

        // Hides the progress bar and shows the list straight away, so the scan's own dialog is the
        // only loading indicator.
        setViewState();

        if (!mFromWiFi) {
            mBtnCancel = (Button) findViewById(R.id.btn_cancel);
            mBtnCancel.setOnClickListener(this);

            rlChooseDir = (RelativeLayout) findViewById(R.id.rl_upload_choose_dir);
            rlChooseDir.setOnClickListener(this);

            mBtnUpload = (Button) findViewById(R.id.btn_upload);
            mBtnUpload.setOnClickListener(this);

            mTextView_dir = (TextView) findViewById(R.id.tv_upload_choose_dir_path);
            Logger.e(TAG, TAG + ":" + VDiskApplication.getInstance().getCurrentPathName(this));
            // The label is the "dir_before" prefix followed by the display name of the
            // application's current path, which also seeds mDesPath.
            mTextView_dir.setText(getString(R.string.dir_before) + VDiskApplication.getInstance().getCurrentPathName(this));
        } else {
            // The WiFi layout's switch_wifi and create_hotspot buttons are relabelled here and
            // used as select-all and send. onClick handles them under those ids.
            mSelectAll = (Button) findViewById(R.id.switch_wifi);
            mSendSelected = (Button) findViewById(R.id.create_hotspot);
            mSelectAll.setText(getResources().getString(R.string.all_select_button));
            mSendSelected.setText(getResources().getString(R.string.feedback_send_label));
            mSelectAll.setOnClickListener(this);
            mSendSelected.setOnClickListener(this);

            // Clears the static uploaded and all-files collections before scanning. In WiFi mode
            // the scans do not refill them.
            UploadObjectInfo.clearUploadAllData();
            UploadObjectInfo.clearUploadedData();

            if (type == TYPE_DOCUMENT) {
                // Replaces the adapter created above with a new one over the same list before the
                // scan starts.
                mUploadDocumentAdapter = new UploadDocumentAdapter(this, TYPE_UN_UPLOAD);
                mListView.setAdapter(mUploadDocumentAdapter);
                new LocalScanAsyncTask().execute();
            } else {
                mUploadMusicAdapter = new UploadMusicAdapter(this, TYPE_UN_UPLOAD);
                // The music adapter is only created here. onPostExecute attaches it once the scan
                // has filled the list.
                new LocalMusicScanAsyncTask().execute();
            }
        }

        // Toggles the tapped row's checkbox, mirrors the new state into the object's isSelected
        // flag and into the selected list, then refreshes whichever buttons the mode uses.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == TYPE_DOCUMENT) {
                    // The position indexes the row list directly, because the adapter serves rows
                    // from that same list.
                    LocalDocumentObject mLocalDocumentObject = mUploadDoclumentList.get(position);
                    mDocumentHolder = (ViewHolder) view.getTag();
                    // The checkbox is toggled first and its new state decides the path. Tapping an
                    // unchecked row checks it and adds the object; tapping it again unchecks it,
                    // resets isSelected to false and removes the first equal element.
                    mDocumentHolder.ch_upload.toggle();
                    mLocalDocumentObject.isSelected = true;
                    if (mDocumentHolder.ch_upload.isChecked()) {
                        mSelectedDocumentData.add(mUploadDoclumentList.get(position));
                    } else {
                        mLocalDocumentObject.isSelected = false;
                        mSelectedDocumentData.remove(mUploadDoclumentList.get(position));
                    }

                    // mNeedChange is true when nothing is selected, which switches the buttons to
                    // their disabled look with a count of 0.
                    boolean mNeedChange = !mSelectedDocumentData.isEmpty() ? false : true;
                    // Example: with 3 rows and all 3 selected, mSelected becomes true, so the next
                    // select-all clears the selection.
                    mSelected = mSelectedDocumentData.size() == mUploadDoclumentList.size();
                    if (mFromWiFi) {
                        changeWiFiButtonState(mNeedChange, mSelectedDocumentData.size());
                    } else {
                        changeButtonState(mNeedChange, mSelectedDocumentData.size());
                    }
                } else if (type == TYPE_MUSIC) {
                    // Same toggle logic as the document branch, applied to the music lists.
                    LocalMusicObject mLocalMusicObject = mUploadMusicList.get(position);
                    mMusicHolder = (MusicViewHolder) view.getTag();
                    mMusicHolder.ch_upload.toggle();
                    mLocalMusicObject.isSelected = true;
                    if (mMusicHolder.ch_upload.isChecked()) {
                        mSelectedMusicData.add(mUploadMusicList.get(position));
                    } else {
                        mLocalMusicObject.isSelected = false;
                        mSelectedMusicData.remove(mUploadMusicList.get(position));
                    }

                    boolean mNeedChange = !mSelectedMusicData.isEmpty() ? false : true;
                    mSelected = mSelectedMusicData.size() == mUploadMusicList.size();
                    if (mFromWiFi) {
                        changeWiFiButtonState(mNeedChange, mSelectedMusicData.size());
                    } else {
                        changeButtonState(mNeedChange, mSelectedMusicData.size());
                    }
                }
            }
        });

        // 添加一个listView的空状态
        mEmptyView = new TextView(this);
        // The empty view fills its parent, which is the ListView's parent, so it covers the same
        // area as the list.
        mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mEmptyView.setGravity(Gravity.CENTER);
        // The text colour comes from the current theme attribute, so it follows night and day
        // mode.
        mEmptyView.setTextColor(Utils.getResDataFromAttribute(this, R.attr.themeMainTextColor));
        mEmptyView.setText(R.string.empty_unupload);
        // Starts hidden. Once it is registered with setEmptyView, the ListView shows it only while
        // the adapter is empty.
        mEmptyView.setVisibility(View.GONE);

        ((ViewGroup) mListView.getParent()).addView(mEmptyView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the duration report under a key chosen by type. Any type other than TYPE_DOCUMENT
        // is reported under the music key.
        UserReport.onResume(
                this,
                type == TYPE_DOCUMENT ? "upload_document_select_view_duration" : "upload_music_select_view_duration");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the same duration report, under the key chosen in onResume.
        UserReport.onPause(
                this,
                type == TYPE_DOCUMENT ? "upload_document_select_view_duration" : "upload_music_select_view_duration");
    }

    /**
     * Reads audio entries from the MediaStore off the UI thread, sorts them and buffers the rows
     * to show. In non-WiFi mode it also records every track in the static all-files set and
     * already-uploaded tracks in the uploaded set.
     */
    class LocalMusicScanAsyncTask extends VdiskAsyncTask<Integer, Integer, Void> {

        private ProgressDialog dialog;
        /**
         * Buffer filled in doInBackground and read only in onPostExecute, so the adapter's list is
         * changed only on the UI thread.
         */
        private final ArrayList<LocalMusicObject> mScannedMusic = new ArrayList<LocalMusicObject>();

        @Override
        protected void onPreExecute() {
            // In night theme the dialog gets the dialog style and is cancelable. Otherwise the
            // static ProgressDialog.show builds and shows a default dialog.
            if (Prefs.getThemeModePrefs(UploadFileListActivity.this) == Prefs.THEME_MODE_NIGHT) {
                dialog = new ProgressDialog(UploadFileListActivity.this, R.style.dialog);
                dialog.setMessage(getString(R.string.scanning_label));
                dialog.setCancelable(true);
                dialog.show();
            } else {
                dialog = ProgressDialog.show(UploadFileListActivity.this, "", getString(R.string.scanning_label));
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // The scan runs only while external storage is mounted. Otherwise nothing is buffered
            // and onPostExecute shows the empty view. Outside WiFi mode the loop below spins until
            // the uploaded records are loaded; WiFi mode skips it because it never calls
            // isUploaded.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Busy-wait until the uploaded records are loaded
                while (!UploadObjectInfo.isLoadUploadedDataFinish && !mFromWiFi) {
                    // Logs on every pass of the wait loop until the flag is set.
                    Logger.i(TAG, "waiting for loading uploaded data finish!");
                }

                ContentResolver cr = getContentResolver();
                // Queries every column of external audio, sorted by title_key. The rows are sorted
                // again below with NameComparator.
                Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");
                if (null != cursor) {
                    ArrayList<LocalMusicObject> musicList = new ArrayList<LocalMusicObject>();
                    // Each row needs a path. Rows with a null DATA column are skipped.
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        // 音乐标题
                        String music_title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        // 音乐路径
                        String music_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        // 音乐大小
                        String music_size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                        LocalMusicObject musicObject = new LocalMusicObject();
                        if (null != music_path) {
                            musicObject.music_title = music_title;
                            musicObject.music_path = music_path;

                            if (null != music_size) {
                                musicObject.music_size = music_size;
                            } else {
                                // When the MediaStore has no size, the file length on disk is
                                // used. File.length() returns 0 for a missing file.
                                musicObject.music_size = String.valueOf(new File(music_path).length());
                            }
                            musicList.add(musicObject);
                        }
                    }
                    cursor.close();

                    final LocalMusicObject[] arr = musicList.toArray(new LocalMusicObject[musicList.size()]);
                    // Sorts the collected rows with Utils.NameComparator before they are split.
                    Arrays.sort(arr, new Utils.NameComparator());

                    List<LocalMusicObject> asList = Arrays.asList(arr);
                    for (LocalMusicObject localMusicObject : asList) {
                        // In WiFi mode every track is listed and the static collections are not
                        // touched.
                        if (mFromWiFi) {
                            // Rows are collected here and added to the list the adapter reads
                            // only in onPostExecute, on the UI thread, where the adapter is
                            // attached.
                            mScannedMusic.add(localMusicObject);
                        } else {
                            // Example: of 5 tracks with 2 already uploaded, 3 are buffered for
                            // display, 2 go into the uploaded set, and all 5 go into the all-files
                            // set.
                            if (!UploadObjectInfo.isUploaded(localMusicObject.music_path)) {
                                mScannedMusic.add(localMusicObject);
                            } else {
                                UploadObjectInfo.setUploadedData(localMusicObject);
                            }
                            UploadObjectInfo.setUploadAllData(localMusicObject);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Any throwable from dismissing the dialog is swallowed, so the rows below are still
            // added.
            try {
                dialog.dismiss();
            } catch (Throwable e) {
            }
            // mUploadMusicList is null when type was not music, or after onDestroy released a
            // non-empty list. In that case no rows are added.
            if (null == mUploadMusicList) {
                return;
            }
            // addItem only appends to mUploadMusicList. setAdapter below then attaches the
            // adapter, which the WiFi path still needs, and rebinds the rows.
            for (LocalMusicObject item : mScannedMusic) {
                mUploadMusicAdapter.addItem(item);
            }
            mListView.setAdapter(mUploadMusicAdapter);

            // When no rows remain, the empty text is chosen from the adapter's mType before the
            // empty view is registered.
            if (mUploadMusicAdapter.getCount() == 0) {
                switch (mUploadMusicAdapter.mType) {
                case TYPE_UN_UPLOAD:
                    mEmptyView.setText(R.string.empty_unupload);
                    break;
                case TYPE_UPLOADED:
                    mEmptyView.setText(R.string.empty_uploaded);
                    break;
                case TYPE_ALL:
                    mEmptyView.setText(R.string.empty_upload_all);
                    break;
                default:
                    break;
                }
                mListView.setEmptyView(mEmptyView);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Waits for the uploaded records (outside WiFi mode) and for the separate document scan
     * tracked by ScannObjectInfo. It then turns the scanned paths into document rows and splits
     * them the same way the music scan does.
     */
    class LocalScanAsyncTask extends AsyncTask<Integer, Integer, Void> {

        private final ArrayList<LocalDocumentObject> mScannedDocuments = new ArrayList<LocalDocumentObject>();

        @Override
        protected void onPreExecute() {
            // Progress dialog shown through DialogUtils and closed with
            // DialogUtils.dismissProgressDialog in onPostExecute.
            DialogUtils.showProgressDialog(UploadFileListActivity.this, getString(R.string.scanning_label), true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Busy-wait until the uploaded records and the document scan are loaded
                while (!UploadObjectInfo.isLoadUploadedDataFinish && !mFromWiFi) {
                    // Logs on every pass while waiting for the uploaded records, a wait that WiFi
                    // mode skips.
                    Logger.i(TAG, "waiting for loading uploaded data finish!");
                }

                // The document wait applies in both modes. It ends only when
                // ScannObjectInfo.isLoadDocumentFinish becomes true.
                while (!ScannObjectInfo.isLoadDocumentFinish) {
                    Logger.i(TAG, "waiting for loading document finish!");
                }

                mStringData = ScannObjectInfo.getScannData();
                // A null or empty scan map leaves the buffer empty, so the list shows its empty
                // view.
                if (null != mStringData && !mStringData.isEmpty()) {
                    ArrayList<LocalDocumentObject> doclumentList = new ArrayList<LocalDocumentObject>();
                    Iterator<Map.Entry<String, String>> it = mStringData.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        LocalDocumentObject documentObject = new LocalDocumentObject();
                        // Each map key is used as a file path. The map values are not read.
                        documentObject.file = new File(entry.getKey());
                        doclumentList.add(documentObject);
                    }

                    final LocalDocumentObject[] arr = doclumentList.toArray(new LocalDocumentObject[doclumentList.size()]);
                    // Sorts with Utils.TypeComparator before the uploaded and not-uploaded split.
                    Arrays.sort(arr, new Utils.TypeComparator());
                    List<LocalDocumentObject> asList = Arrays.asList(arr);
                    for (LocalDocumentObject localDocumentObject : asList) {
                        // WiFi mode lists every scanned document and leaves the static collections
                        // untouched.
                        if (mFromWiFi) {
                            mScannedDocuments.add(localDocumentObject);
                        } else {
                            // Documents already uploaded are kept out of the list but stored as
                            // uploaded. Every document is added to the all-files set for the
                            // TYPE_ALL view.
                            if (!UploadObjectInfo.isUploaded(localDocumentObject.file.getPath())) {
                                mScannedDocuments.add(localDocumentObject);
                            } else {
                                UploadObjectInfo.setUploadedData(localDocumentObject);
                            }
                            UploadObjectInfo.setUploadAllData(localDocumentObject);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            DialogUtils.dismissProgressDialog();
            // mUploadDoclumentList is null when type is not document, or after onDestroy released
            // a non-empty list.
            if (null == mUploadDoclumentList) {
                return;
            }
            for (LocalDocumentObject item : mScannedDocuments) {
                mUploadDocumentAdapter.addItem(item);
            }

            // The empty view is registered here, and updateDisplay also sets its text by mType and
            // notifies the ListView.
            if (mUploadDocumentAdapter.getCount() == 0) {
                mListView.setEmptyView(mEmptyView);
            }
            mUploadDocumentAdapter.updateDisplay();
            super.onPostExecute(result);
        }
    }

    /**
     * Shows the list and hides the progress bar.
     */
    public void setViewState() {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // A row list is cleared and set to null only when it is non-empty. An empty list stays
        // non-null, so a late onPostExecute can still add to it.
        if (null != mUploadDoclumentList && !mUploadDoclumentList.isEmpty()) {
            mUploadDoclumentList.clear();
            mUploadDoclumentList = null;
        }

        if (null != mUploadMusicList && !mUploadMusicList.isEmpty()) {
            mUploadMusicList.clear();
            mUploadMusicList = null;
        }

        if (null != mSelectedDocumentData && !mSelectedDocumentData.isEmpty()) {
            mSelectedDocumentData.clear();
        }

        if (null != mSelectedMusicData && !mSelectedMusicData.isEmpty()) {
            mSelectedMusicData.clear();
        }

        // Clears the shared static collections so the next instance starts from an empty uploaded
        // and all-files state.
        UploadObjectInfo.clearUploadAllData();
        UploadObjectInfo.clearUploadedData();

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(loadDocumentFinishReceiver);

        super.onDestroy();
    }

    /**
     * Handles cancel, folder choice and upload in the normal layout, and select-all and send in
     * the WiFi layout.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            finish();
            break;
        case R.id.rl_upload_choose_dir:
            UserReport.onEvent(this, "upload_change_dir_confirm", type == TYPE_DOCUMENT ? "document" : "music");
            // Opens the folder chooser in upload mode. onActivityResult picks the returned path up
            // under REQUEST_CODE.
            Intent intent1 = new Intent(this, VDiskDirActivity.class);
            intent1.putExtra("fromUploadOperation", true);
            startActivityForResult(intent1, REQUEST_CODE);
            break;
        case R.id.btn_upload:
            UserReport.onEvent(this, "upload_confirm", type == TYPE_DOCUMENT ? "document" : "music");
            // Without a network only a toast is shown and no dialog is created.
            if (NetworkUtil.isNetworkAvailable(this)) {
                // Night theme uses the styled dialog; the cancel listener finishes the activity.
                if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
                    pd = new ProgressDialog(this, R.style.dialog);
                } else {
                    pd = new ProgressDialog(this);
                }
                pd.setMessage(getString(R.string.init_upload_queue));
                pd.setCancelable(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isCanceled = true;
                        finish();
                    }
                });
                pd.setIndeterminate(true);
                pd.show();
                // Builds the batch only while the dialog is showing, first checking that something
                // is selected.
                if (pd != null && pd.isShowing()) {
                    if (type == TYPE_DOCUMENT) {
                        selectSize = mSelectedDocumentData.size();
                        if (selectSize != 0) {
                            // When Utils.isOnlyWifiButNoWifi is true, the user is asked first.
                            // Confirming calls prepareUpload with insistTransfer true, declining
                            // only dismisses the dialog, and the return keeps the normal
                            // prepareUpload call from running as well.
                            if (Utils.isOnlyWifiButNoWifi(this)) {
                                DialogUtils.showNormalDialog(this,
                                        R.string.network_notify_title,
                                        getResources().getString(
                                                R.string.dialog_consist_transfer),
                                        new DialogUtils.OnPositiveClickListenerInterface() {

                                            @Override
                                            public void onClick() {
                                                prepareUpload(TYPE_DOCUMENT, true);
                                            }
                                        },
                                        new DialogUtils.OnNegativeClickListenerInterface() {

                                            @Override
                                            public void onClick() {
                                                pd.dismiss();
                                            }
                                        });
                                return;
                            }
                            // The normal case passes insistTransfer as false.
                            prepareUpload(TYPE_DOCUMENT, false);
                        } else {
                            // An empty selection closes the dialog and shows a toast, and the
                            // activity stays open.
                            pd.dismiss();
                            Utils.showToastString(this, getString(R.string.no_upload_file_toast), Toast.LENGTH_SHORT);
                        }
                    } else if (type == TYPE_MUSIC) {
                        // Same flow as the document branch, using the music selection.
                        selectSize = mSelectedMusicData.size();
                        if (selectSize != 0) {
                            if (Utils.isOnlyWifiButNoWifi(this)) {
                                DialogUtils.showNormalDialog(this,
                                        R.string.network_notify_title, getResources().getString(
                                                R.string.dialog_consist_transfer),
                                        new DialogUtils.OnPositiveClickListenerInterface() {

                                            @Override
                                            public void onClick() {
                                                prepareUpload(TYPE_MUSIC, true);
                                            }
                                        }, new DialogUtils.OnNegativeClickListenerInterface() {

                                            @Override
                                            public void onClick() {
                                                pd.dismiss();
                                            }
                                        });
                                return;
                            }
                            prepareUpload(TYPE_MUSIC, false);
                        } else {
                            pd.dismiss();
                            Utils.showToastString(this, getString(R.string.no_upload_file_toast), Toast.LENGTH_SHORT);
                        }
                    }
                }
            } else {
                Utils.showToastString(this, getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
            }
            break;
        case R.id.switch_wifi:
            // In WiFi mode mSelected is rebuilt from whether anything is selected. Example: with 2
            // of 5 rows selected it becomes true, so changeDocument clears all and the send button
            // shows 0. With none selected it selects every row.
            if (type == TYPE_DOCUMENT) {
                mSelected = !mSelectedDocumentData.isEmpty();
                changeDocument();
                boolean mNeedChange = !mSelectedDocumentData.isEmpty() ? false : true;
                changeWiFiButtonState(mNeedChange, mSelectedDocumentData.size());
            } else if (type == TYPE_MUSIC) {
                mSelected = !mSelectedMusicData.isEmpty();
                changeMusic();
                boolean mNeedChange = !mSelectedMusicData.isEmpty() ? false : true;
                changeWiFiButtonState(mNeedChange, mSelectedMusicData.size());
            }
            break;
        // The WiFi send button collects the selected files and asks ComponentHelper.buildSendFile
        // for an intent. Only a non-null intent is returned as the RESULT_OK result before the
        // activity finishes.
        case R.id.create_hotspot:
            if (type == TYPE_DOCUMENT) {
                if (null != mSelectedDocumentData && !mSelectedDocumentData.isEmpty()) {
                    ProgressDialog mDialog;
                    if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
                        mDialog = new ProgressDialog(this, R.style.dialog);
                    } else {
                        mDialog = new ProgressDialog(this);
                    }
                    mDialog.setMessage(getString(R.string.init_wifi_send_queue));
                    // The dialog cannot be cancelled while the send intent is built. Any exception
                    // from show() is only printed.
                    mDialog.setCancelable(false);
                    try {
                        mDialog.show();
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                    ArrayList<File> files = new ArrayList<File>();
                    // Document rows already hold File objects, so the selection maps straight to
                    // files.
                    for (int i = 0; i < mSelectedDocumentData.size(); i++) {
                        files.add(mSelectedDocumentData.get(i).file);
                    }

                    Intent intent = ComponentHelper.buildSendFile(files);
                    if (intent != null) {
                        if (null != mDialog && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    Utils.showToastString(this, getString(R.string.no_upload_file_toast), Toast.LENGTH_SHORT);
                }
            } else if (type == TYPE_MUSIC) {
                // Same flow as the document branch, using the music selection.
                if (null != mSelectedMusicData && !mSelectedMusicData.isEmpty()) {
                    ProgressDialog mDialog;
                    if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
                        mDialog = new ProgressDialog(this, R.style.dialog);
                    } else {
                        mDialog = new ProgressDialog(this);
                    }
                    mDialog.setMessage(getString(R.string.init_wifi_send_queue));
                    mDialog.setCancelable(false);
                    try {
                        mDialog.show();
                    }catch(Exception e) {
                        e.printStackTrace();
                    }

                    ArrayList<File> files = new ArrayList<File>();
                    for (int i = 0; i < mSelectedMusicData.size(); i++) {
                        // Music rows hold only a path, so a File is built from music_path.
                        files.add(new File(mSelectedMusicData.get(i).music_path));
                    }

                    Intent intent = ComponentHelper.buildSendFile(files);
                    if (intent != null) {
                        if (null != mDialog && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    Utils.showToastString(this, getString(R.string.no_upload_file_toast), Toast.LENGTH_SHORT);
                }
            }
            break;
        default:
            break;
        }

    }

    /**
     * Copies the current selection on the UI thread, then builds UploadFile entries and hands them
     * to UploadManager on a new thread. Taps after this call do not change the batch.
     */
    private void prepareUpload(final int type, final boolean insistTransfer) {
        final ArrayList<LocalMusicObject> musicData = type == TYPE_MUSIC
                ? new ArrayList<LocalMusicObject>(mSelectedMusicData) : null;
        final ArrayList<LocalDocumentObject> documentData = type == TYPE_DOCUMENT
                ? new ArrayList<LocalDocumentObject>(mSelectedDocumentData) : null;
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (type == TYPE_MUSIC) {
                    ArrayList<UploadFile> uploadList = new ArrayList<UploadFile>();
                    for (LocalMusicObject info : musicData) {
                        // The display name is the part of the path after the last '/'. Example:
                        // "/sdcard/Music/a.mp3" gives "a.mp3", and a path with no '/' gives
                        // lastIndexOf -1 and so keeps the whole path.
                        UploadFile file = new UploadFile(info.music_path.substring(info.music_path.lastIndexOf("/") + 1,
                                info.music_path.length()), info.music_path, mDesPath, "music");
                        uploadList.add(file);
                    }
                    // Each entry targets mDesPath, tagged "music". The call runs on the worker
                    // thread, off the UI thread.
                    UploadManager.getInstance(UploadFileListActivity.this).uploadFile(uploadList, insistTransfer);
                } else if (type == TYPE_DOCUMENT) {
                    ArrayList<UploadFile> uploadList = new ArrayList<UploadFile>();
                    for (LocalDocumentObject info : documentData) {
                        // Document entries use File.getName() and File.getPath(), tagged
                        // "document".
                        UploadFile file = new UploadFile(info.file.getName(), info.file.getPath(), mDesPath,
                                "document");
                        uploadList.add(file);
                    }
                    UploadManager.getInstance(UploadFileListActivity.this).uploadFile(uploadList, insistTransfer);
                }

                // Posted after the hand-off in both branches. mHandler then dismisses the dialog
                // and finishes the activity on the UI thread.
                mHandler.sendEmptyMessage(UPLOAD_MSG);
            }
        }).start();
    }

    /**
     * Takes the folder chosen in the chooser, stores it as the upload target and as the
     * application's current path, and refreshes the folder label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult()");
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // Assumes the result carries extras. An empty or null "path" falls back to the root
            // "/".
            mDesPath = data.getExtras().getString("path");
            if (TextUtils.isEmpty(mDesPath)) {
                mDesPath = "/";
            }
            Logger.d(TAG, "mDespath:" + mDesPath);
            // Storing the path in the application makes later screens and getCurrentPathName use
            // the same folder.
            VDiskApplication.getInstance().setCurrentPath(mDesPath);
            mTextView_dir.setText(getString(R.string.dir_before) + VDiskApplication.getInstance().getCurrentPathName(this));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * needChange true shows the disabled upload button with a count of 0. False shows the enabled
     * button with the count and sets the menu title to "cancel" only when every row is selected.
     * Example: with 4 rows, 4 selected gives "cancel" and 3 selected gives "select all".
     */
    private void changeButtonState(boolean needChange, int size) {
        // In WiFi mode there is no upload button: the menu's select-all updates the WiFi buttons.
        if (mFromWiFi) {
            // WiFi mode has no upload button, so the call is passed to changeWiFiButtonState.
            changeWiFiButtonState(needChange, size);
            return;
        }
        if (!needChange) {
            mBtnUpload.setBackgroundResource(Utils.getResIdFromAttribute(this, R.attr.btn_blue));
            mBtnUpload.setTextColor(Utils.getResDataFromAttribute(this, R.attr.upload_text_color));
            mBtnUpload.setText(getString(R.string.upload) + "(" + size + ")");
            if (type == TYPE_DOCUMENT) {
                if (size == mUploadDoclumentList.size()) {
                    // mMenuSelectAllItem is null until onCreateOptionsMenu runs, so every retitle
                    // is guarded.
                    if (null != mMenuSelectAllItem && mMenuSelectAllItem.isVisible()) {
                        mMenuSelectAllItem.setTitle(getResources().getString(R.string.cancel));
                    }
                } else {
                    if (null != mMenuSelectAllItem && mMenuSelectAllItem.isVisible()) {
                        mMenuSelectAllItem.setTitle(getResources().getString(R.string.all_select_button));
                    }
                }
            } else if (type == TYPE_MUSIC) {
                if (size == mUploadMusicList.size()) {
                    if (null != mMenuSelectAllItem && mMenuSelectAllItem.isVisible()) {
                        mMenuSelectAllItem.setTitle(getResources().getString(R.string.cancel));
                    }
                } else {
                    if (null != mMenuSelectAllItem && mMenuSelectAllItem.isVisible()) {
                        mMenuSelectAllItem.setTitle(getResources().getString(R.string.all_select_button));
                    }
                }

            }
        } else {
            mBtnUpload.setBackgroundResource(Utils.getResIdFromAttribute(this, R.attr.btn_light_gray));
            mBtnUpload.setTextColor(Utils.getResDataFromAttribute(this, R.attr.upload_text_color_d));
            mBtnUpload.setText(getString(R.string.upload) + "(" + 0 + ")");
            if (null != mMenuSelectAllItem && mMenuSelectAllItem.isVisible()) {
                mMenuSelectAllItem.setTitle(getResources().getString(R.string.all_select_button));
            }
        }
    }

    /**
     * Unlike the menu path, any selection (not only a full one) switches the select-all button to
     * "cancel" and enables the send button with the count.
     */
    private void changeWiFiButtonState(boolean mNeedChange, int size) {
        if (!mNeedChange) {
            mSendSelected.setBackgroundResource(Utils.getResIdFromAttribute(this, R.attr.btn_blue));
            mSendSelected.setTextColor(Utils.getResDataFromAttribute(this, R.attr.upload_text_color));
            mSendSelected.setText(getString(R.string.feedback_send_label) + "(" + size + ")");
            mSelectAll.setText(getResources().getString(R.string.cancel));
        } else {
            mSendSelected.setBackgroundResource(Utils.getResIdFromAttribute(this, R.attr.btn_light_gray));
            mSendSelected.setTextColor(Utils.getResDataFromAttribute(this, R.attr.upload_text_color_d));
            mSendSelected.setText(getString(R.string.feedback_send_label) + "(" + 0 + ")");
            mSelectAll.setText(getResources().getString(R.string.all_select_button));
        }
    }

    /**
     * Starts from an empty selection. If mSelected was false, every adapter row is marked selected
     * and added; otherwise every row is marked unselected. notifyDataSetChanged then redraws the
     * checkboxes from each row's isSelected flag.
     */
    private void changeMusic() {
        if (!mSelectedMusicData.isEmpty()) {
            mSelectedMusicData.clear();
        }
        if (!mSelected) {
            mSelected = true;
            Logger.e(TAG, mUploadMusicAdapter.getCount() + "");
            for (int i = 0; i < mUploadMusicAdapter.getCount(); i++) {
                // getItem(i) and mUploadMusicList.get(i) return the same object, since the adapter
                // serves that list.
                mUploadMusicAdapter.getItem(i).isSelected = true;
                mSelectedMusicData.add(mUploadMusicList.get(i));
            }
        } else {
            mSelected = false;
            for (int i = 0; i < mUploadMusicAdapter.getCount(); i++) {
                mUploadMusicAdapter.getItem(i).isSelected = false;
                mSelectedMusicData.remove(mUploadMusicList.get(i));
            }
        }
        mUploadMusicAdapter.notifyDataSetChanged();
    }

    /**
     * Same select-all and clear-all toggle as changeMusic, applied to document rows.
     */
    private void changeDocument() {
        if (!mSelectedDocumentData.isEmpty()) {
            mSelectedDocumentData.clear();
        }

        Logger.d(TAG, "mSelected:" + mSelected);

        if (!mSelected) {
            mSelected = true;

            Logger.e(TAG, mUploadDocumentAdapter.getCount() + "");
            for (int i = 0; i < mUploadDocumentAdapter.getCount(); i++) {
                mUploadDocumentAdapter.getItem(i).isSelected = true;
                mSelectedDocumentData.add(mUploadDoclumentList.get(i));
            }
        } else {
            mSelected = false;

            for (int i = 0; i < mUploadDocumentAdapter.getCount(); i++) {
                mUploadDocumentAdapter.getItem(i).isSelected = false;
                mSelectedDocumentData.remove(mUploadDoclumentList.get(i));
            }
        }
        mUploadDocumentAdapter.notifyDataSetChanged();
    }

    /**
     * Runs when a dropdown entry is chosen. It resets the selection and buttons, then swaps in a
     * new adapter for the chosen view, rescanning for TYPE_UN_UPLOAD and copying from the static
     * sets for the other two.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        Logger.d(TAG, "onNavigationItemSelected-->" + itemPosition);
        // Both selections are cleared before the view changes, because row positions change with
        // the list.
        if (null != mSelectedDocumentData) {
            mSelectedDocumentData.clear();
        }

        if (null != mSelectedMusicData) {
            mSelectedMusicData.clear();
        }

        mSelected = false;
        // 全选的选择状态初始化为未选择
        changeButtonState(true, 0);

        switch (itemPosition) {
            case TYPE_UN_UPLOAD:
                // Both static sets are cleared because the rescan below fills them again.
                UploadObjectInfo.clearUploadAllData();
                UploadObjectInfo.clearUploadedData();
                if (type == TYPE_DOCUMENT) {
                    // Assumes the row list for type exists, which holds when type is
                    // TYPE_DOCUMENT. The music branch below assumes the same for music.
                    if (!mUploadDoclumentList.isEmpty()) {
                        mUploadDoclumentList.clear();
                    }
                    mUploadDocumentAdapter = new UploadDocumentAdapter(UploadFileListActivity.this, TYPE_UN_UPLOAD);
                    mListView.setAdapter(mUploadDocumentAdapter);
                    new LocalScanAsyncTask().execute();
                } else {
                    if (!mUploadMusicList.isEmpty()) {
                        mUploadMusicList.clear();
                    }
                    mUploadMusicAdapter = new UploadMusicAdapter(UploadFileListActivity.this, TYPE_UN_UPLOAD);
                    mListView.setAdapter(mUploadMusicAdapter);
                    new LocalMusicScanAsyncTask().execute();
                }
                break;
            case TYPE_UPLOADED:
                // The uploaded view shows the uploaded set built by the last non-WiFi scan. It is
                // copied through a raw ArrayList cast, and each row's isSelected flag is reset so
                // no stale check marks show.
                if (type == TYPE_DOCUMENT) {
                    mUploadDocumentAdapter = new UploadDocumentAdapter(UploadFileListActivity.this, TYPE_UPLOADED);
                    mUploadDoclumentList.clear();
                    mUploadDoclumentList.addAll((ArrayList) UploadObjectInfo.getUploadedData());
                    for (LocalDocumentObject documentInfo : mUploadDoclumentList) {
                        documentInfo.isSelected = false;
                    }
                    mListView.setAdapter(mUploadDocumentAdapter);
                    mUploadDocumentAdapter.updateDisplay();
                } else {
                    mUploadMusicAdapter = new UploadMusicAdapter(UploadFileListActivity.this, TYPE_UPLOADED);
                    mUploadMusicList.clear();
                    mUploadMusicList.addAll((ArrayList) UploadObjectInfo.getUploadedData());
                    for (LocalMusicObject musicInfo : mUploadMusicList) {
                        musicInfo.isSelected = false;
                    }
                    mListView.setAdapter(mUploadMusicAdapter);
                    mUploadMusicAdapter.updateDisplay();
                }
                break;
            // The all-files view copies the static all-files set, resets each row's isSelected
            // flag and redraws.
            case TYPE_ALL:
                if (type == TYPE_DOCUMENT) {
                    mUploadDocumentAdapter = new UploadDocumentAdapter(UploadFileListActivity.this, TYPE_ALL);
                    mUploadDoclumentList.clear();
                    mUploadDoclumentList.addAll((ArrayList) UploadObjectInfo.getUploadAllData());
                    for (LocalDocumentObject documentInfo : mUploadDoclumentList) {
                        documentInfo.isSelected = false;
                    }
                    mListView.setAdapter(mUploadDocumentAdapter);
                    mUploadDocumentAdapter.updateDisplay();
                } else {
                    mUploadMusicAdapter = new UploadMusicAdapter(UploadFileListActivity.this, TYPE_ALL);
                    mUploadMusicList.clear();
                    mUploadMusicList.addAll((ArrayList) UploadObjectInfo.getUploadAllData());
                    for (LocalMusicObject musicInfo : mUploadMusicList) {
                        musicInfo.isSelected = false;
                    }
                    mListView.setAdapter(mUploadMusicAdapter);
                    mUploadMusicAdapter.updateDisplay();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Adapter over the activity's mUploadDoclumentList, so adding or clearing rows there is what
     * changes the list. mType only chooses the empty-view text.
     */
    class UploadDocumentAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private int mType;

        public UploadDocumentAdapter(Context context, int type) {
            mInflater = LayoutInflater.from(context);
            mType = type;
        }

        /**
         * Appends to the shared list without notifying. Callers call updateDisplay or re-attach
         * the adapter afterwards.
         */
        public void addItem(LocalDocumentObject item) {
            mUploadDoclumentList.add(item);
        }

        /**
         * When the list is empty, sets the empty text for mType and registers the empty view. It
         * always notifies so the ListView redraws.
         */
        public void updateDisplay() {
            if (mUploadDoclumentList.isEmpty()) {
                switch (mType) {
                case TYPE_UN_UPLOAD:
                    mEmptyView.setText(R.string.empty_unupload);
                    break;
                case TYPE_UPLOADED:
                    mEmptyView.setText(R.string.empty_uploaded);
                    break;
                case TYPE_ALL:
                    mEmptyView.setText(R.string.empty_upload_all);
                    break;
                default:
                    break;
                }
                mListView.setEmptyView(mEmptyView);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mUploadDoclumentList.size();
        }

        @Override
        public LocalDocumentObject getItem(int position) {
            return mUploadDoclumentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change when the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The first inflation creates a holder, stores it as the view's tag and shows the
            // checkbox. Recycled views reuse the tagged holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.document_file_exploer_list_item, null);
                mDocumentHolder = new ViewHolder();
                mDocumentHolder.image = (ImageView) convertView.findViewById(R.id.file_icon);
                mDocumentHolder.text = (TextView) convertView.findViewById(R.id.fileDirName);
                mDocumentHolder.textSize = (TextView) convertView.findViewById(R.id.fileSize);
                mDocumentHolder.modifyText = (TextView) convertView.findViewById(R.id.lastModifyTime);
                mDocumentHolder.ch_upload = (CheckBox) convertView.findViewById(R.id.uploadCheckBox);
                mDocumentHolder.ch_upload.setVisibility(View.VISIBLE);
                convertView.setTag(mDocumentHolder);
            } else {
                mDocumentHolder = (ViewHolder) convertView.getTag();
            }
            try {
                // The checkbox is set from the row's isSelected flag on every bind, because a
                // recycled view still shows its previous row's state.
                mDocumentHolder.ch_upload.setChecked(mUploadDoclumentList.get(position).isSelected);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // Fills name, icon, size and modification time from the row's File.
            mDocumentHolder.update(UploadFileListActivity.this, mUploadDoclumentList.get(position));
            return convertView;
        }
    }

    /**
     * Adapter over the activity's mUploadMusicList. Rows, counts and items come from that shared
     * list, and mType only chooses the empty-view text.
     */
    class UploadMusicAdapter extends BaseAdapter {

        private HashMap<Integer, Boolean> isSelected;
        private Context mContext;
        private LayoutInflater mInflater;
        private int mType;

        public UploadMusicAdapter(Context context, int type) {
            mInflater = LayoutInflater.from(context);
            mType = type;
        }

        /**
         * Builds a map from each current row index to false.
         */
        public void init() {
            isSelected = new HashMap<Integer, Boolean>();
            for (int i = 0; i < mUploadMusicList.size(); i++) {
                isSelected.put(i, false);
            }
        }

        /**
         * Appends to the shared list and logs its new size. Callers refresh the view afterwards.
         */
        public void addItem(LocalMusicObject item) {
            mUploadMusicList.add(item);
            Logger.e("mArrayListMusicObjects", mUploadMusicList.size() + "");
        }

        /**
         * Same empty-text handling as the document adapter, plus a log line when the list is
         * empty.
         */
        public void updateDisplay() {
            if (mUploadMusicList.isEmpty()) {
                switch (mType) {
                case TYPE_UN_UPLOAD:
                    mEmptyView.setText(R.string.empty_unupload);
                    break;
                case TYPE_UPLOADED:
                    mEmptyView.setText(R.string.empty_uploaded);
                    break;
                case TYPE_ALL:
                    mEmptyView.setText(R.string.empty_upload_all);
                    break;
                default:
                    break;
                }
                Logger.d(TAG, "music list is empty!");
                mListView.setEmptyView(mEmptyView);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mUploadMusicList.size();
        }

        @Override
        public LocalMusicObject getItem(int position) {
            return mUploadMusicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the same row layout as documents. The holder is stored as the view's tag and
            // reused for recycled views.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.document_file_exploer_list_item, null);
                mMusicHolder = new MusicViewHolder();
                mMusicHolder.image = (ImageView) convertView.findViewById(R.id.file_icon);
                mMusicHolder.text = (TextView) convertView.findViewById(R.id.fileDirName);
                mMusicHolder.textSize = (TextView) convertView.findViewById(R.id.fileSize);
                mMusicHolder.modifyText = (TextView) convertView.findViewById(R.id.lastModifyTime);
                mMusicHolder.ch_upload = (CheckBox) convertView.findViewById(R.id.uploadCheckBox);
                mMusicHolder.ch_upload.setVisibility(View.VISIBLE);
                convertView.setTag(mMusicHolder);
            } else {
                mMusicHolder = (MusicViewHolder) convertView.getTag();
            }
            try {
                // Resets the checkbox from the row's isSelected flag, because a recycled view
                // still shows its previous row's state.
                mMusicHolder.ch_upload.setChecked(mUploadMusicList.get(position).isSelected);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            mMusicHolder.update(UploadFileListActivity.this, mUploadMusicList.get(position));
            return convertView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps a reference to the select-all item so changeButtonState can retitle it. It stays
        // null until this runs.
        getSherlock().getMenuInflater().inflate(R.menu.upload_menu_opertion, menu);
        mMenuSelectAllItem = menu.findItem(R.id.menu_upload_select_all);
        mMenuSelectAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Home returns RESULT_OK with "unlocked" set to true before finishing.
        case android.R.id.home:
            Intent intent = new Intent();
            intent.putExtra("unlocked", true);
            setResult(RESULT_OK, intent);
            finish();
            break;
        case R.id.menu_upload_select_all:
            // The menu's select-all uses mSelected as row taps left it, so a full selection is
            // cleared and any partial or empty selection becomes a full one.
            UserReport.onEvent(this, "upload_select_list_all", type == TYPE_DOCUMENT ? "document" : "music");
            if (type == TYPE_DOCUMENT) {
                changeDocument();
                boolean needChange = !mSelectedDocumentData.isEmpty() ? false : true;
                Logger.d(TAG, "needChange:" + needChange);
                changeButtonState(needChange, mSelectedDocumentData.size());
            } else if (type == TYPE_MUSIC) {
                changeMusic();
                boolean needChange = !mSelectedMusicData.isEmpty() ? false : true;
                changeButtonState(needChange, mSelectedMusicData.size());
            }
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Binds a music row. Name, size and time come from music_path and the file on disk, not from
     * the MediaStore values.
     */
    private class MusicViewHolder {

        public TextView text;
        private TextView textSize;
        public TextView modifyText;
        public ImageView image;
        public CheckBox ch_upload;
        public Context ctx;
        public LocalMusicObject info;

        public MusicViewHolder() {
        }

        public void update(Context ctx, LocalMusicObject info) {
            this.ctx = ctx;
            this.info = info;
            // Overwrites the row's music_title with the file name after the last '/', replacing
            // the MediaStore title.
            info.music_title = info.music_path.substring(info.music_path.lastIndexOf("/") + 1, info.music_path.length());
            text.setText(info.music_title);
            image.setImageResource(Utils.getResIdFromAttribute(ctx, R.attr.audio_icon));
            File file = new File(info.music_path);
            // Size and modification time are read from the file each time the row is bound.
            textSize.setText(Utils.formateFileSize(file.length()));
            modifyText.setText(Utils.getSMFormateTime(new Date(file.lastModified())));
        }
    }

    /**
     * Binds a document row from its File: name, an icon chosen by MIME lookup, size and
     * modification time.
     */
    private class ViewHolder {

        public TextView text;
        private TextView textSize;
        public TextView modifyText;
        public ImageView image;
        public CheckBox ch_upload;
        public Context ctx;
        public LocalDocumentObject info;

        public ViewHolder() {
        }

        public void update(Context ctx, LocalDocumentObject info) {
            this.ctx = ctx;
            this.info = info;
            String fileName = info.file.getName();
            text.setText(fileName);

            // TypeUtils.getMIMEType returns an array whose slot 1 holds an Integer drawable id, or
            // null when the type is unknown.
            Object[] arr = TypeUtils.getMIMEType(UploadFileListActivity.this, fileName);

            if (arr[1] == null) {
                // Unknown types get the theme's unknown-file icon. Known types get a bitmap built
                // by BitmapUtils.getFileIcon from the drawable id.
                image.setImageResource(Utils.getResIdFromAttribute(UploadFileListActivity.this, R.attr.unknow_file_icon));
            } else {
                int drawableId = (Integer) arr[1];
                image.setImageBitmap(BitmapUtils.getFileIcon(ctx, drawableId));
            }

            textSize.setText(Utils.formateFileSize(info.file.length()));
            modifyText.setText(Utils.getSMFormateTime(new Date(info.file.lastModified())));
        }
    }
}
