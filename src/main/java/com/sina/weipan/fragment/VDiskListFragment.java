/*
 * Base fragment for a cloud-disk file list. It keeps the entries on screen in mCurrentDataItems
 * and a parallel mVDiskDataList, and offers open, download, rename, create-folder, delete, move
 * and share actions on them. Most actions send a VDiskEngine request with a request code and a
 * session Bundle. The handleRequest* methods later take the error code, returned data and that
 * same session and patch both lists in place before calling notifyFileListChanged. Subclasses
 * supply the path and refresh hooks, whose defaults do nothing or return null or false, and must
 * set mProgressBar before any action runs, since most actions use it without a null check.
 */
package com.sina.weipan.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.OnlineReaderActivity;
import com.sina.weipan.activity.PrivateShareActivity;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.adapter.HomeVDiskListFragmentAdapter;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.domain.LocalFileInfo;
import com.sina.weipan.domain.User;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.mediaplayer.VdiskMediaPlayer;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.InputTools;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VdiskAsyncTask;
import com.ixsalix.net.exception.VDiskException;
import com.ixsalix.utils.Digest;

import java.io.File;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Implements VDFetchDataEventHandler so that `this` can be passed as the callback target of
 * VDiskEngine calls; results come back through handleServiceResult keyed by the request code sent.
 */
public abstract class VDiskListFragment extends BaseFragment implements VDFetchDataEventHandler {
    /**
     * Name of the SharedPreferences file that holds one boolean dirty flag per folder path and
     * user, written and read by the two static cache methods below.
     */
    public static final String FILELIST_CACHE_SP_NAME = "filelist_cache_info_v2";

    protected final static int REQUEST_VDISK_FILE = 111;
    /**
     * Request codes passed to VDiskEngine and echoed back with the result; 100 to 107 and 3001
     * name engine requests, so each must differ from the others a handler tests.
     */
    protected final static int REQUEST_GET_FILE_LIST = 100;
    protected static final int REQUEST_RENAME = 101;

    protected static final int REQUEST_CREATE_DIRECTORY = 102;

    protected static final int REQUEST_DEL_FILE = 103;

    protected static final int REQUEST_LOAD_SD_FILE = 12;

    protected static final int REQUEST_PACKAGE_LIST_FOR_PATH = 3001;
    protected static final int REQUEST_SHARE_LINK = 104;
    /** 批量删除 */
    protected static final int REQUEST_BATCH_DELETE = 105;
    /** 移动文件和文件夹 */
    protected static final int REQUEST_MOVE = 106;
    /**
     * REQUEST for get archive file list
     */
    protected final static int REQUEST_ARCHIVE_INFO = 107;
    /**
     * Code used when PrivateShareActivity is started through the host activity, so that activity
     * receives its result.
     */
    protected static final int REQUEST_SHARE_RESULT = 21;

    /**
     * Codes 11 and 12 share the small range used by the share-type and share-chooser constants
     * below, so they stay distinct only by request kind.
     */
    protected static final int REQUEST_GET_DOWNLOADED_FILE = 11;

    /**
     * Values of the session key "type" read by handleRequestShareLink: 0 sends the link through an
     * ACTION_SEND chooser and 1 opens the SMS composer.
     */
    protected static final int REQUEST_LINK_SHARE_TYPE_OTHER = 0;
    protected static final int REQUEST_LINK_SHARE_TYPE_SMS = 1;
    /**
     * Request code for the ACTION_SEND chooser started from this fragment in
     * handleRequestShareLink.
     */
    protected final static int REQUEST_ACTIVITY_SHARE_OTHER = 2;

    private final static String TAG = VDiskListFragment.class.getSimpleName();
    /**
     * Entries currently shown; the "position" stored in rename and delete sessions is an index
     * into this list.
     */
    protected ArrayList<FileListElt> mCurrentDataItems = new ArrayList<FileListElt>();
    /**
     * Second list that delete and move results update alongside mCurrentDataItems, matching by
     * FileListElt equality rather than by index.
     */
    protected ArrayList<FileListElt> mVDiskDataList = new ArrayList<FileListElt>();
    protected String mCurrentPath = "/";
    protected VDiskAPI.VDiskEntry mCurrentEntry = null;
    /**
     * Entry last chosen by long press or setCurrentFileInfo; the move result in onActivityResult
     * uses it as the source, so it must be set before moveFileOrFolder's picker returns.
     */
    protected FileListElt mCurrentFileInfo = null;

    protected ProgressBar mProgressBar;
    /**
     * Non-cancelable dialog shown while a folder's file list is fetched for download;
     * handleServiceResult dismisses it on success and on error.
     */
    private ProgressDialog mLoading;

    /**
     * Six category keys, index 0 being the all-files category.
     */
    protected String[] cates = new String[]{
            "vdisk_category_all", "vdisk_category_picture",
            "vdisk_category_video", "vdisk_category_music",
            "vdisk_category_file", "vdisk_category_others"};
    protected int mCurrentSelectPosition;
    protected int mSingleSelectPostion;
    /**
     * Current sort mode, default 1 (TYPE_DATE); values 0 to 3 match the TYPE_* constants and the
     * row positions of the sort dialog, and any other value sorts by extension.
     */
    protected int type = 1;
    protected final int TYPE_NAME = 0;
    protected final int TYPE_DATE = 1;
    protected final int TYPE_SIZE = 2;
    protected final int TYPE_TYPE = 3;
    /**
     * Spinner dialog built in onCreate, indeterminate and not cancelable.
     */
    protected ProgressDialog mLoadingMediaProgressDialog;
    /**
     * While true, a sort chosen in sortEntry is applied but not saved to preferences.
     */
    protected boolean isInSearch;
    /**
     * Cancelable loading dialog; getArchiveInfo shows it and prepareDownload cancels it if still
     * showing.
     */
    protected ProgressDialog mProgressDialog;

    // Marks the matching list item as downloaded once its download finishes
    DownloadManager.DownloadStatusListener mDownloadStatusListener = new DownloadManager.SimpleDownloadStatusListener() {
        @Override
        public void onFinish(DownloadEntry entry) {
            // Nothing to match against when no list is loaded.
            if (mCurrentDataItems == null || mCurrentDataItems.size() == 0) {
                return;
            }
            try {
                for (FileListElt e : mCurrentDataItems) {
                    Logger.d(TAG, "md5:" + e.md5 + "||entry:" + entry.md5);
                    // A finished download marks an item only when both name and md5 match; a null
                    // md5 on either side throws and lands in the catch below, leaving the list
                    // unchanged.
                    if (e.name.equals(entry.name) && e.md5.equals(entry.md5)) {
                        e.isLocalExits = true;
                        e.localPath = entry.localPath;
                        // Refreshes once for the first match and stops, so later items with the
                        // same name and md5 are not marked.
                        notifyFileListChanged();
                        return;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public VDiskListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // Theme mode 2 builds the dialog with R.style.dialog; every other mode uses the default
        // theme.
        if(Prefs.getThemeModePrefs(getActivity())==2){
        	mLoadingMediaProgressDialog = new ProgressDialog(getActivity(), R.style.dialog);
        }else{
        	mLoadingMediaProgressDialog = new ProgressDialog(getActivity());
        }
        mLoadingMediaProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mLoadingMediaProgressDialog.setIndeterminate(true);
        mLoadingMediaProgressDialog.setCancelable(false);
        mLoadingMediaProgressDialog.setMessage(getActivity().getString(R.string.vdisk_task_title_loading));
       
        // This dialog always uses the default theme, whatever the theme mode.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.vdisk_task_title_loading));
        // The dialogs are built before super.onCreate; getActivity is already available because
        // the fragment is attached by then.
        super.onCreate(savedInstanceState);
    }

    /**
     * Key is "path-" + md5 of the path after Utils.removePathLastSlice + "-" + uid, so flags are
     * kept apart per user. Any exception is printed and nothing is written.
     */
    public static void markFileListCacheIsDirty(Context context, String path, boolean isDirty) {
        path = Utils.removePathLastSlice(path);
        try {
            String p = Digest.md5String(path);
            if (!TextUtils.isEmpty(p)) {
                SharedPreferences sp = context.getSharedPreferences(FILELIST_CACHE_SP_NAME, Context.MODE_PRIVATE);
                // commit writes synchronously, so the flag is on disk before this method returns.
                sp.edit().putBoolean("path-" + p + "-" + User.getUid(context), isDirty).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the writer, this hashes the path unchanged, so it reads the same key only when given
     * the writer's trimmed form. A missing key, an empty hash or a VDiskException all yield false.
     */
    public static boolean isFileListCacheDirty(Context context, String path) {
        boolean isDirty = false;
        try {
            String p = Digest.md5String(path);
            if (!TextUtils.isEmpty(p)) {
                SharedPreferences sp = context.getSharedPreferences(FILELIST_CACHE_SP_NAME, Context.MODE_PRIVATE);
                isDirty = sp.getBoolean("path-" + p + "-" + User.getUid(context), false);
            }
        } catch (VDiskException e) {
            e.printStackTrace();
        }
        return isDirty;
    }
    /**
     * Builds the long-press menu for one entry. For a file, Open appears if it is an image with a
     * thumbnail, has a read, mp3 or mp4 URL, or has an existing local copy. Download appears
     * unless that local copy exists. Share, Rename, Delete and Move always follow. Example: a
     * downloaded archive with no preview URLs and no thumbnail gets only Share, Rename, Delete and
     * Move.
     */
    protected void listItemLongClick(final FileListElt item, final int index) {
    	final List<String> items = new ArrayList<String>();
        final FileListElt fileListElt = item;
        // Remembered so a later move result knows which entry is being moved.
        mCurrentFileInfo = item;
        final int position = index;
        if (!fileListElt.entry.isDir) {
        	if ((TypeUtils.isImageFile(fileListElt.entry.fileName()) && fileListElt.entry.thumbExists) || (fileListElt.entry.existsAudioMp3URL() || fileListElt.entry.existsVideoMp4URL() || fileListElt.entry.existsReadURL()) || (fileListElt.isLocalExits && !TextUtils.isEmpty(fileListElt.localPath) && new File(fileListElt.localPath).exists())) {
        		items.add(getString(R.string.file_dir_open));
        	}
        	
            if (!fileListElt.isLocalExits || TextUtils.isEmpty(fileListElt.localPath) || !new File(fileListElt.localPath).exists()) {
            	items.add(getString(R.string.file_download));
            }
            
            items.add(getString(R.string.file_share_weibo));
            
            items.add(getString(R.string.file_rename));
            
            items.add(getString(R.string.file_delete));

            items.add(getString(R.string.file_move));
        } else {
        	items.add(getString(R.string.file_dir_open));
            items.add(getString(R.string.file_dir_rename));
            items.add(getString(R.string.file_dir_delete));
            items.add(getString(R.string.file_move));
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        	
        	private void fileDownload(FileListElt item){
        		UserReport.onEvent(getActivity(), "vdisk_long_press_download");
        		startDownloadFileBegin(item, false);
        	}
        	
			@Override
			public void onClick(DialogInterface dialog, int item) {
				
				if (items.get(item).equals(
						getString(R.string.file_dir_rename))
						|| items.get(item).equals(
								getString(R.string.file_rename))) {
					
					renameFileOrFolder(fileListElt, position);
				} else if (items.get(item).equals(
						getString(R.string.file_dir_delete))
						|| items.get(item).equals(
								getString(R.string.file_delete))) {
					
					delete(fileListElt, position);
				} else if (items.get(item).equals(getString(R.string.file_move))) {
					
					moveFileOrFolder(fileListElt);
				} else if (items.get(item).equals(
						getString(R.string.file_share_weibo))) {
					
					jumpSharePage(fileListElt);
				} else if (items.get(item).equals(
						getString(R.string.file_download))) {
					fileDownload(fileListElt);
				}  else if (items.get(item).equals(
						getString(R.string.file_dir_open))) {
					
					UserReport.onEvent(getActivity(), "vdisk_long_press_open");
					// Open goes into the folder through the subclass hook for directories and
					// through fileOpen with render false for files.
					if(fileListElt.entry.isDir){
						enterFolder(fileListElt);
					}else{
						fileOpen(fileListElt, false);
					}
				}
			}
		};
		DialogUtils.showMenuDialog(getActivity(), items, listener);
    }
   
    /**
     * Picks how to open a file, in order. An image with a thumbnail opens a viewer over every
     * non-folder image in the current list. Otherwise the local copy is looked up by name, md5,
     * sha1 and size. With a read URL, the local copy is used unless render is true; otherwise the
     * file is read online if there is network. With an mp3 or mp4 URL, the media player streams it
     * when render is true or no local copy exists. Any other file opens locally, or else downloads
     * with openAfterFinish true.
     */
    public void fileOpen(FileListElt ele, boolean render) {
    	if ((TypeUtils.isImageFile(ele.entry.fileName()) && ele.entry.thumbExists)) {
    		Logger.d(TAG, "entry is file and is image file and exists thumbnail");
    		// The viewer's list holds every non-folder entry TypeUtils.isImage accepts, not only
    		// those with thumbnails.
    		List<FileListElt> list = new ArrayList<FileListElt>();
    		for (FileListElt e : mCurrentDataItems) {
    			if (!e.entry.isDir && TypeUtils.isImage(e.name)) {
    				list.add(e);
    			}
    		}
    		DownloadManager.openThumbnailFile(getActivity(), ele, list, false);
    	} else {
    		File f = DownloadManager.getLocalFile(getActivity(), ele.name, ele.md5, ele.sha1, ele.entry.bytes);
    		Logger.d(TAG, "entry is file and exists: " + (f != null));
    		if (ele.entry.existsReadURL()) {
				if(!render&&f!=null&&f.exists()){
					UserReport.onEvent(getActivity(), "hot_share_file_read",
							"download");
	                DownloadManager.openFile(f, false, getActivity(), ele.entry);
				}else if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
                } else {
                	UserReport.onEvent(getActivity(), "hot_share_file_read",
                			"online");
                	readOnline(ele);
                }
			} else if (ele.entry.existsAudioMp3URL()
					|| ele.entry.existsVideoMp4URL()) {
				// The else further down pairs with this outer condition, so the local file is
				// opened only when render is false and a local copy exists.
				if (render || f == null || !f.exists())
					if (!NetworkUtil.isNetworkAvailable(getActivity())) {
						Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
					}else{
                    UserReport.onEvent(getActivity(), "hot_share_file_read",
                                "online");

                    Intent intent = new Intent(getActivity(), VdiskMediaPlayer.class);
                    // The entry is passed whole as a Serializable extra, so VDiskEntry must stay
                    // serializable for the player to receive it.
                    intent.putExtra("entry", (Serializable) ele.entry);
                    getActivity().startActivity(intent);
                    }
                else {
                    UserReport.onEvent(getActivity(), "hot_share_file_read", "download");
                    DownloadManager.openFile(f, false, getActivity(), ele.entry);
                }
    		} else if (f != null && f.exists()) {
    			UserReport.onEvent(getActivity(), "hot_share_file_read",
    					"download");
    			DownloadManager.openFile(f, false, getActivity(), ele.entry);
    		} else if (!NetworkUtil.isNetworkAvailable(getActivity())) {
    			Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
    		} else {
    			// Reached only with network and no local copy; the file opens once its download
    			// finishes.
    			startDownloadFileBegin(ele, true);
    		}
    	}
    }
    /**
     * Wraps one entry in a list so single and batch sharing share one path.
     */
    public void jumpSharePage(FileListElt file){
        ArrayList<FileListElt> tmpList = new ArrayList<FileListElt>();
        tmpList.add(file);
    	jumpSharePage(tmpList);
    }
    /**
     * Without network only a toast is shown. Otherwise PrivateShareActivity gets the list under
     * "file_info_list" and is started through the host activity, so REQUEST_SHARE_RESULT is
     * delivered to the activity rather than to this fragment.
     */
    protected void jumpSharePage(ArrayList<FileListElt> list){
    
        if(!NetworkUtil.isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(),
                    R.string.no_network_connection_toast, Toast.LENGTH_SHORT)
                    .show();
        }else{
            Intent intent = new Intent(getActivity(),
                    PrivateShareActivity.class);
            intent.putExtra("file_info_list", list);
            getActivity()
            .startActivityForResult(intent, REQUEST_SHARE_RESULT);
        }
    }

    
    /**
     * Returns the text after the last dot, or "" when the name is empty, has no dot or ends in a
     * dot. Examples: "a.tar.gz" gives "gz", "notes." gives "", ".profile" gives "profile".
     */
    public static String getFileExtension(String fileName) {
        String result;
        if (TextUtils.isEmpty(fileName)) {
            result = "";
        } else {
            int index = fileName.lastIndexOf(".");
            if (index == -1 || index == ( fileName.length() - 1 )) {
                result = "";
            } else {
                result = fileName.substring(index + 1);
                Logger.d(TAG, "ext: " + result);
            }
        }
        return result;
    }


    protected Bundle getArgumentsBundle() {
        // Returns the fragment arguments as is, which is null when none were set.
        return getArguments();
    }

    /**
     * For files, reports the extension, then at most one category event: the first TypeUtils test
     * that matches wins, document first and archive last. The file is then opened with render
     * false. Folders report a folder event and enter through the subclass hook.
     */
    protected void listItemClick(final FileListElt ele,int SingleSelectPostion) {
        if (!ele.entry.isDir) {
            String ext = getFileExtension(ele.name);
            UserReport.onEvent(getActivity(), "vdisk_file_all_click", ext);

            String name = ele.entry.fileName();
            if (TypeUtils.isDocument(name)) {
                UserReport.onEvent(getActivity(), "vdisk_file_document_click");
            } else if (TypeUtils.isImageFile(name)) {
                UserReport.onEvent(getActivity(), "vdisk_file_picture_click");
            } else if (TypeUtils.isVideo(name)) {
                UserReport.onEvent(getActivity(), "vdisk_file_video_click");
            } else if (TypeUtils.isMusic(name)) {
                UserReport.onEvent(getActivity(), "vdisk_file_music_click");
            } else if (TypeUtils.isOthers(name)) {
                UserReport.onEvent(getActivity(), "vdisk_file_others_click");
            } else if (TypeUtils.isZipFile(name)) {
                UserReport.onEvent(getActivity(), "vdisk_file_archive_click");
            }
            fileOpen(ele, false);
        } else {
            UserReport.onEvent(getActivity(), "vdisk_file_folder_click");
            enterFolder(ele);
        }
    }
    
	/**
	 * Starts the online reader with the read URL and the serialized entry; fileOpen checks the
	 * network before calling this.
	 */
	private void readOnline(FileListElt ele) {
		Intent intent = new Intent(getActivity(), OnlineReaderActivity.class);
		intent.putExtra("read_url", ele.entry.read_url);
		intent.putExtra("entry", (Serializable) ele.entry);
		startActivity(intent);
	}
    /*
     * 离线收藏
     */
    public void startDownloadFileBegin(FileListElt info, boolean openAfterFinish) {
        // Checks run in order: network, then an empty name, then folder versus file. A folder is
        // downloaded by first fetching its contents (REQUEST_PACKAGE_LIST_FOR_PATH) and ignores
        // openAfterFinish; a file goes straight to prepareDownload.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            Utils.showToast(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(info.name)){
            Toast.makeText(getActivity(), "文件信息错误，操作失败", Toast.LENGTH_SHORT).show();
        } else if (info.entry.isDir) {
        	// Both branches show a non-cancelable indeterminate dialog; theme mode 2 needs the
        	// styled constructor, so that dialog is built and shown by hand.
        	if(Prefs.getThemeModePrefs(getActivity())==2){
        		mLoading = new ProgressDialog(getActivity(), R.style.dialog);
        		mLoading.setIndeterminate(true);
                mLoading.setCancelable(false);
                mLoading.setMessage("请稍候...");
        		mLoading.show();
			}else{
				mLoading = ProgressDialog.show(getActivity(), "",
                        "请稍候...", true, false);
			}
            // The listing result comes back to handleServiceResult with
            // REQUEST_PACKAGE_LIST_FOR_PATH; the null argument is passed through unchanged.
            VDiskEngine
                    .getInstance(getActivity())
                    .getPackageListForPath(
                            this,
                            REQUEST_PACKAGE_LIST_FOR_PATH,
                            info.entry.path, null);
        } else {
            prepareDownload(getActivity(), info.entry, openAfterFinish);
        }
    }

    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
        switch (requestCode) {
            case REQUEST_PACKAGE_LIST_FOR_PATH:
                if (errCode == 0) {
                    @SuppressWarnings("unchecked")
                   VDiskAPI.Pager<VDiskAPI.PackagePathEntry> pager = (VDiskAPI.Pager<VDiskAPI.PackagePathEntry>) data;
                    // Assumes a pager with non-null data on success.
                    ArrayList<VDiskAPI.PackagePathEntry> entries = pager.data;
                    Logger.d(TAG, "handleServiceResult REQUEST_PACKAGE_LIST_FOR_PATH entries: " + entries.size());
                    ArrayList<FileListElt> selectedData = new ArrayList<FileListElt>();
                    // Keeps files only and rebuilds a minimal entry from path, size, md5 and sha1.
                    // Example: a listing of two files and one subfolder starts two downloads.
                    for (VDiskAPI.PackagePathEntry p : entries) {
                        if (!p.is_dir) {
                           VDiskAPI.VDiskEntry ve = new VDiskAPI.VDiskEntry();
                            ve.path = p.path;
                            ve.bytes = p.bytes;
                            ve.md5 = p.md5;
                            ve.sha1 = p.sha1;
                            selectedData.add(new FileListElt(ve));
                        }
                    }
                    Logger.d(TAG, "handleServiceResult this.Class: " + this.getClass().getName());
                    // The false flag means none of the files opens when its download finishes.
                    DownloadManager.startDownloadAll(getActivity(), selectedData, false);
                } else {
                    VDiskException.toastErrMessage(getActivity(), errCode);
                }
                // Dismissed after both the success and error paths, so the waiting dialog never
                // outlives the request.
                if (mLoading != null) {
                    mLoading.dismiss();
                }
                break;
        }
    }

    /**
     * Reports the start, cancels mProgressDialog if it is still up, converts the entry with
     * DownloadEntry.valueOf and hands it to the DownloadManager singleton. The database comes from
     * getActivity, while ctx is passed through for the download itself.
     */
    private void prepareDownload(Context ctx, VDiskAPI.VDiskEntry entry, boolean openAfterFinish) {
        UserReport.onEvent(getActivity(), "vdisk_file_download_start",
                entry.isDir ? "folder" : "file");

        if (mProgressDialog != null
                && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        Logger.d(TAG, "prepareDownload: " + entry.path);
       
        DownloadEntry downloadEntry = DownloadEntry.valueOf(entry);
        DownloadManager.getInstance().initDownloadFile(VDiskDB.getInstance(getActivity()), ctx, downloadEntry, openAfterFinish);
    }

    /**
     * Key "clicktime" in DOWNLOAD_CLICK_PREFS reads true until markFirstClicked writes false.
     */
    protected boolean isFirstClick() {
        SharedPreferences prefs = getActivity().getSharedPreferences(Constants.DOWNLOAD_CLICK_PREFS, Context.MODE_PRIVATE);
        boolean first = prefs.getBoolean("clicktime", true);
        Logger.d(TAG, "isFirstClick: " + first);
        return first;
    }

    /**
     * commit writes synchronously, so an isFirstClick that follows already sees false.
     */
    protected void markFirstClicked() {
        SharedPreferences prefs = getActivity().getSharedPreferences(Constants.DOWNLOAD_CLICK_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("clicktime", false);
        edit.commit();
    }

	/**
	 * Rename dialog. A file's field shows its name without the last extension, and the extension,
	 * including its dot, is re-appended on confirm. Example: "report.final.pdf" shows
	 * "report.final", fileEndsWith is ".pdf", and typing "summary" sends "summary.pdf". Folders
	 * show and send the full name.
	 */
	public void renameFileOrFolder(final FileListElt elt, final int index) {
        UserReport.onEvent(getActivity(), "vdisk_long_press_rename");
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View l = inflater.inflate(R.layout.rename_layout, null);
        final EditText edt = (EditText) l.findViewById(R.id.renameEdit);
        final ImageView folderImageView = (ImageView) l.findViewById(R.id.iv_folder_icon);
        folderImageView.setVisibility(View.GONE);
        final FileListElt info = elt;
        final int position = index;
        String name = info.name;
        final String fileEndsWith;
        // A name with no dot gives an empty suffix, so a file like "README" is renamed exactly as
        // typed.
        if (name.contains(".")) {
            fileEndsWith = info.name.substring(info.name.lastIndexOf("."), info.name.length());
        } else {
            fileEndsWith = "";
        }
            if (!info.entry.isDir) {
                if (name.contains(".")) {
                    name = name.substring(0, name.lastIndexOf("."));
                    edt.setText(name);
                } else {
                    edt.setText(info.name);
                }

            } else {
                edt.setText(info.name);
            }
        // Puts the cursor after the pre-filled text.
        edt.setSelection(edt.getText().toString().length());
        DialogUtils.OnPositiveClickListenerInterface positiveListener =new DialogUtils.OnPositiveClickListenerInterface() {
            @Override
            public void onClick() {
                String newName = edt.getText().toString().trim();
                // This emptiness test runs on the trimmed name. The folder branch below repeats the
                // test.
                if (TextUtils.isEmpty(newName)) {
                    Utils.showToastString(getActivity(), getString(R.string.rename_is_null), Toast.LENGTH_SHORT);
                } else {
                    newName = newName.trim();
                    // Rejects the characters \ / : * ? " < > |, the same set makeDir rejects, and
                    // names them in the toast.
                    if (newName.contains("/") || newName.contains(":")
                            || newName.contains("*") || newName.contains("?")
                            || newName.contains("<") || newName.contains(">")
                            || newName.contains("\\") || newName.contains("|")
                            || newName.contains("\"")) {
                        String formatStr = String.format(getString(R.string.create_dir_name_not_contain), "\\/:*?\"<>|");
                        Utils.showToastString(getActivity(), formatStr,
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    // For files, "same name" compares the typed text against the name minus its
                    // extension. Example: "a.txt" with "a" typed is refused.
                    if (!info.entry.isDir) {
                        String name = info.name;
                        if (name.contains(".")) {
                            name = name.substring(0, name.lastIndexOf("."));
                            if (newName.equals(name)) {
                                Utils.showToastString(getActivity(), getString(R.string.filename_same), Toast.LENGTH_SHORT);
                                return;
                            }
                        }else{
                            if (newName.equals(info.name)) {
                                Utils.showToastString(getActivity(), getString(R.string.filename_same), Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(newName)) {
                            Utils.showToastString(getActivity(), getString(R.string.rename_is_null), Toast.LENGTH_SHORT);
                            return;
                        }
                        if (newName.equals(info.name)) {
                            Utils.showToastString(getActivity(), getString(R.string.filename_same), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    // Stays visible until handleRequestRename hides it after success or error.
                    mProgressBar.setVisibility(View.VISIBLE);
                    // The session keeps the list position and the entry's read, mp3, mp4 and, when
                    // present, archive URLs. The rename result handler copies these back onto the
                    // entry the server returns.
                    Bundle state = new Bundle();
                    String newname = info.entry.isDir ? newName : newName + fileEndsWith;
                    state.putInt("position", position);
                    state.putString("read_url", info.entry.read_url);
                    state.putString("audio_mp3_url", info.entry.audio_mp3_url);
                    state.putString("video_mp4_url", info.entry.video_mp4_url);
                    state.putString("newname", newname);
                    if (info.entry.existsArchiveURL()) {
                        state.putString(Constants.ARCHIVE_URL, info.entry.archive_url);
                    }
                    state.putString("parentPath", info.entry.parentPath());
                    // Sends parent path, old file name and new full name; the result returns with
                    // REQUEST_RENAME.
                    VDiskEngine.getInstance(getActivity()).rename(VDiskListFragment.this, REQUEST_RENAME, info.entry.parentPath(), info.entry.fileName(), newname, info.entry, state);
                }
            }
        };
        DialogUtils.OnNegativeClickListenerInterface negativeListener = new DialogUtils.OnNegativeClickListenerInterface() {

            @Override
            public void onClick() {
                // Hides the keyboard now and again on a timer, in case it reappears as the dialog
                // closes.
                edt.clearFocus();
                InputTools.HideKeyboard(edt);
                InputTools.TimerHideKeyboard(edt);
            }
        };
        DialogUtils.showCustomDialog(getActivity(), R.string.file_dir_rename, l, positiveListener, negativeListener);
    }

	/**
	 * Create-folder dialog, reusing the rename layout with the folder icon shown and an empty
	 * field. Checks run in order: network, empty name, forbidden characters, then a name that is
	 * exactly ".".
	 */
	protected void makeDir() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View l = inflater.inflate(R.layout.rename_layout, null);
        final EditText edt = (EditText) l.findViewById(R.id.renameEdit);
        final ImageView folderImageView = (ImageView) l.findViewById(R.id.iv_folder_icon);
        folderImageView.setVisibility(View.VISIBLE);
        edt.setSelection(edt.getText().toString().length());
        DialogUtils.OnPositiveClickListenerInterface listener = new DialogUtils.OnPositiveClickListenerInterface() {
            @Override
            public void onClick() {
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
                    return;
                }
                String newName = edt.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    Utils.showToastString(getActivity(), getString(R.string.create_dir_name_null), Toast.LENGTH_SHORT);
                } else if (newName.contains("/") || newName.contains(":")
                        || newName.contains("*") || newName.contains("?")
                        || newName.contains("<") || newName.contains(">")
                        || newName.contains("\\") || newName.contains("|")
                        || newName.contains("\"")) {
                    String formatStr = String.format(getString(R.string.create_dir_name_not_contain),
                            "\\/:*?\"<>|");
                    Utils.showToastString(getActivity(), formatStr,
                            Toast.LENGTH_SHORT);
                } else if (newName.equals(".")) {
                    Utils.showToastString(getActivity(), "创建失败，文件名中不能包含特殊字符", Toast.LENGTH_SHORT);
                } else {

                    UserReport.onEvent(getActivity(), "vdisk_edit_create_folder_yes");
                    mProgressBar.setVisibility(View.VISIBLE);
                    Bundle state = new Bundle();
                    // The parent comes from getCurrentPath, which the base class returns as null,
                    // so subclasses must supply the real folder.
                    state.putString("parentPath", getCurrentPath());
                    VDiskEngine.getInstance(getActivity()).makeDir(VDiskListFragment.this,
                            REQUEST_CREATE_DIRECTORY, getCurrentPath(),
                            newName, state);
                }
            }
        };

        DialogUtils.OnNegativeClickListenerInterface negativeListener = new DialogUtils.OnNegativeClickListenerInterface() {

            @Override
            public void onClick() {
                edt.clearFocus();
                InputTools.HideKeyboard(edt);
                InputTools.TimerHideKeyboard(edt);
            }
        };
        DialogUtils.showCustomDialog(getActivity(), R.string.menu_mk_dir, l, listener, negativeListener);
    }

    /**
     * Confirms with folder or file wording, then sends a delete. The session carries position,
     * delPath and parentPath for handleRequestDelFile.
     */
    public void delete(final FileListElt info,
            final int position) {
        UserReport.onEvent(getActivity(), "vdisk_long_press_delete");
        DialogUtils.OnPositiveClickListenerInterface listener = new DialogUtils.OnPositiveClickListenerInterface() {
            @Override
            public void onClick() {
                // Shown before the network check and hidden again right away when offline.
                mProgressBar.setVisibility(View.VISIBLE);
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    String filePath = info.entry.path;
                    Bundle state = new Bundle();
                    state.putInt("position", position);
                    state.putString("delPath", info.entry.path);
                    state.putString("parentPath", info.entry.parentPath());
                    VDiskEngine.getInstance(getActivity()).delete(VDiskListFragment.this,
                            REQUEST_DEL_FILE, filePath, info.entry.parentPath(), state);
                } else {
                    Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        };
        DialogUtils.showNormalDialog(getActivity(),
                info.entry.isDir ? R.string.confirm_del_directory
                        : R.string.confirm_del_file, null,
                listener);
    }
    /**
     * Opens VDiskDirActivity to pick a destination. Both branches report the same event. The pick
     * returns to the host activity with REQUEST_MOVE, and onActivityResult moves mCurrentFileInfo,
     * not `elt`.
     */
    public void moveFileOrFolder(FileListElt elt) {

        if (elt.entry.isDir) {
            UserReport.onEvent(getActivity(), "vdisk_long_press_move");
        } else {
            UserReport.onEvent(getActivity(), "vdisk_long_press_move");
        }
        Intent intent = new Intent(getActivity(), VDiskDirActivity.class);
        intent.putExtra("filePath", elt.entry.path);
        // 区分是否是从VDiskHomeFragment过来的
        intent.putExtra("fromHomeVDiskFragment", true);
        getActivity().startActivityForResult(intent, REQUEST_MOVE);
    }
    

    @SuppressWarnings("unused")
	public void getArchiveInfo(FileListElt ele) {
        Bundle session = new Bundle();
        session.putSerializable(Constants.ARCHIVE_FILE_ELT, ele);
        session.putString(Constants.ARCHIVE_FROM, Constants.ARCHIVE_FROM_MYVDISK);
        mProgressDialog.show();
        VDiskEngine.getInstance(getActivity()).getArchiveFileList(this, REQUEST_ARCHIVE_INFO,
                ele.entry.archive_url, null, session);
    }

    @SuppressWarnings("unchecked")
    protected void refreshLocalExists(Object result, boolean notify) {
    	
        Logger.d(TAG, "handleGetDownloadedFileSuccess");
        long startTime = SystemClock.elapsedRealtime();
        List<LocalFileInfo> downloadedFiles = (List<LocalFileInfo>) result;
        for (FileListElt e : mCurrentDataItems) {
            e.isLocalExits = false;
            e.localPath = null;
            if (!TextUtils.isEmpty(e.entry.md5)) {
                for (LocalFileInfo df : downloadedFiles) {
                    // Checks every record, so when several match, the last one whose file exists
                    // sets localPath.
                    if (e.entry.md5.equals(df.md5) && ( e.entry.fileName().equals(df.filename))) {
                        if (new File(df.path).exists()) {
                            e.isLocalExits = true;
                            e.localPath = df.path;
                        } else {
                            VDiskDB.getInstance(getActivity()).deleteLocalFile(df.path);
                        }
                    }
                }
            }
        }
        Logger.d(TAG, "handleLoadSDFileSuccess refresh List star time: " + (SystemClock.elapsedRealtime() - startTime));
        if (notify) {
            notifyFileListChanged();
        }
        // Hidden whether or not the list is refreshed.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Hook called after any list change; subclasses refresh their adapter here.
     */
    protected void notifyFileListChanged() {
    }

    protected void enterFolder(FileListElt ele) {
    }

    protected void back() {
    }

    /**
     * Returns null by default. The rename and delete handlers call getCurrentPath().equals only
     * when hasCurrentPath is true, so a subclass returning true must also return a non-null path.
     */
    protected String getCurrentPath() {
        return null;
    }

    protected void setCurrentPath(String currentPath) {
    }

    protected boolean hasCurrentPath() {
        return false;
    }

    protected String getShowPath(String path) {
        // Prefixes the home-folder label to the path. Example: with label L, "/docs" becomes
        // "L/docs".
        return String.format("%s%s", getString(R.string.vdisk_home_dir), path);
    }

    /**
     * Cancels the shared VDiskEngine.getFileListTask, with interruption, only while it is running;
     * a finished or missing task is left alone.
     */
    protected void resetListAsyncTask() {
        if (VDiskEngine.getFileListTask != null && VDiskEngine.getFileListTask.getStatus() == VdiskAsyncTask.Status.RUNNING) {
            VDiskEngine.getFileListTask.cancel(true);
        }
	}

    /**
     * Callbacks for entering and leaving action mode.
     */
    public interface VDiskActionModeCallBack {
        public void onCreateActionMode();
        public void onDestroyActionMode();
    }

    /**
     * Callback reporting the chosen category id.
     */
    public interface VDiskCategorySelectListener {
        public void onCategorySelected(int cateId);
    }


    /**
     * Sorts with the current sort mode.
     */
    protected void sortEntryList(ArrayList<FileListElt> list) {
        sortEntryList(list, type);
    }

    /**
     * Mode 0 sorts by name, 1 by date and 2 by size; any other value sorts by extension. An
     * exception from a comparator is printed and the method returns.
     */
    protected void sortEntryList(ArrayList<FileListElt> list, int type) {
        try {
            switch (type) {
                case TYPE_NAME:
                    Logger.d(TAG, ":sortByName");
                    Collections.sort(list, cmpName);
                    break;
                case TYPE_DATE:
                    Logger.d(TAG, ":sortByDate");
                    Collections.sort(list, cmpDate);
                    break;
                case TYPE_SIZE:
                    Logger.d(TAG, ":sortBySize");
                    Collections.sort(list, cmpSize);
                    break;
                default:
                    Logger.d(TAG, ":sortByType");
                    Collections.sort(list, cmpType);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Folders always come before files. doCompare runs only when both entries are folders or both
     * are files.
     */
    private abstract class FileComparator implements Comparator<FileListElt> {

        @Override
        public int compare(FileListElt object1, FileListElt object2) {
            if (object1.entry.isDir == object2.entry.isDir) {
                return doCompare(object1, object2);
            } else {//文件夹优先
                return object1.entry.isDir ? -1 : 1;
            }
        }

        protected abstract int doCompare(FileListElt object1, FileListElt object2);

    }

    /**
     * Reduces a long difference to its sign, so a 5,000,000,000-byte gap yields 1 rather than a
     * truncated int.
     */
    private int longToCompareInt(long result) {
        /*java中long转成int会溢出,比如Integer.MAX_VALUE + 1 会成 Integer.MIN_VALUE*/
        return (result > 0 ? 1 : (result < 0 ? -1 : 0));
    }

    /**
     * Compares file names with a Chinese-locale Collator, fetched anew for every comparison.
     */
    private Comparator cmpName = new FileComparator() {
        @Override
        protected int doCompare(FileListElt object1, FileListElt object2) {
            String name1 = object1.entry.getFileName();
            String name2 = object2.entry.getFileName();
            Comparator cmp = Collator.getInstance(Locale.CHINA);
            return cmp.compare(name1, name2);
        }
    };


    /**
     * Subtracts object1 from object2, so newer entries come first. Example: times 100 and 200 give
     * 200 - 100 > 0, so the older entry sorts after the newer one.
     */
    private Comparator cmpDate = new FileComparator() {
        @Override
        protected int doCompare(FileListElt object1, FileListElt object2) {
            return longToCompareInt(object2.entry.modifyTime - object1.entry.modifyTime);
        }
    };

    /**
     * Compares the lowercased extensions, dot included, with a US-locale Collator. Files without a
     * dot get "" and so sort ahead of files with extensions.
     */
    private Comparator cmpType = new FileComparator() {
        @Override
        protected int doCompare(FileListElt object1, FileListElt object2) {
            String name = object1.entry.getFileName();
            String ext1 = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
            ext1 = ext1.toLowerCase(); // 转小写
            name = object2.entry.getFileName();
            String ext2 = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
            ext2 = ext2.toLowerCase();
            Comparator cmp = Collator.getInstance(Locale.US);
            return cmp.compare(ext1, ext2);
        }
    };

    /**
     * Ascending by byte size.
     */
    private Comparator cmpSize = new FileComparator() {
        @Override
        protected int doCompare(FileListElt object1, FileListElt object2) {
            return longToCompareInt(object1.entry.bytes - object2.entry.bytes);
        }
    };
    
	/**
	 * Sort dialog with the current mode preselected. Tapping a row sets `type` at once. Cancel
	 * restores the mode held before the dialog opened. Confirm sorts the list, saves the mode
	 * under "homevdisk-sort" unless searching, and refreshes the adapter.
	 */
	protected void sortEntry(final ArrayList<FileListElt> list, final HomeVDiskListFragmentAdapter adapter) {
    	final ArrayList<String> chooseList = new ArrayList<String>();
		final String[] array = getActivity().getResources().getStringArray(R.array.weipan_orderby_type_array);
		for (int i = 0; i < array.length; i++) {
			chooseList.add(array[i]);
		}
		final int preType = type;
		DialogUtils.OnPositiveClickListenerInterface positiveListener = new DialogUtils.OnPositiveClickListenerInterface() {

			@Override
			public void onClick() {
				Logger.d(TAG, "type:" + type);
				sortEntryList(list, type);
				if(!isInSearch){
					SharedPreferences sp = getActivity().getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
					sp.edit().putInt("homevdisk-sort", type).commit();
				}
				adapter.notifyDataSetChanged();
			}
		};
		DialogUtils.OnNegativeClickListenerInterface negativeListener = new DialogUtils.OnNegativeClickListenerInterface() {

			@Override
			public void onClick() {
				type = preType;
			}
		};
		DialogUtils.OnItemClickListenerInterface itemclickListener = new DialogUtils.OnItemClickListenerInterface() {

			@Override
			public void onClick(int pos) {
				type = pos;
				Logger.d(TAG, "type:" + type);
			}
		};

		DialogUtils.showChooseListDialog(getActivity(),
				R.string.dialog_title_weipan_orderby, chooseList,
				positiveListener, negativeListener, itemclickListener, type);
    }
	
	/**
	 * Returns to date sorting and saves it, so the next load starts sorted by date.
	 */
	protected void resetSortType() {
    	type = 1;
    	SharedPreferences sp = getActivity().getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
    	sp.edit().putInt("homevdisk-sort", type).commit();
    }
	
	/**
	 * Re-sorts freshly loaded data with the current sort mode.
	 */
	protected void afterRefreshSortList(ArrayList<FileListElt> list) {
		sortEntryList(list);
	}
    /**
     * Requires the host to be a Sherlock activity.
     */
    protected ActionBar getActionBar() {
        return getSherlockActivity().getSupportActionBar();
    }
    
    /**
     * Tells the user the file cannot be played online and offers a download that does not open the
     * file when done.
     */
    private void showNoOnlineMediaDialog(final FileListElt ele){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("友情提示");
		builder.setMessage("该文件不支持在线播放，您可以下载后查看");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startDownloadFileBegin(ele, false);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
    
    /**
     * Applies a rename result only if the list shows the renamed entry's folder, or if the
     * subclass has no current path. The entry at the saved position is replaced with the returned
     * entry. Its name, read, mp3, mp4 and archive URLs are set from the session, and it is marked
     * not local. Errors show a toast; the progress bar hides either way.
     */
    protected void handleRequestRename(int requestCode, int errCode, Object data, Bundle session) {
    	if (errCode == 0) {
            String parentPath = session.getString("parentPath");
            Logger.d(TAG, "parentPath: " + parentPath);
            Logger.d(TAG, "parentPath getCurrentPath(): " + getCurrentPath());

            // Compares getCurrentPath with the parent path after Utils.removePathLastSlice, so a
            // result from another folder leaves the visible list unchanged.
            if (!hasCurrentPath()
                    || getCurrentPath().equals(Utils.removePathLastSlice(parentPath))) {
            	VDiskAPI.VDiskEntry entry = (VDiskAPI.VDiskEntry) data;
                String archive_url = session.getString(Constants.ARCHIVE_URL);
                entry.archive_url = archive_url;
                int postion = session.getInt("position");
                String newname = session.getString("newname");

                String read_url = session.getString("read_url");
                String audio_mp3_url = session.getString("audio_mp3_url");
                String video_mp4_url = session.getString("video_mp4_url");
                FileListElt elt = mCurrentDataItems.get(postion);
                elt.entry = entry;
                elt.name = newname;
                elt.entry.read_url = read_url;
                elt.entry.audio_mp3_url = audio_mp3_url;
                elt.entry.video_mp4_url = video_mp4_url;
                elt.isLocalExits = false;
                notifyFileListChanged();
            }
        } else {
            VDiskException.toastErrMessage(getActivity(), errCode);
        }
        mProgressBar.setVisibility(View.GONE);
    }
    
    /**
     * On success, first compares the app-wide current path name with the deleted path's display
     * form, both trimmed; when they match, the app's current path is reset to the deleted entry's
     * parent. If the list shows the parent folder, the item is removed from both lists.
     */
    protected void handleRequestDelFile(int requestCode, int errCode, Object data, Bundle session) {
        if (errCode == 0) {
            String parentPath = session.getString("parentPath");
            String delPath = session.getString("delPath");
            Logger.d(TAG, "parentPath: " + parentPath);
            Logger.d(TAG, "delPath: " + delPath);
            Logger.d(TAG, "App mCurrentPathName: " + VDiskApplication.getInstance().getCurrentPathName(getActivity()));
            Logger.d(TAG, "getShowPath(delPath): " + getShowPath(delPath));
            
            if (Utils.removePathLastSlice(VDiskApplication.getInstance().getCurrentPathName(getActivity())).equals(Utils.removePathLastSlice(getShowPath(delPath)))) {
                VDiskApplication.getInstance().setCurrentPath(parentPath);
            }

            if (!hasCurrentPath()
                    || getCurrentPath().equals(Utils.removePathLastSlice(parentPath))) {
                int position = session.getInt("position");
                try {
                    // Removes by saved index from mCurrentDataItems, then the same object from
                    // mVDiskDataList. An out-of-range index is printed, and the list is still
                    // refreshed.
                    FileListElt elt = mCurrentDataItems.remove(position);
                    mVDiskDataList.remove(elt);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                notifyFileListChanged();
            }
        } else {
            VDiskException.toastErrMessage(getActivity(), errCode);
        }
        mProgressBar.setVisibility(View.GONE);
    }
    
    /**
     * Wraps the returned entry in a FileListElt and finds list items with indexOf and remove, so
     * matching follows FileListElt.equals. In search mode matches stay, with their path set to the
     * session's targetPath; otherwise they are removed from both lists. A success toast follows
     * either way.
     */
    protected void handleRequestMove(int requestCode, int errCode, Object data,
			Bundle session,boolean isSearch) {
		if (errCode == 0) {
			VDiskAPI.VDiskEntry entry = (VDiskAPI.VDiskEntry) data;
			FileListElt elt = new FileListElt(entry);
			Logger.d(TAG, "move result path:" + elt.entry.path);
			if(isSearch){
				int index = mCurrentDataItems.indexOf(elt);
				String targetPath = session.getString("targetPath");
				if(index >= 0){
					FileListElt temp = mCurrentDataItems.get(index);
					temp.entry.path = targetPath;
				}
				int index2 = mVDiskDataList.indexOf(elt);
				if(index2>=0){
					FileListElt temp = mVDiskDataList.get(index2);
					temp.entry.path = targetPath;
	            }
			}else{
				mCurrentDataItems.remove(elt);
				mVDiskDataList.remove(elt);
			}	
			notifyFileListChanged();
			Utils.showToast(getActivity(), R.string.batch_move_success,
					Toast.LENGTH_SHORT);
		} else {
			VDiskException.toastErrMessage(getActivity(), errCode);
		}
		mProgressBar.setVisibility(View.GONE);
	}
    
    protected void handleRequestShareLink(int requestCode, int errCode, Object data, Bundle session) {
    	if (errCode == 0) {
            // This local `type` is the share kind from the session, not the sort mode field.
            int type = session.getInt("type");
            String filename = session.getString("filename");
           VDiskAPI.LinkEntry linkEntry = (VDiskAPI.LinkEntry) data;
            String url = linkEntry.url;
            String password = linkEntry.password;
            if (type == REQUEST_LINK_SHARE_TYPE_OTHER) {
                String content = String.format(getString(R.string.private_share_file_email_content), filename, url, password);
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The email subject uses the file name without its last extension. Example:
                    // "notes.v2.txt" gives "notes.v2"; a name without a dot is used whole.
                    int dotIndex = filename.lastIndexOf(".");
                    String baseName = dotIndex >= 0 ? filename.substring(0, dotIndex) : filename;
                    intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.private_share_email_title), baseName));
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setType("*/*");
                    // Started from the fragment, so the chooser's result comes back here with
                    // REQUEST_ACTIVITY_SHARE_OTHER; a missing target app shows a toast instead.
                    startActivityForResult(intent, REQUEST_ACTIVITY_SHARE_OTHER);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Utils.showToast(getActivity(), R.string.share_app_not_found, Toast.LENGTH_SHORT);
                }
            } else if (type == REQUEST_LINK_SHARE_TYPE_SMS) {
                String content = String.format(getString(R.string.private_share_file_content_front_label), filename, url, password);
                try {
                    // Opens the SMS composer with the link and password in "sms_body"; share types
                    // other than 0 and 1 send nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("sms_body", content);
                    intent.setType("vnd.android-dir/mms-sms");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Utils.showToast(getActivity(), R.string.share_app_not_found, Toast.LENGTH_SHORT);
                }
            }

        } else {
            VDiskException.toastErrMessage(getActivity(), errCode);
        }
        // Unlike the other handlers, this one checks mProgressBar for null and hides it only when
        // shown.
        if (mProgressBar != null && mProgressBar.isShown()) {
            mProgressBar.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Logger.d(TAG, "onActivityResult_requestCode:" + requestCode
				+ "_resultCode:" + resultCode);
        if(resultCode == Activity.RESULT_OK&&requestCode == REQUEST_MOVE){
        	String targetPath = null;
            Logger.d(TAG,"onActivityResult");
               UserReport.onEvent(getActivity(), "vdisk_long_press_move");
                   targetPath = execMoveOperation(data);
            if(targetPath!=null&&mCurrentFileInfo!=null){
                // Maps the root to "" so the join yields "/name", not "//name". Example: target
                // "/docs" and file "a.txt" give "/docs/a.txt".
                if(targetPath.equals("/")){
                    targetPath = "";
                }
                targetPath = targetPath + "/" + mCurrentFileInfo.entry.fileName();
                Bundle session = new Bundle();
                // The session keeps targetPath for the search branch of handleRequestMove, and
                // sourcePath with it.
                session.putString("targetPath", targetPath);
                session.putString("sourcePath", mCurrentFileInfo.entry.path);

                // Joined paths over 200 characters are refused with a toast, and the progress bar
                // turned on by execMoveOperation is hidden.
                if(!TextUtils.isEmpty(targetPath) && targetPath.length() > 200){
                    Toast.makeText(getActivity(),"路径过长，请重新选择", Toast.LENGTH_LONG).show();
                    if(mProgressBar != null){
                        mProgressBar.setVisibility(View.GONE);
                    }
                }else{
                    // The move result comes back through the engine with REQUEST_MOVE and the same
                    // session.
                    VDiskEngine.getInstance(getActivity()).move(VDiskListFragment.this, REQUEST_MOVE,
                                                mCurrentFileInfo.entry.path, targetPath, session);                  
                }               
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private String execMoveOperation(Intent data) {
		// Returns the picked folder from the "path" extra, or null when there are no extras. The
		// progress bar is turned on only when extras exist, so a null result never leaves it
		// showing.
		String targetPath = null;
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			targetPath = bundle.getString("path");
			mProgressBar.setVisibility(View.VISIBLE);
		}
		return targetPath;
	}

    /**
     * Lets callers outside a long press set the entry that a later move result will act on.
     */
    public void setCurrentFileInfo(FileListElt ele){
        this.mCurrentFileInfo = ele;
    }
    /**
     * Stores the selected row position in mSingleSelectPostion.
     */
    public void setCurrentFilePos(int pos){
        this.mSingleSelectPostion = pos;
    }
    
}
