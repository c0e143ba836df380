/*
 * Central client layer for the cloud-disk app: a lazily created engine holds one auth session and
 * one VDiskAPI client, and most public methods build a small background task, start it and return
 * at once. Every task extends BaseAsyncTask, does its network or database work in doInBackground,
 * records data or a numeric error code in its own Event, and hands that back through
 * VDFetchDataEventHandler with the caller's requestCode and session Bundle. Exceptions become
 * codes through updateEvent. Tasks that change remote files also update the local VDiskDB rows,
 * and flag a folder listing dirty through VDiskListFragment when that local update fails. Every
 * task reads the shared mApi, so the account mode chosen by getApi or an enable method applies to
 * all tasks that call the server after the switch.
 */
package com.sina.weipan.server;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.upload.UploadedEntry;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.ComplexUploadTask;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.Event;
import com.sina.weipan.domain.FansInfo;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.domain.LocalFileDirInfo;
import com.sina.weipan.domain.LocalFileInfo;
import com.sina.weipan.domain.ShareFriendListElt;
import com.sina.weipan.domain.SimpleUploadTask;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.domain.User;
import com.sina.weipan.domain.UserInfo;
import com.sina.weipan.fragment.VDiskListFragment;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.util.AccessTokenKeeper;
import com.sina.weipan.util.ComponentHelper;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.ixsalix.android.VDiskAuthSession;
import com.ixsalix.log.Logger;
import com.ixsalix.net.RESTUtility;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VDiskAPI.AdShowInfoEntry;
import com.ixsalix.net.VDiskAPI.DeleteFriendShareEntry;
import com.ixsalix.net.VDiskAPI.LinkEntry;
import com.ixsalix.net.VDiskAPI.Pager;
import com.ixsalix.net.VDiskAPI.RecommonedReaderAppEntry;
import com.ixsalix.net.VDiskAPI.ResponseHeaderAndBody;
import com.ixsalix.net.VDiskAPI.ShareEntry;
import com.ixsalix.net.VDiskAPI.ShareFriendEntry;
import com.ixsalix.net.VDiskAPI.ShareFriendFileEntry;
import com.ixsalix.net.VDiskAPI.SignInEntry;
import com.ixsalix.net.VDiskAPI.SinaNativeAdConfigEntry;
import com.ixsalix.net.VDiskAPI.SinaNativeAdEntry;
import com.ixsalix.net.VDiskAPI.ThumbSize;
import com.ixsalix.net.VDiskAPI.VDiskEntry;
import com.ixsalix.net.VDiskAPI.VDiskFileInfo;
import com.ixsalix.net.VDiskAPI.VDiskLink;
import com.ixsalix.net.VDiskAPI.WeiBoUserEntry;
import com.ixsalix.net.VdiskAsyncTask;
import com.ixsalix.net.Version;
import com.ixsalix.net.exception.VDiskException;
import com.ixsalix.net.exception.VDiskFileNotFoundException;
import com.ixsalix.net.exception.VDiskFileSizeException;
import com.ixsalix.net.exception.VDiskIOException;
import com.ixsalix.net.exception.VDiskLocalStorageFullException;
import com.ixsalix.net.exception.VDiskParseException;
import com.ixsalix.net.exception.VDiskPartialFileException;
import com.ixsalix.net.exception.VDiskServerException;
import com.ixsalix.net.exception.VDiskUnlinkedException;
import com.ixsalix.net.session.AppKeyPair;
import com.ixsalix.net.session.Session;
import com.ixsalix.net.session.VDiskAccessToken;
import com.ixsalix.net.session.WeiboAccessToken;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VDiskEngine {
    private static final String TAG = VDiskEngine.class.getSimpleName();
    /**
     * Engine returned by getInstance, created on the first call. The constructor is public as
     * well, so code that calls it directly gets a separate engine with its own API client.
     */
    private static VDiskEngine sInstance;
    /**
     * Context kept for the engine's lifetime; tasks use it for VDiskDB access, string and
     * attribute resources, network checks and error mapping.
     */
    private Context mContext;
    /**
     * Redirect address placed on the session each time a VDisk access token is enabled.
     */
    public static final String REDIRECT_URL = "https://vauth.appsina.com/callback.php";
    /**
     * Static handles to the last started task of some kinds. getFileList, getSignInfo,
     * getProfileImage, getShareFriendDetail and getArchiveFileList use theirs to cancel a
     * predecessor that is still RUNNING. Because they are static, every VDiskEngine instance
     * shares them.
     */
    public static GetSignInfoTask getSignInfoTask;
    public static GetArchiveFileListTask getArchiveFileListTask;
    public static GetFileListTask getFileListTask;
    public static GetProfileImageTask getProfileImageTask;
    public static ShareFriendGetTask shareFriendGetTask;
    public static GetFriendShareListForSenderTask getFriendShareListForSenderTask;

    /**
     * Synchronized so two threads arriving together cannot both see null and build two engines;
     * after the first call the ctx argument is ignored.
     */
    public static synchronized VDiskEngine getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new VDiskEngine(ctx);
        }
        return sInstance;
    }

    /**
     * API client used by every task. The enable methods replace it with a new object, and tasks
     * read this field at the moment they make their call, so a switch affects any task that has
     * not yet reached its request.
     */
    public VDiskAPI<VDiskAuthSession> mApi;
    /**
     * Session shared by all API objects this engine creates. It is assigned only inside getApi, so
     * the enable methods and the refresh-token tasks depend on getApi having run first, which the
     * constructor ensures.
     */
    private VDiskAuthSession sSession;

    /**
     * Builds the client immediately through getApi, so mApi is ready before any task can start.
     */
    public VDiskEngine(Context ctx) {
        mContext = ctx;
        mApi = getApi(ctx);
    }

    /**
     * Returns the cached client when one exists. Otherwise it creates the session from the
     * consumer key pair, then asks User.isWeiboAccount which stored token to load, and the chosen
     * enable method stores the new client in mApi.
     */
    public VDiskAPI<VDiskAuthSession> getApi(Context ctx) {
        if (mApi != null) {
            return mApi;
        }

        AppKeyPair appKeyPair = new AppKeyPair(Constants.CONSUMER_KEY, Constants.CONSUMER_SECRET);
        sSession = VDiskAuthSession.getInstance(ctx, appKeyPair, Session.AccessType.VDISK);
        if (User.isWeiboAccount(ctx)) {
            mApi = enableWeiboAccount(ctx);
        } else {
            mApi = enableVDiskAccount(ctx);
        }

        return mApi;
    }

    /**
     * Loads the stored WeiboAccessToken from AccessTokenKeeper, enables it on the shared session
     * and wraps that session in a fresh VDiskAPI, which becomes mApi.
     */
    public VDiskAPI<VDiskAuthSession> enableWeiboAccount(Context ctx) {
        WeiboAccessToken token = AccessTokenKeeper.readWeiboAccessToken(ctx);
        sSession.enabledAndSetWeiboAccessToken(token);
        mApi = new VDiskAPI<VDiskAuthSession>(sSession);
        return mApi;
    }

    /**
     * Same switch as the overload above, but with a token supplied by the caller instead of one
     * read from storage.
     */
    public VDiskAPI<VDiskAuthSession> enableWeiboAccount(Context ctx, WeiboAccessToken token) {
        sSession.enabledAndSetWeiboAccessToken(token);
        mApi = new VDiskAPI<VDiskAuthSession>(sSession);
        return mApi;
    }

    /**
     * Turns the WeiboAccessToken off on the shared session before installing the stored VDisk
     * token and the redirect URL, so the session no longer carries the other token; a new VDiskAPI
     * around it replaces mApi.
     */
    public VDiskAPI<VDiskAuthSession> enableVDiskAccount(Context ctx) {
        VDiskAccessToken token = AccessTokenKeeper.readVDiskAccessToken(ctx);
        sSession.disabledWeiboAccessToken();
        sSession.setRedirectUrl(REDIRECT_URL);
        sSession.setAccessTokenPair(token);
        mApi = new VDiskAPI<VDiskAuthSession>(sSession);
        return mApi;
    }

    /**
     * Same as the overload above, with the VDisk token supplied by the caller.
     */
    public VDiskAPI<VDiskAuthSession> enableVDiskAccount(Context ctx, VDiskAccessToken token) {
        sSession.disabledWeiboAccessToken();
        sSession.setRedirectUrl(REDIRECT_URL);
        sSession.setAccessTokenPair(token);
        mApi = new VDiskAPI<VDiskAuthSession>(sSession);
        return mApi;
    }

    /**
     * Starts a folder listing for path. A previous listing that is still RUNNING is cancelled
     * first; one that is PENDING or FINISHED is simply replaced in the static field. Returns true
     * once the new task has been started.
     */
    public boolean getFileList(VDFetchDataEventHandler handler, int requestCode, String path, boolean useCache, String hash,
            Bundle session) {
        Logger.d(TAG, "getFileList");
        if (getFileListTask != null
                && getFileListTask.getStatus() == VdiskAsyncTask.Status.RUNNING) {
            getFileListTask.cancel(true);// true表示如果在运行就中断该任务，false表示执行完才行
            getFileListTask = null;
        }

        getFileListTask = new GetFileListTask(handler, requestCode, path, useCache, hash, session);
        getFileListTask.execute();
        return true;
    }

    /**
     * Base of every engine task. It holds the callback, the caller's session Bundle and one Event
     * already tagged with requestCode. Subclasses set event.data or event.errCode in
     * doInBackground and return the event; onPostExecute forwards its three fields and the Bundle
     * to the handler.
     */
    public abstract static class BaseAsyncTask extends VdiskAsyncTask<Void, Void, Event> {
        VDFetchDataEventHandler handler;
        /**
         * Each task instance owns its Event, so tasks running at the same time never write into
         * one another's result.
         */
        Event event = new Event();
        /**
         * Handed back to the handler unchanged, letting the caller tie a result to the context it
         * started from; backupAddSpace passes null here.
         */
        Bundle session;

        public BaseAsyncTask(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
            super();
            this.handler = handler;
            this.session = session;
            event.requestCode = requestCode;
        }

        @Override
        protected void onPostExecute(Event event) {
            // The handler is called for success and failure alike, with data left null on most
            // failures, so it has to look at errCode to tell them apart.
            handler.handleServiceResult(event.requestCode, event.errCode, event.data, session);
        }
    }

    /**
     * Lists only the subfolders of path; plain files are dropped from the result.
     */
    public class InitVDiskDirListTask extends BaseAsyncTask {
        String path;
        boolean useCache;

        public InitVDiskDirListTask(VDFetchDataEventHandler handler, int requestCode, String path,
                boolean useCache, Bundle session) {
            super(handler, requestCode, session);
            this.path = path;
            this.useCache = useCache;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskEntry root = mApi.metadata(path, null, true, false, useCache, mContext);
                List<FileListElt> list = new ArrayList<FileListElt>();
                // A reply with no contents list is treated as an empty folder, giving an empty
                // result rather than an error.
                List<VDiskEntry> entries = root.contents != null ? root.contents
                        : new ArrayList<VDiskEntry>();
                for (VDiskEntry entry : entries) {
                    if (entry.isDir) {
                        FileListElt elt = new FileListElt(entry);
                        list.add(elt);
                    }
                }
                event.data = list;
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Lists the entries inside an archive given by url and an inner path, adding a formatted time,
     * an icon resource and a link to the archive root to each row. getArchiveFileList keeps it in
     * a static field so a newer request can cancel it.
     */
    public class GetArchiveFileListTask extends BaseAsyncTask {
        String url;
        String path;

        public GetArchiveFileListTask(VDFetchDataEventHandler handler, int requestCode, String url,
                String path, Bundle session) {
            super(handler, requestCode, session);
            this.url = url;
            this.path = path;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskEntry root = mApi.getArchiveInfo(url, path);
                List<FileListElt> list = new ArrayList<FileListElt>();
                List<VDiskEntry> entries = root.contents;
                if (entries != null) {
                    for (VDiskEntry entry : entries) {
                        FileListElt elt = new FileListElt(entry);
                        // Rows whose entry has no modified timestamp keep FileListElt's default
                        // formatTime.
                        if (entry.modified != null) {
                            elt.formatTime = Utils.getFormateTime(RESTUtility
                                    .parseDate(entry.modified));
                        }
                        // Resolves to the engine-level getFileIconRes, because this task declares
                        // no method of its own with that name.
                        elt.drawableId = getFileIconRes(mContext, entry.fileName());
                        // Every row points at the same root entry that the server returned for the
                        // request.
                        elt.parentEntry = root;
                        list.add(elt);
                    }
                }
                event.data = list;
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Fetches one folder's listing and wraps each child in a FileListElt with formatted time, icon
     * and parent root. useCache and hash are passed straight to metadata, and a not-modified reply
     * is turned into errCode 304 instead of an error.
     */
    public class GetFileListTask extends BaseAsyncTask {
        String path;
        boolean useCache;
        String hash;

        public GetFileListTask(VDFetchDataEventHandler handler, int requestCode, String path,
                boolean useCache, String hash, Bundle session) {
            super(handler, requestCode, session);
            this.path = path;
            this.useCache = useCache;
            this.hash = hash;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskEntry root = mApi.metadata(path, hash, true, false, useCache, mContext);
                List<FileListElt> list = new ArrayList<FileListElt>();
                // A root with null contents produces an empty list, not an error.
                List<VDiskEntry> entries = root.contents;
                if (entries != null) {
                    for (VDiskEntry entry : entries) {
                        FileListElt elt = new FileListElt(entry);
                        if (entry.modified != null) {
                            elt.formatTime = Utils.getFormateTime(RESTUtility
                                    .parseDate(entry.modified));
                        }
                        elt.drawableId = getFileIconRes(mContext, entry.fileName());
                        elt.parentEntry = root;
                        list.add(elt);
                    }
                }
                event.data = list;
            } catch (VDiskException e) {
                // A 304 server reply is not treated as a failure: only errCode is set, data stays
                // null and no trace is printed. Every other exception, server-side or not, goes
                // through updateEvent.
                boolean handled = false;
                if (e instanceof VDiskServerException) {
                    VDiskServerException se = (VDiskServerException) e;
                    // 304：列表未修改
                    if (se.error == 304) {
                        event.errCode = 304;
                        handled = true;
                        Logger.d(TAG, "_304_NOT_MODIFIED");
                    } else {
                        e.printStackTrace();
                    }
                }
                if (!handled) {
                    // The return value is ignored here, so the handler sees only the changes
                    // updateEvent makes to this same event object.
                    updateEvent(mContext, e, event);
                }
            }
            return event;
        }

        /**
         * Same lookup as the engine-level getFileIconRes. TypeUtils.getMIMEType returns an array
         * whose second slot holds an Integer drawable id; a null name or a null slot falls back to
         * the theme's unknow_file_icon attribute.
         */
        public int getFileIconRes(Context context, String fileName) {
            int res;
            if (fileName != null) {
                Object[] typearr = TypeUtils.getMIMEType(context, fileName);
                if (typearr[1] == null) {
                    res = Utils.getResIdFromAttribute(context, R.attr.unknow_file_icon);
                } else {
                    res = ((Integer) typearr[1]).intValue();
                }
            } else {
                res = Utils.getResIdFromAttribute(context, R.attr.unknow_file_icon);
            }
            return res;
        }
    }

    /**
     * Fetches metadata for one path with caching off and no hash, and returns the VDiskEntry
     * itself, contents included, instead of wrapped rows.
     */
    public class GetFileTask extends BaseAsyncTask {
        String path;

        public GetFileTask(VDFetchDataEventHandler handler, int requestCode, String path,
                Bundle session) {
            super(handler, requestCode, session);
            this.path = path;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskEntry root = mApi.metadata(path, null, true, false, false, mContext);
                event.data = root;
            } catch (VDiskException e) {
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Asks the server for user recommendations, passing limit through, and delivers the API result
     * unchanged.
     */
    private class GetRecommendForUserTask extends BaseAsyncTask {
        int limit;

        public GetRecommendForUserTask(VDFetchDataEventHandler handler, int requestCode, int limit,
                Bundle session) {
            super(handler, requestCode, session);
            this.limit = limit;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.recommendForUser(limit);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Asks for recommendations related to the file behind copyRef, passing limit through.
     */
    private class GetRecommendForFileTask extends BaseAsyncTask {
        int limit;
        String copyRef;

        public GetRecommendForFileTask(VDFetchDataEventHandler handler, int requestCode,
                String copyRef, int limit, Bundle session) {
            super(handler, requestCode, session);
            this.copyRef = copyRef;
            this.limit = limit;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.recommendForFile(copyRef, limit);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getFile(VDFetchDataEventHandler handler, int requestCode, String path,
            Bundle session) {
        new GetFileTask(handler, requestCode, path, session).execute();
    }

    /**
     * Starts GetHotFileInfoTask for copyRef, which delivers the share together with the sharer's
     * profile.
     */
    public void getShareInfo(VDFetchDataEventHandler handler, int requestCode, String copyRef,
            Bundle session) {
        new GetHotFileInfoTask(handler, requestCode, copyRef, session).execute();
    }

    /**
     * Makes two calls in sequence: share details for copyRef, then the profile of the user in
     * entry.sina_uid, which is attached to the entry. If the second call fails, the task reports
     * that error and data stays null even though the share was fetched.
     */
    private class GetHotFileInfoTask extends BaseAsyncTask {
        String copyRef;

        public GetHotFileInfoTask(VDFetchDataEventHandler handler, int requestCode, String copyRef,
                Bundle session) {
            super(handler, requestCode, session);
            this.copyRef = copyRef;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                ShareEntry entry = mApi.getShare(copyRef);
                WeiBoUserEntry weibo = mApi.getWeiBoUsersShow(entry.sina_uid);
                entry.weiboUserEntry = weibo;
                event.data = entry;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Unlike most starters this returns the running task so the caller can keep or cancel it; the
     * cast narrows what execute returns to BaseAsyncTask.
     */
    public BaseAsyncTask searchShareFile(VDFetchDataEventHandler handler, int requestCode,
            String query, int type, String sortOrder, String sina_uid, int page, int pageSize,
            boolean hasAd, Bundle session) {
        return (BaseAsyncTask) new SearchShareFileTask(handler, requestCode, query, type, sortOrder,
                sina_uid, page, pageSize, hasAd, session).execute();
    }

    private class SearchShareFileTask extends BaseAsyncTask {
        String query;
        String sortOrder;
        String sina_uid;
        int page;
        int pageSize;
        boolean hasAd;
        /**
         * Filter words for type values 1 to 5, read at index type - 1.
         */
        private final String[] TYPES = new String[] {
                "img", "video", "audio", "doc", "else"
        };
        String type;

        public SearchShareFileTask(VDFetchDataEventHandler handler, int requestCode, String query,
                int type, String sortOrder, String sina_uid, int page, int pageSize, boolean hasAd,
                Bundle session) {
            super(handler, requestCode, session);
            // type 1~5 按文件类型过滤
            if (type > 0 && type < 6) {
                // Example: query "cat" with type 2 becomes "cat:video" and the type sent to the
                // server becomes "2:7". Type 0, a negative value or anything above 5 leaves the
                // query as given and sends type "2".
                this.query = query + ":" + TYPES[type - 1];
                this.type = "2:7";
            } else {
                this.query = query;
                this.type = "2";
            }
            Logger.d(TAG, "SearchShareFileTask query: " + query + ", type: " + type);
            this.sortOrder = sortOrder;
            this.sina_uid = sina_uid;
            this.page = page;
            this.pageSize = pageSize;
            this.hasAd = hasAd;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                // Ads are inserted into this same list before it is stored. An ad failure only
                // prints a trace and the search results are still delivered; that includes a null
                // ad config, whose field read here throws before addSinaNativeAds is even entered.
                List<ShareEntry> entries = mApi.searchShareFile(query, type, sortOrder, sina_uid,
                        page, pageSize);
                try {
                    addSinaNativeAds(hasAd, page, entries,
                            VDiskApplication.sSinaNativeAdConfigEntry.share_search);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                event.data = entries;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return event;
        }
    }

    /**
     * Fetches one page of recommended apps and delivers the API result unchanged.
     */
    private class GetRecommendAppsTask extends BaseAsyncTask {
        int page;
        int pageSize;

        public GetRecommendAppsTask(VDFetchDataEventHandler handler, int requestCode, int page,
                int pageSize, Bundle session) {
            super(handler, requestCode, session);
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.recommendApp(page, pageSize);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getRecommendApps(VDFetchDataEventHandler handler, int requestCode, int page,
            int pageSize, Bundle session) {
        new GetRecommendAppsTask(handler, requestCode, page, pageSize, session).execute();
    }

    public void getRecommendForUser(VDFetchDataEventHandler handler, int requestCode, int limit,
            Bundle session) {
        new GetRecommendForUserTask(handler, requestCode, limit, session).execute();
    }

    public void getRecommendForFile(VDFetchDataEventHandler handler, int requestCode,
            String copyRef, int limit, Bundle session) {
        new GetRecommendForFileTask(handler, requestCode, copyRef, limit, session).execute();
    }

    /**
     * Server-side copy from fromPath to toPath; the new VDiskEntry is the result. The local
     * VDiskDB and list cache are not touched by this task.
     */
    private class CopyTask extends BaseAsyncTask {
        String fromPath;
        String toPath;

        public CopyTask(VDFetchDataEventHandler handler, int requestCode, String fromPath,
                String toPath, Bundle session) {
            super(handler, requestCode, session);
            this.fromPath = fromPath;
            this.toPath = toPath;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskEntry entry = mApi.copy(fromPath, toPath);
                event.data = entry;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Saves shared items into the user's disk under targetPath, either with one request for all of
     * them or with one request per item.
     */
    private class BatchCopyPublicFileToVDiskTask extends BaseAsyncTask {
        /**
         * Filled from the caller's list in the constructor, so later changes to that list do not
         * affect the running task.
         */
        List<ShareEntry> entries = new ArrayList<ShareEntry>();
        String targetPath;
        boolean isSameSharer;

        public BatchCopyPublicFileToVDiskTask(VDFetchDataEventHandler handler, int requestCode,
                boolean isSameSharer, List<ShareEntry> entries, String target, Bundle session) {
            super(handler, requestCode, session);
            this.entries.addAll(entries);
            this.targetPath = target;
            this.isSameSharer = isSameSharer;
        }

        @Override
        protected Event doInBackground(Void... params) {
            List<VDiskEntry> savedEnties = new ArrayList<VDiskEntry>();
            VDiskException vdiskException = null;
            List<String> copyrefs = new ArrayList<String>();
            // When every item comes from the same sharer, all copy refs go in one request into
            // targetPath and its result becomes data; otherwise each item is saved on its own to
            // targetPath + "/" + name.
            if (isSameSharer) {
                for (ShareEntry entry : entries) {
                    copyrefs.add(entry.copy_ref);
                }
                try {
                    event.data = mApi.addFromCopyRef(copyrefs, targetPath);
                } catch (VDiskException e) {
                    e.printStackTrace();
                    vdiskException = e;
                }
            } else {
                // A failure does not stop the loop and only the latest exception is kept. Example:
                // with three items where the second fails, data holds the two saved entries and
                // errCode comes from the second item's exception.
                for (ShareEntry entry : entries) {
                    try {
                        VDiskEntry result = mApi.addFromCopyRef(entry.copy_ref, targetPath + "/"
                                + entry.name);
                        savedEnties.add(result);
                    } catch (VDiskException e) {
                        e.printStackTrace();
                        vdiskException = e;
                    }
                }
                event.data = savedEnties;
            }
            // Error mapping runs after data is set, so the handler can receive both a partial list
            // and an error code.
            if (vdiskException != null) {
                updateEvent(mContext, vdiskException, event);
            }
            return event;
        }
    }

    /**
     * Saves a shared file into targetPath. A non-empty access_code selects the direct-share copy
     * call; otherwise the public copy-ref call is used.
     */
    private class CopyToVDiskTask extends BaseAsyncTask {
        String copyRef;
        String targetPath;
        String access_code;

        public CopyToVDiskTask(VDFetchDataEventHandler handler, int requestCode, String copyRef,
                String targetPath, String access_code, Bundle session) {
            super(handler, requestCode, session);
            this.copyRef = copyRef;
            this.targetPath = targetPath;
            this.access_code = access_code;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                if (!TextUtils.isEmpty(access_code)) {
                    event.data = mApi.copyDirectShareFileToVDisk(copyRef, access_code,
                            targetPath);
                } else {
                    VDiskEntry result = mApi.addFromCopyRef(copyRef, targetPath);
                    event.data = result;
                }
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Sends linkCommonDelete for copyRef and delivers whatever the API returns.
     */
    private class LinkCommonDeleteTask extends BaseAsyncTask {
        String copyRef;

        public LinkCommonDeleteTask(VDFetchDataEventHandler handler, int requestCode,
                String copyref, Bundle session) {
            super(handler, requestCode, session);
            this.copyRef = copyref;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.linkCommonDelete(copyRef);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Fetches share categories under the parent id pid.
     */
    private class HotFileCategoryTask extends BaseAsyncTask {
        String pid;

        public HotFileCategoryTask(VDFetchDataEventHandler handler, int requestCode, String pid,
                Bundle session) {
            super(handler, requestCode, session);
            this.pid = pid;
        }

        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.getShareCategories(pid);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void copy(VDFetchDataEventHandler handler, int requestCode, String fromPath,
            String toPath, Bundle session) {
        new CopyTask(handler, requestCode, fromPath, toPath, session).execute();
    }

    public void batchCopyPublicFileToVDisk(VDFetchDataEventHandler handler, int requestCode,
            boolean isSameSharer, List<ShareEntry> entries, String target, Bundle session) {
        new BatchCopyPublicFileToVDiskTask(handler, requestCode, isSameSharer, entries, target,
                session).execute();
    }

    public void copyPublicOrDirectFileToVDisk(VDFetchDataEventHandler handler, int requestCode,
            String copyRef, String targetPath, String access_code, Bundle session) {
        new CopyToVDiskTask(handler, requestCode, copyRef, targetPath, access_code, session)
                .execute();
    }

    public void linkCommonDelete(VDFetchDataEventHandler handler, int requestCode,
            String copyRef, Bundle session) {
        new LinkCommonDeleteTask(handler, requestCode, copyRef, session).execute();
    }

    public void getHotFileCategory(VDFetchDataEventHandler handler, int requestCode, String pid,
            Bundle session) {
        new HotFileCategoryTask(handler, requestCode, pid, session).execute();
    }

    /**
     * Copies a friend-shared item into toPath. The null third argument is the paths value that
     * ShareFriendItemSaveTask fills in for the same API call.
     */
    private class FriendShareCopyTask extends BaseAsyncTask {
        String fromCopyRef;
        String toPath;

        public FriendShareCopyTask(VDFetchDataEventHandler handler, int requestCode,
                String fromCopyref, String toPath, Bundle session) {
            super(handler, requestCode, session);
            this.fromCopyRef = fromCopyref;
            this.toPath = toPath;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskEntry entry = mApi.shareFriendCopy(fromCopyRef, toPath, null);
                event.data = entry;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Removes share records for the senders in sinaUids, passed as a single string.
     */
    private class FriendShareDeleteSenderTask extends BaseAsyncTask {
        String sinaUids;

        public FriendShareDeleteSenderTask(VDFetchDataEventHandler handler, int requestCode,
                String sinaUids, Bundle session) {
            super(handler, requestCode, session);
            this.sinaUids = sinaUids;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.shareFriendDeleteSender(sinaUids);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Deletes the friend-share item identified by fromCopyRef and delivers the
     * DeleteFriendShareEntry reply.
     */
    private class FriendShareDeleteItemTask extends BaseAsyncTask {
        String fromCopyRef;

        public FriendShareDeleteItemTask(VDFetchDataEventHandler handler, int requestCode,
                String fromCopyref, Bundle session) {
            super(handler, requestCode, session);
            this.fromCopyRef = fromCopyref;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                DeleteFriendShareEntry result = mApi.shareFriendDeleteItem(fromCopyRef);
                event.data = result;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Stores a friend-shared item for the receivers listed in sinaUids.
     */
    private class FriendShareSaveReceiverTask extends BaseAsyncTask {
        String fromCopyRef;
        String sinaUids;

        public FriendShareSaveReceiverTask(VDFetchDataEventHandler handler, int requestCode,
                String fromCopyref, String sinaUids, Bundle session) {
            super(handler, requestCode, session);
            this.fromCopyRef = fromCopyref;
            this.sinaUids = sinaUids;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.shareFriendSaveReceiver(fromCopyRef, sinaUids);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void friendShareCopy(VDFetchDataEventHandler handler, int requestCode,
            String fromCopyRef, String toPath, Bundle session) {
        new FriendShareCopyTask(handler, requestCode, fromCopyRef, toPath, session).execute();
    }

    public void friendShareDeleteSender(VDFetchDataEventHandler handler, int requestCode,
            String sinaUids, Bundle session) {
        new FriendShareDeleteSenderTask(handler, requestCode, sinaUids, session).execute();
    }

    public void friendShareDeleteItem(VDFetchDataEventHandler handler, int requestCode,
            String fromCopyRef, Bundle session) {
        new FriendShareDeleteItemTask(handler, requestCode, fromCopyRef, session).execute();
    }

    public void friendShareSaveReceiver(VDFetchDataEventHandler handler, int requestCode,
            String fromCopyRef, String sinaUids, Bundle session) {
        new FriendShareSaveReceiverTask(handler, requestCode, fromCopyRef, sinaUids, session)
                .execute();
    }

    /**
     * Fetches one page of items shared by the sender sinaUid; read and needTotal are forwarded
     * unchanged to the API.
     */
    private class GetFriendShareListForSenderTask extends BaseAsyncTask {
        String sinaUid;
        int page;
        int pageSize;
        boolean read;
        boolean needTotal;

        public GetFriendShareListForSenderTask(VDFetchDataEventHandler handler, int requestCode,
                String sinaUid, int page, int pageSize, boolean read, boolean needTotal,
                Bundle session) {
            super(handler, requestCode, session);
            this.sinaUid = sinaUid;
            this.page = page;
            this.pageSize = pageSize;
            this.read = read;
            this.needTotal = needTotal;
        }

        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.shareFriendListForSender(sinaUid, page, pageSize, read,
                        needTotal);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Fetches one page of the senders who shared with the current user, with read and needTotal
     * forwarded.
     */
    private class GetFriendShareListSenderTask extends BaseAsyncTask {
        int page;
        int pageSize;
        boolean read;
        boolean needTotal;

        public GetFriendShareListSenderTask(VDFetchDataEventHandler handler, int requestCode,
                int page, int pageSize, boolean read, boolean needTotal, Bundle session) {
            super(handler, requestCode, session);
            this.page = page;
            this.pageSize = pageSize;
            this.read = read;
            this.needTotal = needTotal;
        }

        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.shareFriendListSender(page, pageSize, read, needTotal);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Fetches the receivers of the share identified by copyRef.
     */
    private class GetFriendShareListReceiverTask extends BaseAsyncTask {
        String copyRef;
        int page;
        int pageSize;
        boolean read;
        boolean needTotal;

        public GetFriendShareListReceiverTask(VDFetchDataEventHandler handler, int requestCode,
                String copyRef, Bundle session) {
            super(handler, requestCode, session);
            this.copyRef = copyRef;
            this.page = page;
            this.pageSize = pageSize;
            this.read = read;
            this.needTotal = needTotal;
        }

        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.shareFriendListReceiver(copyRef);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void friendShareGetListForSender(VDFetchDataEventHandler handler, int requestCode,
            String sinaUid, int page, int pageSize, boolean read, boolean needTotal, Bundle session) {
        // Stored in the static field like the cancellable tasks, but an earlier task of this kind
        // is not cancelled before the new one starts.
        getFriendShareListForSenderTask = new GetFriendShareListForSenderTask(handler, requestCode,
                sinaUid, page, pageSize, read, needTotal, session);
        getFriendShareListForSenderTask.execute();
    }

    public void friendShareListSender(VDFetchDataEventHandler handler, int requestCode, int page,
            int pageSize, boolean read, boolean needTotal, Bundle session) {
        new GetFriendShareListSenderTask(handler, requestCode, page, pageSize, read, needTotal,
                session).execute();
    }

    public void friendShareListReceiver(VDFetchDataEventHandler handler, int requestCode,
            String copyRef, Bundle session) {
        new GetFriendShareListReceiverTask(handler, requestCode, copyRef, session).execute();
    }

    /**
     * 获取信浪微盘的公开分享信息
     * 
     * @param mHandler
     * @param requestCode
     * @param page
     * @param page_size
     * @param sina_uid
     * @param file_type
     * @param sort_by
     * @param session
     */
    public void getSharePublicListItems(VDFetchDataEventHandler mHandler, int requestCode,
            int page, int page_size, String sina_uid, int file_type, String sort_by, Bundle session) {
        // file_type arrives as an int; SharePublicListItemsTask turns it into the type word sent
        // to the server.
        new SharePublicListItemsTask(mHandler, requestCode, session, page, page_size, sina_uid,
                file_type, sort_by).execute();
    }

    public void getSharePublicList4User(VDFetchDataEventHandler mHandler, int requestCode,
            int page, int page_size, String sina_uid, Bundle session) {
        // Fetches one page of the public shares of the user sina_uid.
        new SharePublicList4UserTask(mHandler, requestCode, session, page, page_size, sina_uid)
                .execute();
    }

    /**
     * 获取当前用户所关注用户的uid
     * 
     * @param mHandler
     * @param requestCode
     * @param session
     */
    public void getFollowings(VDFetchDataEventHandler mHandler, int requestCode, Bundle session) {
        new GetFollowingsTask(mHandler, requestCode, session).execute();
    }

    /**
     * Fetches the uids the current user follows and delivers the API result unchanged.
     */
    private class GetFollowingsTask extends BaseAsyncTask {

        public GetFollowingsTask(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
            super(handler, requestCode, session);
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.getFollowings();
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Fetches one page of public shares, optionally limited to one user, one file type and a sort
     * order.
     */
    private class SharePublicListItemsTask extends BaseAsyncTask {
        int page;
        int pageSize;
        String sina_uid;
        String file_type;
        String sort_by;

        public SharePublicListItemsTask(VDFetchDataEventHandler handler, int requestCode,
                Bundle session, int page, int page_size, String sina_uid, int file_type,
                String sort_by) {
            super(handler, requestCode, session);
            this.page = page;
            this.pageSize = page_size;
            this.sina_uid = sina_uid;
            this.sort_by = sort_by;
            // Maps 0 to "all", 1 to "img", 2 to "video", 3 to "audio", 4 to "doc" and 5 to "else";
            // any other value, such as 7 or -1, falls back to "all".
            switch (file_type) {
                case 0:
                    this.file_type = "all";
                    break;
                case 1:
                    this.file_type = "img";
                    break;
                case 2:
                    this.file_type = "video";
                    break;
                case 3:
                    this.file_type = "audio";
                    break;
                case 4:
                    this.file_type = "doc";
                    break;
                case 5:
                    this.file_type = "else";
                    break;
                default:
                    this.file_type = "all";
            }
        }

        protected Event doInBackground(Void... params) {
            try {
                VDiskAPI.Pager<ShareEntry> result;
                result = mApi.sharePublicListItems(page, pageSize, sina_uid, file_type, sort_by);
                event.data = result;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Fetches one page of public shares for sina_uid through SharePublicList4User.
     */
    private class SharePublicList4UserTask extends BaseAsyncTask {
        int page;
        int pageSize;
        String sina_uid;

        public SharePublicList4UserTask(VDFetchDataEventHandler handler, int requestCode,
                Bundle session, int page, int page_size, String sina_uid) {
            super(handler, requestCode, session);
            this.page = page;
            this.pageSize = page_size;
            this.sina_uid = sina_uid;
        }

        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.SharePublicList4User(page, pageSize, sina_uid);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getSharerRanking(VDFetchDataEventHandler handler, int requestCode, int page,
            int pageSize, Bundle session) {
        new GetSharerRankingTask(handler, requestCode, page, pageSize, session).execute();
    }

    /**
     * Fetches one page of the sharer ranking.
     */
    private class GetSharerRankingTask extends BaseAsyncTask {
        int page;
        int pageSize;

        public GetSharerRankingTask(VDFetchDataEventHandler handler, int requestCode, int page,
                int pageSize, Bundle session) {
            super(handler, requestCode, session);
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.getSharerRanking(page, pageSize);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getWeiboUsers(VDFetchDataEventHandler handler, int requestCode, String nickName,
            String sort, int page, int pageSize, Bundle session) {
        new getWeiboUsersTask(handler, requestCode, nickName, sort, page, pageSize, session)
                .execute();
    }

    /**
     * Searches users by nickName with the given sort and paging, delivering the API result
     * unchanged.
     */
    private class getWeiboUsersTask extends BaseAsyncTask {
        String nickName;
        String sort;
        int page;
        int pageSize;

        public getWeiboUsersTask(VDFetchDataEventHandler handler, int requestCode, String nickName,
                String sort, int page, int pageSize, Bundle session) {
            super(handler, requestCode, session);
            this.nickName = nickName;
            this.sort = sort;
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.getWeiboUsers(nickName, sort, page, pageSize);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getSharerFriends(VDFetchDataEventHandler handler, int requestCode, int page,
            int pageSize, Bundle session) {
        new GetSharerFriendsTask(handler, requestCode, page, pageSize, session).execute();
    }

    /**
     * Fetches one page of the current user's sharer friends.
     */
    private class GetSharerFriendsTask extends BaseAsyncTask {
        int page;
        int pageSize;

        public GetSharerFriendsTask(VDFetchDataEventHandler handler, int requestCode, int page,
                int pageSize, Bundle session) {
            super(handler, requestCode, session);
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.getSharerFriends(page, pageSize);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * table is passed to the share-list request; hasAd allows ad rows to be mixed into the first
     * page.
     */
    public void getHotFileList(VDFetchDataEventHandler handler, int requestCode,
            String categoryId, int page, int pageSize, int table, boolean hasAd, Bundle session) {
        new GetHotFileListTask(handler, requestCode, categoryId, page, pageSize, table, hasAd,
                session).execute();
    }

    /**
     * Fetches one page of shares in categoryId and, for page 1, mixes in native ads from the
     * share_list config.
     */
    private class GetHotFileListTask extends BaseAsyncTask {
        String categoryId;
        int page;
        int pageSize;
        int table;
        boolean hasAd;

        public GetHotFileListTask(VDFetchDataEventHandler handler, int requestCode,
                String categoryId, int page, int pageSize, int table, boolean hasAd, Bundle session) {
            super(handler, requestCode, session);
            this.categoryId = categoryId;
            this.page = page;
            this.pageSize = pageSize;
            this.table = table;
            this.hasAd = hasAd;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                List<ShareEntry> result = mApi.getShareList(categoryId, page, pageSize, table);
                try {
                    // As in the search task, an ad failure, including a null ad config met while
                    // reading share_list, only prints a trace and the share list is still
                    // delivered.
                    addSinaNativeAds(hasAd, page, result,
                            VDiskApplication.sSinaNativeAdConfigEntry.share_list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                event.data = result;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return event;
        }
    }

    /**
     * Inserts native ad rows into result at positions given by the config. Each ad is wrapped in
     * an otherwise empty ShareEntry whose adEntry is set, so list code can tell ad rows from real
     * shares.
     */
    private void addSinaNativeAds(boolean hasAd, int page, List<ShareEntry> result,
            SinaNativeAdConfigEntry.EntryItem shareListConfig) {
        try {
            // Ads are added only on page 1, and only when ads are switched on in Constants,
            // requested by the caller and an ad config is loaded.
            if (Constants.SHOW_SINA_AD && hasAd && page == 1
                    && VDiskApplication.sSinaNativeAdConfigEntry != null) {
                // A server check for the config's advert_id decides whether any ads are shown.
                AdShowInfoEntry adShowInfo = mApi.getIsShowAd(shareListConfig.advert_id);
                if (adShowInfo.is_show) {
                    // Collects one ad unit id per configured slot, in config order; the i-th ad
                    // returned below is paired with the i-th slot.
                    String[] adids = new String[shareListConfig.content.size()];
                    for (int i = 0; i < adids.length; i++) {
                        adids[i] = shareListConfig.content.get(i).pdps;
                    }
                    ArrayList<SinaNativeAdEntry> ads = mApi.getSinaNativeAd(adids);
                    // 按配置的位置把广告插入列表
                    for (int i = 0; i < ads.size(); i++) {
                        // location is 1-based. With 20 results, a slot at location 5 inserts at
                        // index 4, location 21 appends at index 20, and location 25 is skipped.
                        // Inserts run in config order, so each insert shifts later rows and grows
                        // result before the next slot is checked.
                        if (shareListConfig.content.get(i).location - 1 <= result.size()) {
                            ShareEntry entry = new ShareEntry();
                            entry.adEntry = ads.get(i);
                            result.add(shareListConfig.content.get(i).location - 1, entry);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as more ads returned than configured slots, is printed, and ads
            // already inserted stay in the list.
            e.printStackTrace();
        }
    }

    public void rename(VDFetchDataEventHandler handler, int requestCode, String parentPath,
            String oldName, String newName, VDiskEntry oldentry, Bundle session) {
        new RenameTask(handler, requestCode, parentPath, oldName, newName, oldentry, session)
                .execute();
    }

    /**
     * Renames by moving oldName to newName inside the same parent folder, then updates the cached
     * database row.
     */
    private class RenameTask extends BaseAsyncTask {
        String parentPath;
        String oldName;
        String newName;
        VDiskEntry oldentry;

        public RenameTask(VDFetchDataEventHandler handler, int requestCode, String parentPath,
                String oldName, String newName, VDiskEntry oldentry, Bundle session) {
            super(handler, requestCode, session);
            this.parentPath = parentPath;
            this.oldName = oldName;
            this.newName = newName;
            this.oldentry = oldentry;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                parentPath = Utils.removePathLastSlice(parentPath);
                // Joins without a doubled slash. Example: parent "/docs" with "a.txt" and "b.txt"
                // gives "/docs/a.txt" and "/docs/b.txt"; parent "/" gives "/a.txt" and "/b.txt".
                // The check runs on parentPath after Utils.removePathLastSlice has changed it.
                String oldPath = parentPath + (parentPath.equals("/") ? "" : "/") + oldName;
                String newPath = parentPath + (parentPath.equals("/") ? "" : "/") + newName;
                Logger.d(TAG, "oldPath: " + oldPath + ", newPath: " + newPath);
                VDiskEntry entry = mApi.move(oldPath, newPath);
                // The move result takes the share fields of oldentry, so the delivered entry keeps
                // the sharing state the old entry had.
                entry.share_status = oldentry.share_status;
                entry.sharefriend = oldentry.sharefriend;
                entry.linkcommon = oldentry.linkcommon;
                event.data = entry;
                try {
                    // Updates the row stored under the old path. When that returns false, the
                    // listing for Utils.removePathLastSlice(parentPath) is flagged dirty.
                    boolean success = VDiskDB.getInstance(mContext).updateVdiskEntry(oldPath, entry);
                    Logger.d(TAG, "RenameTask updateVdiskEntry success: " + success);
                    if (!success) {
                        VDiskListFragment.markFileListCacheIsDirty(mContext,
                                Utils.removePathLastSlice(parentPath), true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void makeDir(VDFetchDataEventHandler handler, int requestCode, String parentDirPath,
            String dirName, Bundle session) {
        new MakeDirTask(handler, requestCode, parentDirPath, dirName, session).execute();
    }

    /**
     * Creates dirName under parentDirPath, e.g. "/" with "new" gives "/new" and "/a" with "new"
     * gives "/a/new", then adds the new folder to VDiskDB.
     */
    private class MakeDirTask extends BaseAsyncTask {
        String parentDirPath;
        String dirName;

        public MakeDirTask(VDFetchDataEventHandler handler, int requestCode, String parentDirPath,
                String dirName, Bundle session) {
            super(handler, requestCode, session);
            this.parentDirPath = parentDirPath;
            this.dirName = dirName;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                String folder;
                if (parentDirPath.equals("/")) {
                    folder = "/" + dirName;
                } else {
                    folder = parentDirPath + "/" + dirName;
                }
                Logger.d(TAG, "folder: " + folder);
                VDiskEntry entry = mApi.createFolder(folder);
                event.data = entry;

                // A false result from the insert does not fail the task; it only flags the parent
                // listing dirty through VDiskListFragment.
                boolean success = VDiskDB.getInstance(mContext).insertVdiskEntry(entry);
                Logger.d(TAG, "MakeDirTask insertVdiskEntry success: " + success);
                if (!success) {
                    VDiskListFragment.markFileListCacheIsDirty(mContext,
                            Utils.removePathLastSlice(parentDirPath), true);
                }
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void delete(VDFetchDataEventHandler handler, int requestCode, String path,
            String parentPath, Bundle session) {
        new DeleteTask(handler, requestCode, path, parentPath, session).execute();
    }

    /**
     * Deletes path on the server and its row in VDiskDB; parentPath is used only to choose which
     * listing to flag dirty.
     */
    private class DeleteTask extends BaseAsyncTask {
        String path;
        String parentPath;

        public DeleteTask(VDFetchDataEventHandler handler, int requestCode, String path,
                String parentPath, Bundle session) {
            super(handler, requestCode, session);
            this.path = path;
            this.parentPath = parentPath;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                Logger.d(TAG, "path: " + path);
                VDiskEntry entry = mApi.delete(path);
                event.data = entry;
                // Passes the server's isDir flag for the deleted entry together with the path to
                // the database delete.
                boolean success = VDiskDB.getInstance(mContext).deleteVdiskEntry(path, entry.isDir);
                Logger.d(TAG, "DeleteTask deleteVdiskEntry success: " + success);
                if (!success) {
                    VDiskListFragment.markFileListCacheIsDirty(mContext,
                            Utils.removePathLastSlice(parentPath), true);
                }

            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void move(VDFetchDataEventHandler handler, int requestCode, String sourcePath,
            String targetPath, Bundle session) {
        new MoveTask(handler, requestCode, sourcePath, targetPath, session).execute();
    }

    /**
     * Moves one item and mirrors it locally: the new entry is inserted, the old path is removed,
     * and each step flags its own folder dirty on failure.
     */
    private class MoveTask extends BaseAsyncTask {
        String sourcePath;
        String targetPath;

        public MoveTask(VDFetchDataEventHandler handler, int requestCode, String sourcePath,
                String targetPath, Bundle session) {
            super(handler, requestCode, session);
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskEntry entry = mApi.move(sourcePath, targetPath);
                // The insert runs while entry still carries its new path, so the row is stored at
                // the target location.
                boolean success = VDiskDB.getInstance(mContext).insertVdiskEntry(entry);
                if (!success) {
                    VDiskListFragment.markFileListCacheIsDirty(mContext,
                            Utils.removePathLastSlice(entry.parentPath()), true);
                }
                success = VDiskDB.getInstance(mContext).deleteVdiskEntry(sourcePath, entry.isDir);
                if (!success) {
                    // Parent folder of the source, keeping its trailing slash: "/a/b.txt" gives
                    // "/a/", "/x" gives "/", and the root itself gives an empty string.
                    String sourceFolder;
                    if (sourcePath.equals("/")) {
                        sourceFolder = "";
                    } else {
                        int ind = sourcePath.lastIndexOf('/');
                        sourceFolder = sourcePath.substring(0, ind + 1);
                    }
                    Logger.d(TAG, "move sourcefolder:" + sourceFolder);
                    VDiskListFragment.markFileListCacheIsDirty(mContext,
                            Utils.removePathLastSlice(sourceFolder), true);
                }
                // The delivered entry carries the source path, not its new one; the database
                // insert above has already used the new path.
                entry.path = sourcePath;
                event.data = entry;
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Returns the running task so the caller can stop it with cancel while batches are still being
     * sent.
     */
    public BatchDeleteVDiskTask batchDelete(VDFetchDataEventHandler handler, int requestCode,
            String sourceFolderPath, List<String> fileNameList, List<String> folderPathList,
            Bundle session) {
        BatchDeleteVDiskTask task = new BatchDeleteVDiskTask(handler, requestCode, sourceFolderPath,
                fileNameList, folderPathList, session);
        task.execute();
        return task;
    }

    /**
     * Result handed to the handler: entries the server confirmed deleted, names from failed file
     * batches, folder paths that failed, and whether cancel was requested before the task ended.
     */
    public static class BatchDeleteResult {
        public List<VDiskEntry> deletedEntries;
        public List<String> errFileNames;
        public List<String> errDirs;
        public boolean isCanceled = false;

        public BatchDeleteResult(List<VDiskEntry> deletedEntries, List<String> errFileNames,
                List<String> errDirs, boolean isCanceled) {
            super();
            this.deletedEntries = deletedEntries;
            this.errFileNames = errFileNames;
            this.errDirs = errDirs;
            this.isCanceled = isCanceled;
        }
    }

    /**
     * Deletes many files of one folder in batches and then each listed folder separately,
     * collecting successes and failures instead of stopping at the first error.
     */
    public class BatchDeleteVDiskTask extends BaseAsyncTask {
        String sourceFolderPath;
        List<String> fileNames;
        List<String> dirPaths;
        boolean isCanceled = false;
        /**
         * Most names sent in one batchDeleteFile call; the names in a call are joined with "|".
         */
        private static final int MAX_FILE_COUNT = 100;

        public BatchDeleteVDiskTask(VDFetchDataEventHandler handler, int requestCode,
                String sourceFolderPath, List<String> fileNames, List<String> dirPaths,
                Bundle session) {
            super(handler, requestCode, session);
            this.sourceFolderPath = sourceFolderPath;
            this.fileNames = fileNames;
            this.dirPaths = dirPaths;
        }

        /**
         * Only sets a flag checked before each batch and each folder. A request already sent still
         * completes, and the remaining ones are skipped.
         */
        public void cancel() {
            isCanceled = true;
        }

        @Override
        protected Event doInBackground(Void... params) {
            // 删除失败的文件
            List<String> errFileNames = new ArrayList<String>();
            // 删除失败的文件夹
            List<String> errDirs = new ArrayList<String>();
            // 删除后返回的实体
            List<VDiskEntry> deletedEntries = new ArrayList<VDiskEntry>();

            Logger.d(TAG, "fileNames: " + fileNames.size());
            if (fileNames.size() > 0) {
                Logger.d(TAG, "files batch count: " + ((fileNames.size() - 1) / MAX_FILE_COUNT + 1));
                // Batch count is (n - 1) / 100 + 1. Example: 250 names give 3 batches covering
                // indexes 0-99, 100-199 and 200-249; exactly 100 names give 1 batch.
                for (int i = 0; i < (fileNames.size() - 1) / MAX_FILE_COUNT + 1; i++) {
                    Logger.d(TAG, "isCanceled: " + isCanceled);
                    if (!isCanceled) {
                        int fromIndex = i * MAX_FILE_COUNT;
                        final int end = Math.min(i * MAX_FILE_COUNT + MAX_FILE_COUNT,
                                fileNames.size());
                        Logger.d(TAG, "from: " + fromIndex + ", end: " + end);
                        // subList is a view backed by fileNames, so the caller must not change
                        // that list while the task runs.
                        final List<String> subList = fileNames.subList(fromIndex, end);
                        try {
                            final List<VDiskEntry> subResult = mApi.batchDeleteFile(
                                    sourceFolderPath, TextUtils.join("|", subList));
                            deletedEntries.addAll(subResult);
                        } catch (VDiskException e) {
                            // A failed call gives no per-name result, so every name in that batch
                            // is counted as failed; successful batches add the entries the server
                            // returned.
                            errFileNames.addAll(subList);
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Folders go one request each, after all file batches, and are skipped once cancel has
            // been seen.
            for (String dirPath : dirPaths) {
                if (!isCanceled) {
                    try {
                        final VDiskEntry oldEntry = mApi.delete(dirPath);
                        deletedEntries.add(oldEntry);
                    } catch (VDiskException e) {
                        errDirs.add(dirPath);
                        e.printStackTrace();
                    }
                }
            }

            // The result is built even after cancellation, so the handler sees everything that
            // finished before the flag was noticed.
            event.data = new BatchDeleteResult(deletedEntries, errFileNames, errDirs, isCanceled);

            // Local rows are removed only for entries the server returned. On failure the listing
            // for Utils.removePathLastSlice(sourceFolderPath) is flagged dirty.
            boolean success = VDiskDB.getInstance(mContext).batchDeleteVdiskEntry(deletedEntries);
            Logger.d(TAG, "BatchDelete batchDeleteVdiskEntry success: " + success);
            if (!success) {
                VDiskListFragment.markFileListCacheIsDirty(mContext,
                        Utils.removePathLastSlice(sourceFolderPath), true);
            }

            return event;
        }
    }

    /**
     * Moves files in batches and folders one by one from sourceFolder to targetFolder, then
     * inserts the moved entries under their new paths and removes them under their old paths in
     * VDiskDB.
     */
    public class BatchMoveTask extends BaseAsyncTask {
        VDFetchDataEventHandler handler;
        boolean isCanceled = false;
        ArrayList<String> dirList;
        ArrayList<String> fileList;
        String sourceFolder;
        String targetFolder;

        public BatchMoveTask(VDFetchDataEventHandler handler, int requestCode, Bundle session,
                ArrayList<String> dirList, ArrayList<String> fileList, String sourceFolder,
                String targetFolder) {
            super(handler, requestCode, session);
            this.dirList = dirList;
            this.fileList = fileList;
            this.sourceFolder = sourceFolder;
            this.targetFolder = targetFolder;
        }

        /**
         * Only sets a flag, read before each batch and each folder; a request already in flight
         * still completes.
         */
        public void cancelBatchMove() {
            isCanceled = true;
        }

        @Override
        protected Event doInBackground(Void... params) {
            ArrayList<String> failResult = new ArrayList<String>();
            ArrayList<VDiskEntry> successEntries = new ArrayList<VDiskEntry>();
            if (fileList != null && !fileList.isEmpty()) {
                // 文件每批最多100个，文件名以"|"分隔
                int num = (fileList.size() - 1) / 100 + 1;
                for (int i = 0; i < num; i++) {
                    // Checked before every request: no network returns errCode 1, and cancellation
                    // returns errCode 4, immediately, with data null and the local database
                    // unchanged even for items already moved.
                    if (!NetworkUtil.isNetworkAvailable(mContext)) {
                        event.errCode = 1;
                        event.errMsg = mContext.getString(R.string.move_canceled_with_no_network);
                        return event;
                    }
                    if (isCanceled) {
                        event.errCode = 4;
                        event.errMsg = mContext.getString(R.string.batch_move_canceled);
                        return event;
                    }
                    StringBuffer sb = new StringBuffer();
                    int end = Math.min((i + 1) * 100, fileList.size());
                    for (int j = i * 100; j < end; j++) {
                        sb.append(fileList.get(j)).append("|");
                    }
                    String fileNames = sb.toString();
                    // Drops the trailing "|" left by the loop, e.g. "a|b|" becomes "a|b".
                    fileNames = fileNames.substring(0, fileNames.length() - 1);
                    try {
                        successEntries.addAll(mApi.batchMoveFile(fileNames, sourceFolder,
                                targetFolder));
                    } catch (VDiskException e) {
                        e.printStackTrace();
                        // A failed batch adds its whole joined string as one failResult item,
                        // whereas a failed folder below adds just its name.
                        failResult.add(fileNames);
                    }
                }
            }
            if (dirList != null && !dirList.isEmpty()) {
                for (String folderName : dirList) {
                    Logger.d(TAG, "dirList.size-->" + dirList.size());
                    if (!NetworkUtil.isNetworkAvailable(mContext)) {
                        event.errCode = 1;
                        event.errMsg = mContext.getString(R.string.move_canceled_with_no_network);
                        return event;
                    }
                    if (isCanceled) {
                        event.errCode = 4;
                        event.errMsg = mContext.getString(R.string.batch_move_canceled);
                        return event;
                    }
                    // Folder paths are built as sourceFolder/name and targetFolder/name; the
                    // separator is always added, so a root folder "/" gives "//name".
                    String fromPath = sourceFolder + "/" + folderName;
                    String toPath = targetFolder + "/" + folderName;
                    try {
                        successEntries.add(mApi.move(fromPath, toPath));
                    } catch (VDiskException e) {
                        e.printStackTrace();
                        failResult.add(folderName);
                    }
                }
            }
            Logger.d(TAG, "successEntries-->" + successEntries.size());
            // Moved entries are inserted first, under the target paths the server returned; a
            // false result flags the target listing dirty.
            boolean insert = VDiskDB.getInstance(mContext).batchInsertVdiskEntry(successEntries);
            if (!insert) {
                VDiskListFragment.markFileListCacheIsDirty(mContext,
                        Utils.removePathLastSlice(targetFolder), true);
            }
            // 源目录下对应的实体，用于从本地缓存中删除
            ArrayList<VDiskEntry> sourceEntries = new ArrayList<VDiskEntry>(successEntries);
            // The new list holds the same entry objects, so rewriting path here also changes the
            // entries in successEntries, after they were inserted. Example: sourceFolder "/" and
            // name "a" give "//a", which the replace turns into "/a".
            for (VDiskEntry vDiskEntry : sourceEntries) {
                vDiskEntry.path = sourceFolder + "/" + vDiskEntry.fileName();
                vDiskEntry.path = vDiskEntry.path.replace("//", "/");
                Logger.d(TAG, "vDiskEntry.path:" + vDiskEntry.path);
            }
            boolean delete = VDiskDB.getInstance(mContext).batchDeleteVdiskEntry(sourceEntries);
            // data is a two-element array: index 0 holds the failed names or joined name groups,
            // index 1 the moved entries now carrying their source paths.
            event.data = new Object[] {
                    failResult, sourceEntries
            };
            if (!delete) {
                VDiskListFragment.markFileListCacheIsDirty(mContext,
                        Utils.removePathLastSlice(sourceFolder), true);
            }
            return event;
        }
    }

    public void getVDiskAccountInfo(VDFetchDataEventHandler handler, int requestCode,
            Bundle session) {
        new GetVDiskAccountInfoTask(handler, requestCode, session).execute();
    }

    /**
     * Fetches account information for the current token and delivers it unchanged.
     */
    private class GetVDiskAccountInfoTask extends BaseAsyncTask {

        public GetVDiskAccountInfoTask(VDFetchDataEventHandler handler, int requestCode,
                Bundle session) {
            super(handler, requestCode, session);
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.accountInfo();
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Fetches sign-in status; a previous request that is still RUNNING is cancelled and the new
     * one is kept in the static field.
     */
    public void getSignInfo(VDFetchDataEventHandler mHandler, int requestCode, Bundle session) {
        if (getSignInfoTask != null
                && getSignInfoTask.getStatus() == VdiskAsyncTask.Status.RUNNING) {
            getSignInfoTask.cancel(true);// true表示如果在运行就中断该任务，false表示执行完才行
            getSignInfoTask = null;
        }
        getSignInfoTask = new GetSignInfoTask(mHandler, requestCode, session);
        getSignInfoTask.execute();
    }

    private class GetSignInfoTask extends BaseAsyncTask {

        public GetSignInfoTask(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
            super(handler, requestCode, session);
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                // A null reply leaves data null without setting an error code.
                Object result = mApi.signInInfo();
                if (result != null) {
                    event.data = result;
                }
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    /**
     * Returns true as soon as the task is started; the sign-in result arrives later through the
     * handler.
     */
    public boolean doSignIn(VDFetchDataEventHandler mHandler, int requestCode, Bundle session) {
        new SignInTask(mHandler, requestCode, session).execute();
        return true;
    }

    /**
     * Performs the daily check-in; a null reply leaves data null and errCode unset.
     */
    private class SignInTask extends BaseAsyncTask {

        public SignInTask(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
            super(handler, requestCode, session);
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                SignInEntry signInEntry = mApi.checkIn();
                if (signInEntry != null) {
                    event.data = signInEntry;
                }
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    public boolean SignInAndSendWeiBo(VDFetchDataEventHandler mHandler, int requestCode,
            String status, Bundle session) {
        new SignInAndSendWeiBoTask(mHandler, requestCode, status, session).execute();
        return true;
    }

    /**
     * Checks in and posts status in one API call, delivering the API result.
     */
    private class SignInAndSendWeiBoTask extends BaseAsyncTask {
        String status;

        public SignInAndSendWeiBoTask(VDFetchDataEventHandler handler, int requestCode,
                String status, Bundle session) {
            super(handler, requestCode, session);
            this.status = status;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.checkInSendWeiBo(status);
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    public void getShareUrl(VDFetchDataEventHandler mHandler, int requestCode, String path,
            Bundle session) {
        // Asks for a share URL; cancelPublicShare below runs the same task with cancel set to
        // true.
        new GetShareUrlTask(mHandler, requestCode, path, false, session).execute();
    }

    public void cancelPublicShare(VDFetchDataEventHandler mHandler, int requestCode, String path,
            Bundle session) {
        new GetShareUrlTask(mHandler, requestCode, path, true, session).execute();
    }

    /**
     * Calls share with the cancel flag, so one task serves both creating a share link and
     * withdrawing a public share; data is the returned URL string.
     */
    private class GetShareUrlTask extends BaseAsyncTask {
        String path;
        boolean cancel;

        public GetShareUrlTask(VDFetchDataEventHandler handler, int requestCode, String path,
                boolean cancel, Bundle session) {
            super(handler, requestCode, session);
            this.path = path;
            this.cancel = cancel;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                String url = mApi.share(path, cancel);
                Logger.d(TAG, "share path: " + path + ", url: " + url + ", cancel: " + cancel);
                event.data = url;
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    public void getBatchShareUrl(VDFetchDataEventHandler mHandler, int requestCode,
            ArrayList<FileListElt> list, Bundle session) {
        new GetBatchShareUrlTask(mHandler, requestCode, list, session).execute();
    }

    /**
     * Builds one combined share URL for several files, sharing files that do not yet have a copy
     * ref.
     */
    private class GetBatchShareUrlTask extends BaseAsyncTask {
        ArrayList<FileListElt> list;

        public GetBatchShareUrlTask(VDFetchDataEventHandler handler, int requestCode,
                ArrayList<FileListElt> list, Bundle session) {
            super(handler, requestCode, session);
            this.list = list;
        }

        @Override
        protected Event doInBackground(Void... params) {
            List<String> copyRefList = new ArrayList<String>();
            for (FileListElt f : list) {
                String copyRef;
                // A file that already has share_copy_ref reuses it. Otherwise the file is shared
                // now and the ref is the text after the last slash of the returned URL, e.g. a URL
                // ending in "/abc" gives "abc".
                if (!TextUtils.isEmpty(f.entry.share_copy_ref)) {
                    copyRef = f.entry.share_copy_ref;
                } else {
                    try {
                        String url = mApi.share(f.entry.path);
                        Logger.i(TAG, "url - " + url);
                        copyRef = url.substring(url.lastIndexOf("/") + 1);
                        Logger.i(TAG, "copyRef - " + copyRef);
                    } catch (VDiskException e) {
                        e.printStackTrace();
                        // A failed share skips that file; the others continue and no error code is
                        // set.
                        continue;
                    }
                }
                // An empty copy ref, from either source, is left out of the combined URL.
                if (!TextUtils.isEmpty(copyRef)) {
                    copyRefList.add(copyRef);
                }
            }
            // Refs are comma-joined after BATCH_URL_HEAD, e.g. refs "a" and "b" give the head
            // followed by "a,b". With no refs at all, data stays null and errCode unset.
            if (!copyRefList.isEmpty()) {
                String mBatchUrl = BATCH_URL_HEAD;
                for (String s : copyRefList) {
                    mBatchUrl += s + ",";
                }
                mBatchUrl = mBatchUrl.substring(0, mBatchUrl.lastIndexOf(","));
                event.data = mBatchUrl;
            }
            return event;
        }

    }

    /**
     * Prefix of the combined share address built by GetBatchShareUrlTask.
     */
    private static final String BATCH_URL_HEAD = "http://vdisk.weibo.com/share/batch/";

    public void getShortUrl(VDFetchDataEventHandler mHandler, int requestCode, String url_long,
            Bundle session) {
        new GetShortUrlTask(mHandler, requestCode, url_long, session).execute();
    }

    /**
     * Shortens url_long through the API and delivers the short URL string.
     */
    private class GetShortUrlTask extends BaseAsyncTask {
        String url_long;

        public GetShortUrlTask(VDFetchDataEventHandler handler, int requestCode, String url_long,
                Bundle session) {
            super(handler, requestCode, session);
            this.url_long = url_long;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                String url_short = mApi.shortenUrl(url_long);
                event.data = url_short;
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    /**
     * Returns true once the task is started; the outcome comes through the handler.
     */
    public boolean sendStatisticsData(VDFetchDataEventHandler mHandler, int requestCode,
            Bundle session) {
        new StatisticsDataTask(mHandler, requestCode, session).execute();
        return true;
    }

    /**
     * Sends usage statistics tagged with this app's version name and the device id.
     */
    private class StatisticsDataTask extends BaseAsyncTask {

        public StatisticsDataTask(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
            super(handler, requestCode, session);
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                String verName = Version.getVerName(mContext);
                String deviceId = Utils.getDeviceId(mContext);
                event.data = mApi.sendStatisticsData(mContext, verName, deviceId);
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    public void searchVDiskFile(VDFetchDataEventHandler handler, int requestCode, String key,
            int limit, Bundle session) {
        new SearchVDiskFileTask(handler, requestCode, key, limit, session).execute();
    }

    /**
     * Searches the whole disk from "/" for key with the given limit and wraps each hit in a plain
     * FileListElt, without the time or icon decoration that listings add.
     */
    private class SearchVDiskFileTask extends BaseAsyncTask {
        String key;
        int limit;

        public SearchVDiskFileTask(VDFetchDataEventHandler handler, int requestCode, String key,
                int limit, Bundle session) {
            super(handler, requestCode, session);
            this.key = key;
            this.limit = limit;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                List<VDiskEntry> enties = mApi.search("/", key, limit, false);
                List<FileListElt> list = new ArrayList<FileListElt>();
                for (VDiskEntry entry : enties) {
                    FileListElt elt = new FileListElt(entry);
                    list.add(elt);
                }
                event.data = list;
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    public void shareFriends(VDFetchDataEventHandler handler, int requestCode, String path,
            String sinaUids, Bundle session) {
        new ShareFriendsTask(handler, requestCode, path, sinaUids, session).execute();
    }

    /**
     * Shares path with the users in uids, a single string passed as given, and delivers the
     * ShareFriendEntry reply.
     */
    private class ShareFriendsTask extends BaseAsyncTask {
        String path;
        String uids;

        public ShareFriendsTask(VDFetchDataEventHandler handler, int requestCode, String path,
                String sinaUids, Bundle session) {
            super(handler, requestCode, session);
            this.path = path;
            this.uids = sinaUids;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                ShareFriendEntry shareEntry = mApi.shareFriendNew(path, uids);
                event.data = shareEntry;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getFileLink(VDFetchDataEventHandler handler, int requestCode, String path,
            Bundle session) {
        new GetFileLinkTask(handler, requestCode, path, session).execute();
    }

    /**
     * Requests file info for path with a null second argument and delivers the VDiskFileInfo.
     */
    private class GetFileLinkTask extends BaseAsyncTask {
        String path;

        public GetFileLinkTask(VDFetchDataEventHandler handler, int requestCode, String path,
                Bundle session) {
            super(handler, requestCode, session);
            this.path = path;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskFileInfo fileinfo = mApi.getFileLink(path, null);
                event.data = fileinfo;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getShareMediaLink(VDFetchDataEventHandler handler, int requestCode,
            String copyRef, Bundle session) {
        new GetShareMediaLinkTask(handler, requestCode, copyRef, session).execute();
    }

    /**
     * Requests a read or media link for a shared item by copyRef, asking for the formats read,
     * video_mp4 and audio_mp3.
     */
    private class GetShareMediaLinkTask extends BaseAsyncTask {
        String copyRef;

        public GetShareMediaLinkTask(VDFetchDataEventHandler handler, int requestCode,
                String copyRef, Bundle session) {
            super(handler, requestCode, session);
            this.copyRef = copyRef;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskLink link = mApi.getLinkByCopyRef(copyRef, "read,video_mp4,audio_mp3");
                event.data = link;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getMediaLink(VDFetchDataEventHandler handler, int requestCode, String path,
            Bundle session) {
        new GetMediaLinkTask(handler, requestCode, path, session).execute();
    }

    /**
     * Same format list as the copy-ref variant, but for a path in the user's own disk, with false
     * as the second argument.
     */
    private class GetMediaLinkTask extends BaseAsyncTask {
        String path;

        public GetMediaLinkTask(VDFetchDataEventHandler handler, int requestCode, String path,
                Bundle session) {
            super(handler, requestCode, session);
            this.path = path;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskLink link = mApi.media(path, false, "read,video_mp4,audio_mp3");
                event.data = link;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getShareFriendMediaLink(VDFetchDataEventHandler handler, int requestCode,
            String from_copy_ref, String path, Bundle session) {
        new GetShareFriendMediaLinkTask(handler, requestCode, from_copy_ref, path, session)
                .execute();
    }

    /**
     * Requests a link for path inside the friend share fromCopyRef.
     */
    private class GetShareFriendMediaLinkTask extends BaseAsyncTask {
        String fromCopyRef;
        String path;

        public GetShareFriendMediaLinkTask(VDFetchDataEventHandler handler, int requestCode,
                String from_copy_ref, String path, Bundle session) {
            super(handler, requestCode, session);
            this.fromCopyRef = from_copy_ref;
            this.path = path;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskLink link = mApi.shareFriendGetLink(fromCopyRef, path);
                event.data = link;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }

    }

    public void getOnlinePageInfo(VDFetchDataEventHandler handler, int requestCode, String path,
            Bundle session) {
        // The path argument becomes the task's fromCopyRef, which is the key both for the cached
        // page count and for the request.
        new GetOnlinePageInfoTask(handler, requestCode, path, session).execute();
    }

    /**
     * Delivers an Integer array holding the online page count and 0, answered from VDiskDB when
     * the count is already stored, or else read from one page request and stored for next time.
     */
    private class GetOnlinePageInfoTask extends BaseAsyncTask {
        String fromCopyRef;

        public GetOnlinePageInfoTask(VDFetchDataEventHandler handler, int requestCode,
                String fromCopyRef, Bundle session) {
            super(handler, requestCode, session);
            this.fromCopyRef = fromCopyRef;
        }

        @Override
        protected Event doInBackground(Void... params) {
            InputStream imgis = null;
            try {
                VDiskDB db = VDiskDB.getInstance(mContext);
                // A stored count answers at once without a network call; the finally block still
                // runs but has no stream to close.
                Integer[] pageInfo = db.selectVdiskOnlineData(fromCopyRef);
                if (pageInfo != null) {
                    event.data = pageInfo;
                    return event;
                }
                ResponseHeaderAndBody rhb = mApi.getReadPage(fromCopyRef, 1, 1000, true, true, true,
                        false, false);

                // The body stream is opened here only to check that a body arrived; the page count
                // comes from the needPageHeader JSON, and the stream is closed in finally.
                imgis = rhb.parseResponse();
                if (imgis != null) {
                    JSONObject jsonObject = new JSONObject(rhb.needPageHeader);
                    // A missing total_page gives 0, which is stored and returned. Example: a
                    // header of {"total_page":12} stores 12 and delivers {12, 0}.
                    int needPage = jsonObject.optInt("total_page", 0);
                    db.insertVdiskOnlineData(fromCopyRef, needPage);
                    Integer[] infos = new Integer[] {
                            needPage, 0
                    };
                    event.data = infos;
                } else {
                    // No body sets 1004, the code updateEvent gives VDiskParseException; a
                    // malformed header below gets the same code.
                    event.errCode = 1004;
                }
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            } catch (JSONException e) {
                e.printStackTrace();
                event.errCode = 1004;
            } finally {
                if (imgis != null) {
                    try {
                        imgis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return event;
        }
    }

    public void shareLink(VDFetchDataEventHandler handler, int requestCode, String path,
            Bundle session) {
        new ShareLinkTask(handler, requestCode, path, session).execute();
    }

    /**
     * Creates or fetches the share link for path and delivers the LinkEntry.
     */
    private class ShareLinkTask extends BaseAsyncTask {
        String path;

        public ShareLinkTask(VDFetchDataEventHandler handler, int requestCode, String path,
                Bundle session) {
            super(handler, requestCode, session);
            this.path = path;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                LinkEntry link = mApi.shareLink(path);
                event.data = link;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void directShareFileLink(VDFetchDataEventHandler handler, int requestCode,
            String from_copy_ref, String access_code, Bundle session) {
        new DirectShareFileLinkTask(handler, requestCode, from_copy_ref, access_code, session)
                .execute();
    }

    /**
     * Resolves a private share with its access code, then attaches the sharer's profile fetched by
     * entry.sina_uid, in the same two steps as GetHotFileInfoTask. A failure in either step leaves
     * data null.
     */
    private class DirectShareFileLinkTask extends BaseAsyncTask {
        String from_copy_ref;
        String access_code;

        public DirectShareFileLinkTask(VDFetchDataEventHandler handler, int requestCode,
                String from_copy_ref, String access_code, Bundle session) {
            super(handler, requestCode, session);
            this.from_copy_ref = from_copy_ref;
            this.access_code = access_code;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                ShareEntry entry = mApi.getPrivateShareFileLink(from_copy_ref, access_code);
                WeiBoUserEntry weibo = mApi.getWeiBoUsersShow(entry.sina_uid);
                entry.weiboUserEntry = weibo;
                event.data = entry;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void checkVDiskActivities(VDFetchDataEventHandler handler, int requestCode,
            Bundle session) {
        new VDiskActivitiesTask(handler, requestCode, session).execute();
    }

    /**
     * Fetches the current activity ad through taskIAd and delivers it.
     */
    private class VDiskActivitiesTask extends BaseAsyncTask {

        public VDiskActivitiesTask(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
            super(handler, requestCode, session);
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskAPI.Ad ad = mApi.taskIAd();
                event.data = ad;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Fetches the contents of a friend share at path and wraps each child in a ShareFriendListElt
     * that points back to the returned root. getShareFriendDetail keeps it in a static field so a
     * newer request can cancel it.
     */
    public class ShareFriendGetTask extends BaseAsyncTask {
        String fromCopyRef;
        String path;

        public ShareFriendGetTask(VDFetchDataEventHandler handler, int requestCode,
                String from_copy_ref, String path, Bundle session) {
            super(handler, requestCode, session);
            this.fromCopyRef = from_copy_ref;
            this.path = path;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                ShareFriendFileEntry root = mApi.shareFriendGet(fromCopyRef, path);
                List<ShareFriendListElt> list = new ArrayList<ShareFriendListElt>();
                List<ShareFriendFileEntry> entries = root.contents;
                // A root with null contents yields an empty list.
                if (entries != null) {
                    for (ShareFriendFileEntry entry : entries) {
                        ShareFriendListElt elt = new ShareFriendListElt(entry);
                        elt.parentEntry = root;
                        list.add(elt);
                    }
                }

                event.data = list;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Deletes the friend-share items named in fromCopyRefs, passed as one string, and delivers the
     * reply when one is returned.
     */
    private class ShareFriendItemDeleteTask extends BaseAsyncTask {
        String fromCopyRefs;

        public ShareFriendItemDeleteTask(VDFetchDataEventHandler handler, int requestCode,
                String from_copy_refs, Bundle session) {
            super(handler, requestCode, session);
            this.fromCopyRefs = from_copy_refs;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                DeleteFriendShareEntry entry = mApi.shareFriendDeleteItem(fromCopyRefs);
                if (entry != null) {
                    event.data = entry;
                }
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    /**
     * Saves friend-shared items into toPath, passing paths as the third argument of the same copy
     * call that FriendShareCopyTask makes with null.
     */
    private class ShareFriendItemSaveTask extends BaseAsyncTask {
        String fromCopyRefs;
        String toPath;
        String paths;

        public ShareFriendItemSaveTask(VDFetchDataEventHandler handler, int requestCode,
                String from_copy_refs, String to_path, String paths, Bundle session) {
            super(handler, requestCode, session);
            this.fromCopyRefs = from_copy_refs;
            this.toPath = to_path;
            this.paths = paths;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskEntry entry = mApi.shareFriendCopy(fromCopyRefs, toPath, paths);
                event.data = entry;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void deleteShareFriendListItem(VDFetchDataEventHandler handler, int requestCode,
            String from_copy_refs, Bundle session) {
        new ShareFriendItemDeleteTask(handler, requestCode, from_copy_refs, session).execute();
    }

    public void saveShareFriendItem(VDFetchDataEventHandler handler, int requestCode,
            String from_copy_refs, String to_path, String paths, Bundle session) {
        new ShareFriendItemSaveTask(handler, requestCode, from_copy_refs, to_path, paths, session)
                .execute();
    }

    /**
     * Starts a friend-share listing; a previous one still RUNNING is cancelled and the new task
     * replaces it in the static field.
     */
    public void getShareFriendDetail(VDFetchDataEventHandler handler, int requestCode,
            String from_copy_ref, String path, Bundle session) {
        if (shareFriendGetTask != null
                && shareFriendGetTask.getStatus() == VdiskAsyncTask.Status.RUNNING) {
            shareFriendGetTask.cancel(true);// true表示如果在运行就中断该任务，false表示执行完才行
            shareFriendGetTask = null;
        }
        shareFriendGetTask = new ShareFriendGetTask(handler, requestCode, from_copy_ref, path,
                session);
        shareFriendGetTask.execute();
    }

    /**
     * Fetches one page of friend-share items, with read and need_total forwarded.
     */
    private class ShareFriendListItemsTask extends BaseAsyncTask {
        int page;
        int pageSize;
        boolean read;
        boolean need_total;

        public ShareFriendListItemsTask(VDFetchDataEventHandler handler, int requestCode,
                Bundle session, int page, int page_size, boolean read, boolean need_total) {
            super(handler, requestCode, session);
            this.page = page;
            this.pageSize = page_size;
            this.read = read;
            this.need_total = need_total;
        }

        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.shareFriendListItems(page, pageSize, read, need_total);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getShareFriendListItems(VDFetchDataEventHandler handler, int requestCode, int page,
            int page_size, boolean read, boolean need_total, Bundle session) {
        new ShareFriendListItemsTask(handler, requestCode, session, page, page_size, read,
                need_total).execute();
    }

    public void backupAddSpace(VDFetchDataEventHandler handler, int requestCode) {
        // Starts the task with a null session, so the handler always gets null for the session
        // Bundle.
        new BackupAddSpaceTask(handler, requestCode, null).execute();
    }

    /**
     * Asks for extra space under the "auto_backup" reason and delivers the returned long.
     * Exceptions other than VDiskException are caught too and reported as 1102.
     */
    public class BackupAddSpaceTask extends BaseAsyncTask {

        public BackupAddSpaceTask(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
            super(handler, requestCode, session);
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                long data = mApi.addSpace("auto_backup");
                event.data = data;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            } catch (Exception e) {
                e.printStackTrace();
                event.errCode = 1102;
            }
            return event;
        }
    }

    /**
     * Returns true once the follow request is started; the result arrives through the handler.
     */
    public boolean doFollowNew(VDFetchDataEventHandler mHandler, int requestCode, Bundle session,
            String sina_uids) {
        new FollowNewTask(mHandler, requestCode, session, sina_uids).execute();
        return true;
    }

    public boolean doFollowDelete(VDFetchDataEventHandler mHandler, int requestCode, Bundle session,
            String sina_uids) {
        new FollowDeleteTask(mHandler, requestCode, session, sina_uids).execute();
        return true;
    }

    /**
     * Follows the users in sina_uids and delivers the API result.
     */
    private class FollowNewTask extends BaseAsyncTask {
        String sina_uids;

        public FollowNewTask(VDFetchDataEventHandler handler, int requestCode, Bundle session,
                String sina_uids) {
            super(handler, requestCode, session);
            this.sina_uids = sina_uids;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.followNew(sina_uids);
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    /**
     * Unfollows the users in sina_uids and delivers the API result.
     */
    private class FollowDeleteTask extends BaseAsyncTask {
        String sina_uids;

        public FollowDeleteTask(VDFetchDataEventHandler handler, int requestCode, Bundle session,
                String sina_uids) {
            super(handler, requestCode, session);
            this.sina_uids = sina_uids;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.followDelete(sina_uids);
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    public void sendFeedBackInfo(VDFetchDataEventHandler mHandler, int requestCode,
            Bundle session, String text, String action) {
        new FeedBackInfoTask(mHandler, requestCode, session, text, action).execute();
    }

    /**
     * Sends text and action as a direct message to the account in Constants.WEIPAN_UID; on success
     * data stays null and only errCode marks a failure.
     */
    private class FeedBackInfoTask extends BaseAsyncTask {
        String text;
        String action;

        public FeedBackInfoTask(VDFetchDataEventHandler handler, int requestCode, Bundle session,
                String text, String action) {
            super(handler, requestCode, session);
            this.text = text;
            this.action = action;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                mApi.sendWeiBoDirectMessage(Constants.WEIPAN_UID, text, action);
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    public void sendWeiboStatus(VDFetchDataEventHandler mHandler, int requestCode, String status,
            String picName, Bundle session) {
        new WeiBoStatusTask(mHandler, requestCode, status, picName, session).execute();
    }

    /**
     * Posts status as a status update; on success data stays null with no error code.
     */
    private class WeiBoStatusTask extends BaseAsyncTask {
        String status;
        String picName;

        public WeiBoStatusTask(VDFetchDataEventHandler handler, int requestCode, String status,
                String picName, Bundle session) {
            super(handler, requestCode, session);
            this.status = status;
            this.picName = picName;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                mApi.sendWeiBoStatusUpdate(status);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void friendshipCreate(VDFetchDataEventHandler mHandler, int requestCode, Bundle session) {
        new FriendshipCreateTask(mHandler, requestCode, session).execute();
    }

    // 关注新浪微盘
    private class FriendshipCreateTask extends BaseAsyncTask {

        public FriendshipCreateTask(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
            super(handler, requestCode, session);
        }

        /**
         * The call returns nothing used here, so only errCode tells the handler whether it worked.
         */
        @Override
        protected Event doInBackground(Void... params) {
            try {
                mApi.friendshipCreate();
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getLatestVersionInfo(VDFetchDataEventHandler mHandler, int requestCode,
            Bundle session) {
        new VersionInfoTask(mHandler, requestCode, session).execute();
    }

    // 获取最新版本的信息
    private class VersionInfoTask extends BaseAsyncTask {

        public VersionInfoTask(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
            super(handler, requestCode, session);
        }

        /**
         * Same call as GetReaderApkInfoTask, with argument 0 instead of 1.
         */
        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.getLatestVdiskVersionInfo(0);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getReaderApkInfo(VDFetchDataEventHandler mHandler, int requestCode, Bundle session) {
        new GetReaderApkInfoTask(mHandler, requestCode, session).execute();
    }

    /**
     * Fetches version information with argument 1 to getLatestVdiskVersionInfo and delivers it
     * unchanged.
     */
    public class GetReaderApkInfoTask extends BaseAsyncTask {

        public GetReaderApkInfoTask(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
            super(handler, requestCode, session);
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.getLatestVdiskVersionInfo(1);
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getPackageListForPath(VDFetchDataEventHandler mHandler, int requestCode,
            String path, Bundle session) {
        new GetPackageListForPathTask(mHandler, requestCode, path, session).execute();
    }

    /**
     * Fetches the package list for path and delivers the API result unchanged.
     */
    private class GetPackageListForPathTask extends BaseAsyncTask {
        String path;

        public GetPackageListForPathTask(VDFetchDataEventHandler handler, int requestCode,
                String path, Bundle session) {
            super(handler, requestCode, session);
            this.path = path;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.packageListForPath(path);
                Logger.d("DEBUG", event.data.toString());
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getUploadList(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
        new InitUploadListTask(handler, requestCode, session).execute();
    }

    /**
     * Rebuilds the upload list from VDiskDB in a fixed order of working, waiting, error and paused
     * rows, turning each row into an upload task object.
     */
    private class InitUploadListTask extends BaseAsyncTask {
        public InitUploadListTask(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
            super(handler, requestCode, session);
        }

        @Override
        protected Event doInBackground(Void... params) {
            if (session != null) {
                session.getBoolean("needSearchDb");
            }
            ArrayList<UploadTask> list = new ArrayList<UploadTask>();
            VDiskDB mVDiskDB = VDiskDB.getInstance(mContext);
            Cursor workingCursor = null, waitingCursor = null, errorCursor = null, pausedCursor = null;
            boolean needSearchDb = true;
            try {
                if (needSearchDb) {
                    workingCursor = mVDiskDB.selectUploadWorkingObject();// 正在上传
                    if (workingCursor != null) {
                        while (workingCursor.moveToNext()) {
                            UploadTask info;
                            // filesize is stored as text and parsed here. A row of more than
                            // 4194304 bytes becomes a ComplexUploadTask, any other a
                            // SimpleUploadTask; a value that is not a number throws and ends the
                            // whole scan.
                            long size = Long.parseLong(workingCursor.getString(workingCursor
                                    .getColumnIndexOrThrow("filesize")));
                            if (size <= 4194304L) {
                                info = new SimpleUploadTask();
                            } else {
                                info = new ComplexUploadTask();
                            }

                            // taskid is the row's _id turned into a string, so it can later
                            // identify the same database row.
                            info.taskid = String.valueOf(workingCursor.getInt(workingCursor
                                    .getColumnIndexOrThrow("_id")));
                            info.filename = workingCursor.getString(workingCursor
                                    .getColumnIndexOrThrow("filename"));
                            info.srcPath = workingCursor.getString(workingCursor
                                    .getColumnIndexOrThrow("filepath"));
                            info.desPath = workingCursor.getString(workingCursor
                                    .getColumnIndexOrThrow("path"));
                            info.state = workingCursor.getString(workingCursor
                                    .getColumnIndexOrThrow("state"));
                            info.fileSize = size;

                            list.add(info);
                        }
                    }

                    // Waiting rows are read the same way and follow the working rows in the list.
                    waitingCursor = mVDiskDB.selectUploadWaitingObject();// 等待上传
                    if (waitingCursor != null) {
                        while (waitingCursor.moveToNext()) {
                            UploadTask info;
                            long size = Long.parseLong(waitingCursor.getString(waitingCursor
                                    .getColumnIndexOrThrow("filesize")));
                            if (size <= 4194304L) {
                                info = new SimpleUploadTask();
                            } else {
                                info = new ComplexUploadTask();
                            }

                            info.taskid = String.valueOf(waitingCursor.getInt(waitingCursor
                                    .getColumnIndexOrThrow("_id")));
                            info.filename = waitingCursor.getString(waitingCursor
                                    .getColumnIndexOrThrow("filename"));
                            info.srcPath = waitingCursor.getString(waitingCursor
                                    .getColumnIndexOrThrow("filepath"));
                            info.desPath = waitingCursor.getString(waitingCursor
                                    .getColumnIndexOrThrow("path"));
                            info.state = waitingCursor.getString(waitingCursor
                                    .getColumnIndexOrThrow("state"));
                            info.fileSize = size;

                            list.add(info);
                        }
                    }
                } else {
                    // 从UploadManager中获取上传任务列表
                    LinkedList<UploadTask> mQueue = UploadManager.getInstance(mContext)
                            .getUploadQueue();
                    Logger.i(TAG, "uploadQueue size -->" + mQueue.size());
                    for (UploadTask baseUploader : mQueue) {
                        list.add(baseUploader);
                    }
                }

                // Error rows are appended after working and waiting rows and read the same way.
                errorCursor = mVDiskDB.selectUploadErrorObject();// 上传错误
                if (errorCursor != null) {
                    while (errorCursor.moveToNext()) {
                        UploadTask info;
                        long size = Long.parseLong(errorCursor.getString(errorCursor
                                .getColumnIndexOrThrow("filesize")));
                        if (size <= 4194304L) {
                            info = new SimpleUploadTask();
                        } else {
                            info = new ComplexUploadTask();
                        }

                        info.taskid = String.valueOf(errorCursor.getInt(errorCursor
                                .getColumnIndexOrThrow("_id")));
                        info.filename = errorCursor.getString(errorCursor
                                .getColumnIndexOrThrow("filename"));
                        info.srcPath = errorCursor.getString(errorCursor
                                .getColumnIndexOrThrow("filepath"));
                        info.desPath = errorCursor.getString(errorCursor
                                .getColumnIndexOrThrow("path"));
                        info.state = errorCursor.getString(errorCursor
                                .getColumnIndexOrThrow("state"));
                        info.fileSize = size;
                        list.add(info);
                    }
                }

                // Paused rows come last in the list.
                pausedCursor = mVDiskDB.selectUploadPausedObject();// 暂停
                if (pausedCursor != null) {
                    while (pausedCursor.moveToNext()) {
                        UploadTask info;
                        long size = Long.parseLong(pausedCursor.getString(pausedCursor
                                .getColumnIndexOrThrow("filesize")));

                        if (size <= 4194304L) {
                            info = new SimpleUploadTask();
                        } else {
                            info = new ComplexUploadTask();
                        }

                        info.taskid = String.valueOf(pausedCursor.getInt(pausedCursor
                                .getColumnIndexOrThrow("_id")));
                        info.filename = pausedCursor.getString(pausedCursor
                                .getColumnIndexOrThrow("filename"));
                        info.srcPath = pausedCursor.getString(pausedCursor
                                .getColumnIndexOrThrow("filepath"));
                        info.desPath = pausedCursor.getString(pausedCursor
                                .getColumnIndexOrThrow("path"));
                        info.state = pausedCursor.getString(pausedCursor
                                .getColumnIndexOrThrow("state"));
                        info.fileSize = size;
                        // Only paused rows restore fileprogress; rows in the other states keep the
                        // default progress.
                        info.fileprogress = pausedCursor.getInt(pausedCursor
                                .getColumnIndexOrThrow("fileprogress"));
                        list.add(info);
                    }
                }

            } catch (Exception e) {
                // Any failure sets errCode 1102, yet the rows read before it are still delivered
                // in data.
                event.errCode = 1102;
                e.printStackTrace();
            } finally {
                // Every cursor that was opened is closed here, including after an exception part
                // way through.
                if (workingCursor != null) {
                    workingCursor.close();
                }
                if (waitingCursor != null) {
                    waitingCursor.close();
                }
                if (errorCursor != null) {
                    errorCursor.close();
                }
                if (pausedCursor != null) {
                    pausedCursor.close();
                }
            }

            event.data = list;
            return event;
        }
    }

    public void getUploadedList(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
        new UploadedDataTask(handler, requestCode, session).execute();
    }

    /**
     * Delivers the open Cursor of all upload rows itself; this task never closes it, so closing is
     * left to the receiver.
     */
    private class UploadedDataTask extends BaseAsyncTask {
        public UploadedDataTask(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
            super(handler, requestCode, session);
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskDB mVDiskDB = VDiskDB.getInstance(mContext);
                Cursor mCursor = mVDiskDB.selectAllUploadTask();
                // 有一个问题：光标在UI更新完之前不能关闭。
                event.data = mCursor;
            } catch (Exception e) {
                e.printStackTrace();
                event.errCode = 1102;
            }
            return event;
        }
    }

    public void getRecentUploadedList(VDFetchDataEventHandler handler, int requestCode,
            Bundle session) {
        new RecentUploadedDataTask(handler, requestCode, session).execute();
    }

    /**
     * Reads recent upload rows into UploadedEntry objects, closing the cursor before the result is
     * delivered.
     */
    private class RecentUploadedDataTask extends BaseAsyncTask {
        public RecentUploadedDataTask(VDFetchDataEventHandler handler, int requestCode,
                Bundle session) {
            super(handler, requestCode, session);
        }

        @Override
        protected Event doInBackground(Void... params) {
            Cursor mCursor = null;
            try {
                VDiskDB mVDiskDB = VDiskDB.getInstance(mContext);
                mCursor = mVDiskDB.selectRecentUploadTask();
                ArrayList<UploadedEntry> list = new ArrayList<UploadedEntry>();
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop is skipped and an empty list is delivered. A null cursor throws here and
                // ends with errCode 1102.
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    UploadedEntry entry = new UploadedEntry();
                    entry.taskid = String.valueOf(mCursor.getInt(mCursor
                            .getColumnIndexOrThrow("_id")));
                    entry.fileName = mCursor.getString(mCursor
                            .getColumnIndexOrThrow("filename"));
                    entry.fileSize = Long.parseLong(mCursor.getString(mCursor
                            .getColumnIndexOrThrow("filesize")));
                    entry.modifyTime = mCursor.getString(mCursor
                            .getColumnIndexOrThrow("ctime"));
                    entry.srcPath = mCursor.getString(mCursor
                            .getColumnIndexOrThrow("filepath"));
                    list.add(entry);
                    
                    mCursor.moveToNext();
                }
                event.data = list;
            } catch (Exception e) {
                e.printStackTrace();
                event.errCode = 1102;
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
            return event;
        }
    }

    public void getLocalFiles(VDFetchDataEventHandler handler, int requestCode, String source,
            Bundle session) {
        new GetLocalFilesTask(handler, requestCode, source, session).execute();
    }

    /**
     * Loads local file records for source from VDiskDB and drops those whose file is gone.
     */
    private class GetLocalFilesTask extends BaseAsyncTask {
        String source;

        public GetLocalFilesTask(VDFetchDataEventHandler handler, int requestCode, String source,
                Bundle session) {
            super(handler, requestCode, session);
            this.source = source;
        }

        @Override
        protected Event doInBackground(Void... params) {
            VDiskDB mVDiskDB = VDiskDB.getInstance(mContext);
            List<LocalFileInfo> list = mVDiskDB.getLocalFiles(source);
            // Walks backwards so removing an item does not shift the ones still to be checked.
            // Example: with items 0..2 where items 1 and 2 are missing, removing 2 then 1 leaves
            // item 0 in place.
            for( int i = list.size() - 1; i >= 0; i-- ) {
                String s = list.get(i).path;
                Logger.d(TAG, "getLocalFiles path: " + s);
                // An empty or null path counts as missing and is removed as well.
                if (TextUtils.isEmpty(s) || !new File(s).exists()) {
                    list.remove(i);
                }
            }
            event.data = list;

            return event;
        }
    }

    public void getFansList(VDFetchDataEventHandler handler, int requestCode, Bundle session,
            int count, int index) {
        new InitFansListTask(handler, requestCode, session, count, index).execute();
    }

    /**
     * Fetches a page of followers using count and index, converts each user entry to FansInfo and
     * delivers a new Pager with the same total.
     */
    private class InitFansListTask extends BaseAsyncTask {
        int count;
        int index;

        public InitFansListTask(VDFetchDataEventHandler handler, int requestCode, Bundle session,
                int count, int index) {
            super(handler, requestCode, session);
            this.count = count;
            this.index = index;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                Pager<WeiBoUserEntry> mPager = mApi.getWeiboFansList(count, index);
                ArrayList<FansInfo> mFansInfos = new ArrayList<FansInfo>();
                for (WeiBoUserEntry mUserEntry : mPager.data) {
                    FansInfo mInfo = new FansInfo(mUserEntry);
                    mFansInfos.add(mInfo);
                }
                Pager<FansInfo> mFansInfoPager = new Pager<FansInfo>();
                mFansInfoPager.total = mPager.total;
                mFansInfoPager.data = mFansInfos;
                event.data = mFansInfoPager;
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    /**
     * Searches followers matching q, count passed as a string, and delivers them as FansInfo
     * objects.
     */
    public class SearchFansTask extends BaseAsyncTask {
        String q;
        String count;

        public SearchFansTask(VDFetchDataEventHandler handler, int requestCode, Bundle session,
                String q, String count) {
            super(handler, requestCode, session);
            this.q = q;
            this.count = count;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                ArrayList<WeiBoUserEntry> weiBoFans = mApi.searchWeiBoFans(q, count);
                ArrayList<FansInfo> mFansInfos = new ArrayList<FansInfo>();
                for (WeiBoUserEntry mUserEntry : weiBoFans) {
                    FansInfo mInfo = new FansInfo(mUserEntry);
                    mFansInfos.add(mInfo);
                }
                event.data = mFansInfos;
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    public void getProfileImage(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
        // A previous profile request that is still RUNNING is cancelled before the new one is
        // started.
        if (getProfileImageTask != null
                && getProfileImageTask.getStatus() == VdiskAsyncTask.Status.RUNNING) {
            getProfileImageTask.cancel(true);// true表示如果在运行就中断该任务，false表示执行完才行
            getProfileImageTask = null;
        }
        getProfileImageTask = new GetProfileImageTask(handler, requestCode, session);
        getProfileImageTask.execute();
    }

    private class GetProfileImageTask extends BaseAsyncTask {

        public GetProfileImageTask(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
            super(handler, requestCode, session);
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                // Wraps the user profile that getWeiBoUsersShow returns for a null uid in a
                // UserInfo.
                UserInfo mUserInfo = new UserInfo(mApi.getWeiBoUsersShow(null));
                event.data = mUserInfo;
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    // 添加下载列表上的数据
    public void getDownloadList(VDFetchDataEventHandler handler, int requestCode,
            boolean includeWorking, boolean includeWaiting, boolean includeError,
            boolean includePause, Bundle session) {
        new InitDownloadListTask(handler, requestCode, includeWorking, includeWaiting, includeError,
                includePause, session).execute();
    }

    /**
     * Loads every download entry from VDiskDB into one list. Any exception sets errCode 1102 and
     * leaves data null.
     */
    private class InitDownloadListTask extends BaseAsyncTask {
        boolean includeWorking = false;
        boolean includeWaiting = false;
        boolean includeError = false;
        boolean includePause = false;

        public InitDownloadListTask(VDFetchDataEventHandler handler, int requestCode,
                boolean includeWorking, boolean includeWaiting, boolean includeError,
                boolean includePause, Bundle session) {
            super(handler, requestCode, session);
            this.includeWorking = includeWorking;
            this.includeWaiting = includeWaiting;
            this.includeError = includeError;
            this.includePause = includePause;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskDB mVDiskDB = VDiskDB.getInstance(mContext);
                List<DownloadEntry> mList = new ArrayList<DownloadEntry>();
                mList.addAll(mVDiskDB.getAllDownloadEntries());

                event.data = mList;
            } catch (Exception e) {
                event.errCode = 1102;
            }
            return event;
        }
    }

    /***
     * 遍历SD卡
     **/
    public class ExploerLoadSdFileTask extends BaseAsyncTask {
        /**
         * Result list created in the constructor and filled by doInBackground, folders first and
         * then files.
         */
        ArrayList<LocalFileDirInfo> list;
        File file;

        public ExploerLoadSdFileTask(VDFetchDataEventHandler handler, int requestCode, File file,
                Bundle session) {
            super(handler, requestCode, session);
            this.list = new ArrayList<LocalFileDirInfo>();
            this.file = file;
        }

        /**
         * Lists one local directory, keeping visible, readable entries that do not end with the
         * temporary download suffix.
         */
        protected Event doInBackground(Void... params) {
            FileFilter filter = new FileFilter() {
                public boolean accept(File pathname) {
                    boolean result = !pathname.getName().endsWith(Constants.DOWNLOAD_TEMP_FILE_SUFFIX)
                            && !pathname.isHidden()
                            && pathname.canRead();
                    return result;
                }
            };

            ArrayList<LocalFileDirInfo> listOfFolder = new ArrayList<LocalFileDirInfo>();
            ArrayList<LocalFileDirInfo> listOfFile = new ArrayList<LocalFileDirInfo>();

            // listFiles returns null for an unreadable path or one that is not a directory; that
            // case gives an empty result.
            File[] files = file.listFiles(filter);
            if (files == null) {
                files = new File[0];
            }
            for (File singleFile : files) {
                LocalFileDirInfo mInfo = new LocalFileDirInfo();
                mInfo.file = singleFile;
                mInfo.name = singleFile.getName();
                mInfo.ctime = Utils.getSMFormateTime(new Date(singleFile.lastModified()));
                if (singleFile.isDirectory()) {
                    if (!singleFile.isHidden()) {
                        mInfo.isFile = false;
                        // fileNum counts only children that pass the same filter. A folder whose
                        // listing returns null is left out of the result entirely.
                        File[] singleFolderfiles = singleFile.listFiles(filter);
                        if (singleFolderfiles == null) {
                            continue;
                        }
                        mInfo.fileNum = singleFolderfiles.length;
                        listOfFolder.add(mInfo);
                    }
                } else {
                    if (!singleFile.isHidden()) {
                        mInfo.isFile = true;
                        mInfo.filesize = Utils.formateFileSize(singleFile.length());
                        listOfFile.add(mInfo);
                    }
                }

            }
            // Folders come first, then files, each group sorted by Utils.orderFileListByName.
            list.addAll(Utils.orderFileListByName(listOfFolder));
            list.addAll(Utils.orderFileListByName(listOfFile));
            event.data = list;

            return event;
        }
    }

    /**
     * Turns an exception into an error code on event, creating an Event when null is passed.
     * Server exceptions go to VDiskException.getErrEvent; the listed local types get fixed codes
     * such as 1 for VDiskIOException and 1004 for VDiskParseException; anything else gets 1102.
     * The non-server branches change the object passed in, while the server branch takes the
     * object getErrEvent returns, so callers that ignore the return value see only changes made to
     * their own object.
     */
    public static Event updateEvent(Context ctx, VDiskException e, Event event) {
        if (event == null) {
            event = new Event();
        }
        // Subclasses are tested before the general fallback, so a new exception type needs its own
        // branch here, above the else.
        if (e instanceof VDiskServerException) {
            VDiskServerException se = (VDiskServerException) e;
            event = VDiskException.getErrEvent(ctx, se, event);
        } else if (e instanceof VDiskIOException) {
            event.errCode = 1;
        } else if (e instanceof VDiskParseException) {
            event.errCode = 1004;
        } else if (e instanceof VDiskLocalStorageFullException) {
            event.errCode = 1002;
        } else if (e instanceof VDiskUnlinkedException) {
            event.errCode = 1005;
        } else if (e instanceof VDiskFileSizeException) {
            event.errCode = 1100;
        } else if (e instanceof VDiskPartialFileException) {
            event.errCode = 1101;
        } else if (e instanceof VDiskFileNotFoundException) {
            event.errCode = 1103;
        } else {
            event.errCode = 1102;
        }
        return event;
    }

    public void getWeiboTokenByRefreshToken(VDFetchDataEventHandler handler, int requestCode,
            String refresh_token, Bundle session) {
        new GetWeiboTokenByRefreshTokenTask(handler, requestCode, refresh_token, session).execute();
    }

    /**
     * Exchanges refreshToken for a new WeiboAccessToken through the shared session and delivers
     * the token.
     */
    public class GetWeiboTokenByRefreshTokenTask extends BaseAsyncTask {
        String refreshToken;

        public GetWeiboTokenByRefreshTokenTask(VDFetchDataEventHandler handler, int requestCode,
                String refreshToken, Bundle session) {
            super(handler, requestCode, session);
            this.refreshToken = refreshToken;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                WeiboAccessToken mToken = sSession.refreshWeiboAccessToken(refreshToken, mContext);
                event.data = mToken;
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    public void getVDiskTokenByRefreshToken(VDFetchDataEventHandler handler, int requestCode,
            String refresh_token, Bundle session) {
        new GetVDiskTokenByRefreshTokenTask(handler, requestCode, refresh_token, session).execute();
    }

    /**
     * Exchanges refreshToken for a new VDiskAccessToken through the shared session and delivers
     * the token.
     */
    public class GetVDiskTokenByRefreshTokenTask extends BaseAsyncTask {
        String refreshToken;

        public GetVDiskTokenByRefreshTokenTask(VDFetchDataEventHandler handler, int requestCode,
                String refreshToken, Bundle session) {
            super(handler, requestCode, session);
            this.refreshToken = refreshToken;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskAccessToken mToken = sSession
                        .refreshVDiskAccessToken(refreshToken, mContext);
                event.data = mToken;
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void GetTaskShareInfo(VDFetchDataEventHandler handler, int requestCode,
            Bundle session) {
        new GetShareInfoTask(handler, requestCode, session).execute();
    }

    /**
     * Fetches task share information and delivers it unchanged.
     */
    public class GetShareInfoTask extends BaseAsyncTask {

        public GetShareInfoTask(VDFetchDataEventHandler handler, int requestCode, Bundle session) {
            super(handler, requestCode, session);
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.getTaskShareInfo();
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getRecommonedReaderApp(VDFetchDataEventHandler handler, int requestCode,
            String androidTag, Bundle session) {
        new RecommonedReaderAppTask(handler, requestCode, androidTag, session).execute();
    }

    /**
     * Fetches recommended reader apps for type and marks each one installed when ComponentHelper
     * finds its package on the device.
     */
    private class RecommonedReaderAppTask extends BaseAsyncTask {

        private String type;

        public RecommonedReaderAppTask(VDFetchDataEventHandler handler, int requestCode,
                String type, Bundle session) {
            super(handler, requestCode, session);

            this.type = type;
        }

        protected Event doInBackground(Void... params) {
            try {
                ArrayList<RecommonedReaderAppEntry> entrys = mApi
                        .getRecommonedReaderAppData(type);
                // 标记已安装的应用
                for (int i = 0; i < entrys.size(); i++) {
                    if (ComponentHelper.isAppInstall(entrys.get(i).package_name, mContext)) {
                        entrys.get(i).isInstallOrNot = true;
                    }
                }
                event.data = entrys;
            } catch (VDiskException e) {
                e.printStackTrace();
                updateEvent(mContext, e, event);
            }
            return event;
        }
    }

    public void getAdInfo(VDFetchDataEventHandler handler, int requestCode, String adId,
            Bundle session) {
        new GetAdInfoTask(handler, requestCode, adId, session).execute();
    }

    /**
     * Fetches the ad information for id and delivers it unchanged.
     */
    public class GetAdInfoTask extends BaseAsyncTask {
        String id;

        public GetAdInfoTask(VDFetchDataEventHandler handler, int requestCode, String id,
                Bundle session) {
            super(handler, requestCode, session);
            this.id = id;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.getAdInfo(id);
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    public void getIsShowAd(VDFetchDataEventHandler handler, int requestCode, String id,
            Bundle session) {
        new GetIsShowAdTask(handler, requestCode, id, session).execute();
    }

    /**
     * Makes two calls for the same id: whether to show the ad, then the ad info, whose show_page
     * is copied into the first result. A failure in either call leaves data null.
     */
    public class GetIsShowAdTask extends BaseAsyncTask {
        String id;

        public GetIsShowAdTask(VDFetchDataEventHandler handler, int requestCode, String id,
                Bundle session) {
            super(handler, requestCode, session);
            this.id = id;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                AdShowInfoEntry adinfo = mApi.getIsShowAd(id);
                adinfo.show_page = mApi.getAdInfo(id).show_page;
                event.data = adinfo;
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    public void getSinaNativeAd(VDFetchDataEventHandler handler, int requestCode,
            String[] adunitIds, Bundle session) {
        new GetSinaNativeAdTask(handler, requestCode, adunitIds, session).execute();
    }

    /**
     * Fetches native ads for the given unit ids and delivers the list unchanged.
     */
    public class GetSinaNativeAdTask extends BaseAsyncTask {
        String[] adunitIds;

        public GetSinaNativeAdTask(VDFetchDataEventHandler handler, int requestCode,
                String[] adunitIds, Bundle session) {
            super(handler, requestCode, session);
            this.adunitIds = adunitIds;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                ArrayList<SinaNativeAdEntry> entrys = mApi.getSinaNativeAd(adunitIds);
                event.data = entrys;
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    public void getSinaNativeAdConfig(VDFetchDataEventHandler handler, int requestCode,
            Bundle session) {
        new GetSinaNativeAdConfigTask(handler, requestCode, session).execute();
    }

    /**
     * Fetches the native ad configuration and delivers it unchanged.
     */
    public class GetSinaNativeAdConfigTask extends BaseAsyncTask {

        public GetSinaNativeAdConfigTask(VDFetchDataEventHandler handler, int requestCode,
                Bundle session) {
            super(handler, requestCode, session);
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.getSinaNativeAdConfig();
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    /**
     * Starts an archive listing; a previous one still RUNNING is cancelled and replaced in the
     * static field. Returns true once the task has started.
     */
    public boolean getArchiveFileList(VDFetchDataEventHandler handler, int requestCode, String url,
            String path, Bundle session) {
        Logger.d(TAG, "getArchiveFileList");
        if (getArchiveFileListTask != null
                && getArchiveFileListTask.getStatus() == VdiskAsyncTask.Status.RUNNING) {
            getArchiveFileListTask.cancel(true);// true表示如果在运行就中断该任务，false表示执行完才行
            getArchiveFileListTask = null;
        }

        getArchiveFileListTask = new GetArchiveFileListTask(handler, requestCode, url, path,
                session);
        getArchiveFileListTask.execute();
        return true;
    }

    public void getThumbnailInfo(VDFetchDataEventHandler handler, int requestCode, String path,
            ThumbSize size, Bundle session) {
        new getThumbnailInfoTask(handler, requestCode, path, size, session).execute();
    }

    /**
     * Fetches thumbnail info for path at size and delivers only its download URL. Every exception
     * is caught and printed, leaving data null and errCode unset.
     */
    private class getThumbnailInfoTask extends BaseAsyncTask {
        private String path;
        private ThumbSize size;

        public getThumbnailInfoTask(VDFetchDataEventHandler handler, int requestCode, String path,
                ThumbSize size, Bundle session) {
            super(handler, requestCode, session);
            this.path = path;
            this.size = size;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                VDiskFileInfo info = mApi.getThumbnailInfo(path, size);
                event.data = info.getDownloadURL();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return event;
        }
    }

    /**
     * Icon drawable id for fileName. TypeUtils.getMIMEType returns an array whose second slot
     * holds an Integer resource id; a null name or a null slot falls back to the theme's
     * unknow_file_icon attribute.
     */
    public int getFileIconRes(Context context, String fileName) {
        int res;
        if (fileName != null) {
            Object[] typeArr = TypeUtils.getMIMEType(context, fileName);
            if (typeArr[1] == null) {
                res = Utils.getResIdFromAttribute(context, R.attr.unknow_file_icon);
            } else {
                res = ((Integer) typeArr[1]).intValue();
            }
        } else {
            res = Utils.getResIdFromAttribute(context, R.attr.unknow_file_icon);
        }
        return res;
    }

    public void GetAlipayOrderInfo(VDFetchDataEventHandler handler, int requestCode,
            String product_type, String product_sub_type, Bundle session) {
        new GetAlipayOrderInfoTask(handler, requestCode, product_type, product_sub_type, session)
                .execute();
    }

    /**
     * Requests order information for product_type and product_sub_type through getAlipayOrderInfo
     * and delivers the reply unchanged.
     */
    public class GetAlipayOrderInfoTask extends BaseAsyncTask {
        String product_type;
        String product_sub_type;

        public GetAlipayOrderInfoTask(VDFetchDataEventHandler handler, int requestCode,
                String product_type, String product_sub_type, Bundle session) {
            super(handler, requestCode, session);
            this.product_type = product_type;
            this.product_sub_type = product_sub_type;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.getAlipayOrderInfo(product_type, product_sub_type);
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    public void getWepayOrderInfo(VDFetchDataEventHandler handler, int requestCode,
            String product_type, String product_sub_type, Bundle session) {
        new GetWepayOrderInfoTask(handler, requestCode, product_type, product_sub_type, session)
                .execute();
    }

    /**
     * Requests order information for product_type and product_sub_type through getWepayOrderInfo
     * and delivers the reply unchanged.
     */
    public class GetWepayOrderInfoTask extends BaseAsyncTask {
        String product_type;
        String product_sub_type;

        public GetWepayOrderInfoTask(VDFetchDataEventHandler handler, int requestCode,
                String product_type, String product_sub_type, Bundle session) {
            super(handler, requestCode, session);
            this.product_type = product_type;
            this.product_sub_type = product_sub_type;
        }

        @Override
        protected Event doInBackground(Void... params) {
            try {
                event.data = mApi.getWepayOrderInfo(product_type, product_sub_type);
            } catch (VDiskException e) {
                e.printStackTrace();
                event = updateEvent(mContext, e, event);
            }

            return event;
        }
    }

    public void getSearchHistoryData(VDFetchDataEventHandler handler, int requestCode,
            int limitCount, String searchSource, Bundle session) {
        new SearchHistoryTask(handler, requestCode, limitCount, searchSource, session).execute();
    }

    /**
     * Reads up to mLimitCount search history texts for mSearchSource from VDiskDB into a list of
     * strings.
     */
    private class SearchHistoryTask extends BaseAsyncTask {
        private int mLimitCount;
        private String mSearchSource;

        public SearchHistoryTask(VDFetchDataEventHandler handler, int requestCode, int limitCount,
                String searchSource, Bundle session) {
            super(handler, requestCode, session);
            mLimitCount = limitCount;
            mSearchSource = searchSource;
        }

        @Override
        protected Event doInBackground(Void... params) {
            Cursor cursor = null;
            try {
                VDiskDB mVDiskDB = VDiskDB.getInstance(mContext);
                cursor = mVDiskDB.getSearchHistoryAll(mLimitCount, mSearchSource);
                ArrayList<String> text_list = new ArrayList<String>();
                // A null cursor gives an empty list; any exception is only printed, leaving data
                // null and errCode unset.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String text = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow("search_text"));
                        text_list.add(text);
                    }
                }
                event.data = text_list;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed before the result is delivered, so only copied strings
                // reach the handler.
                if (cursor != null) {
                    cursor.close();
                }
            }

            return event;
        }
    }
}
