package com.sina.weipan.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sina.utils.Constants;
import com.sina.weipan.activity.hotfiles.HotFileAdapter;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageResizer;
import com.sina.weipan.view.SeekArc;
import com.ixsalix.log.Logger;
import com.ixsalix.log.ReportUtil;
import com.ixsalix.net.RESTUtility;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.session.Session;
import com.ixsalix.utils.Signature;

import java.util.Map;

import org.apache.http.Header;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import pl.droidsonroids.gif.GifImageView;

/**
 * 封装客户端请求Image所需信息
 *
 * @see ImageView
 * @see GifImageView
 */
public class ImageClientRequest extends ClientRequest implements
        IClientRequest, Parcelable {

    private static final String TAG = ImageClientRequest.class.getSimpleName();

    /**
     * 获得Parcelable对象
     */
    public static final Parcelable.Creator<ImageClientRequest> CREATOR = new Parcelable.Creator<ImageClientRequest>() {
        // Android's Parcelable contract calls this to rebuild an instance; all field reading
        // happens in the Parcel constructor.
        public ImageClientRequest createFromParcel(Parcel in) {
            return new ImageClientRequest(in);
        }

        public ImageClientRequest[] newArray(int size) {
            return new ImageClientRequest[size];
        }
    };

    /**
     * 图片请求的服务器地址
     */
    public String realUrl;

    /**
     * 本地是否存在
     */
    public boolean exists;

    // ---本地图片uri
    public Uri uri;

    /**
     * When non-empty, path is resolved inside this friend share: it prefixes path for the cache
     * key and is sent as from_copy_ref.
     */
    public String friendCopyRef;
    /**
     * Copied into the ShareEntry that valueOf builds when isPublicShare is set.
     */
    public String publicCopyRef;
    public String name;
    public String path;

    public String md5;
    public String sha1;
    public String size;
    public long bytes;
    public boolean needRefresh;

    /**
     * 构造器
     */
    public ImageClientRequest() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misaligns every later field.
     */
    public ImageClientRequest(Parcel in) {
        realUrl = in.readString();
        // exists travels as an int, with 1 meaning true.
        exists = (in.readInt() == 1);
        uri = (Uri) in.readParcelable(Uri.class.getClassLoader());

        friendCopyRef = in.readString();
        path = in.readString();
        name = in.readString();
        md5 = in.readString();
        sha1 = in.readString();
        size = in.readString();
        bytes = in.readLong();
        publicCopyRef = in.readString();
    }

    /**
     * 获取图片的服务器地址，得到后通过回调返回
     *
     * @see IClientRequest#forkHttpRequest(Context, IImageClientRequestCallBack,
     * ImageView, GifImageView, SeekArc, ImageResizer, boolean)
     */
    public void forkHttpRequest(final Context context,
                                final IImageClientRequestCallBack requestCallBack,
                                final ImageView imageView, final GifImageView gifImageView, final SeekArc seekArc,
                                final ImageResizer imageWorker, final boolean useGif) {
        // uri must be non-null even for HTTP requests, since it is logged here.
        Logger.d(TAG, "forkHttpRequest:" + uri.toString());
        // 如果有缓存，显示缓存
        String downloadUri;
        // Builds the cache key and download path. A friend share prefixes its reference, so "abc"
        // and "/a.jpg" give "abc/a.jpg"; otherwise the bare path is used.
        if (!TextUtils.isEmpty(friendCopyRef)) {
            downloadUri = friendCopyRef + path;
        } else {
            downloadUri = path;
        }

        // imageWorker and its cache must be non-null. A cached bitmap is shown at once while the
        // real address is still being resolved, and the lookup uses downloadUri before the
        // remapping below.
        Bitmap cachedBitmap = imageWorker.getImageCache().getBitmapFromDiskCache(
                downloadUri);
        Logger.d(TAG, "cachedBitmap:" + cachedBitmap);
        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap);
        }

        if (downloadUri.startsWith("copy_ref://")) {
            // 公有共享的地址，从映射表中重新获取
            downloadUri = HotFileAdapter.sCopyRefUrlMap.get(path);
        }

        Logger.d(TAG, "thumbnail download uri: " + downloadUri);

        Session session = VDiskEngine.getInstance(context).getApi(context)
                .getSession();

        // Headers added here stay on the shared ClientRequest client for its later requests, and
        // adding a name again replaces its value.
        AsyncHttpClient client = getAsyncHttpClient(context);

        // The header depends on the login type. sessionType() true gives a Weibo-signed header
        // built from the app key pair and Weibo token; false gives the OAuth2 access token. An
        // unlinked session or missing token adds nothing here.
        if (session.isLinked()) {
            if (session.sessionType()) {
                if (session.getWeiboAccessToken() != null) {
                    String header = Signature.getWeiboHeader(
                            session.getAppKeyPair(),
                            session.getWeiboAccessToken());
                    client.addHeader("Authorization", "Weibo " + header);
                    Logger.d("access_Token", "weibo authorization header set");
                }
            } else {
                if (session.getAccessToken() != null) {
                    client.addHeader("Authorization", "OAuth2 " + session.getAccessToken().getAccessToken());
                    Logger.d("access_Token", "weipan authorization header set");
                }
            }
        }

        // Matches the API version 2 passed to every buildURL call below.
        client.addHeader("x-vdisk-version", "2");

        // An address that is already http(s) needs no lookup, and the callback runs synchronously
        // on the calling thread.
        if (downloadUri.startsWith("http")) {
            // 直接是服务器地址，直接使用
            realUrl = downloadUri;
            // 需要换1024的图片
            if (useGif) {
                // For the larger view the 640x480 frame segment becomes 1024x768. A URL without
                // that segment is left unchanged.
                realUrl = realUrl.replace("frame.640x480", "frame.1024x768");
            }

            requestCallBack.onComplete(realUrl, imageView, gifImageView, seekArc, useGif);

        } else {
            // 转换为服务器地址，再使用
            String requestUrl = null;
            // The friend-share branch asks /sharefriend/get for the file's metadata, including the
            // extra fields listed in need_ext.
            if (!TextUtils.isEmpty(friendCopyRef)) {
                String ROOT = "/sharefriend/get";
                if (session.isLinked()) {
                    // Linked sessions rely on the Authorization header set above, so the query
                    // carries only the share reference, path and need_ext.
                    requestUrl = RESTUtility.buildURL(session.getAPIServer(),
                            2, ROOT, new String[]{
                            "from_copy_ref", friendCopyRef,
                            "path", path,
                            "need_ext",
                            "read,audio_mp3,video_mp4"
                    }, false);
                } else {
                    // 未登录时使用签名访问
                    String destURI = "/2" + ROOT;
                    // The expiry is in seconds, one hour ahead: at 1000000000000 ms it is
                    // 1000000000 + 3600 = 1000003600.
                    long expire = System.currentTimeMillis() / 1000 + 3600;
                    String uuid = Utils.getDeviceId(session.getContext());
                    // The signature covers method, the "/2/sharefriend/get" path, the expiry and
                    // the device id. App key, expiry and signature then travel in the query.
                    String ssig = ReportUtil.getSsig("GET", destURI, expire, uuid, false);
                    Log.d(TAG, "ssig: " + ssig);
                    requestUrl = RESTUtility.buildURL(session.getAPIServer(),
                            2, ROOT, new String[]{
                            "app_key", Constants.CONSUMER_KEY,
                            "expire", String.valueOf(expire),
                            "ssig", ssig,
                            "from_copy_ref", friendCopyRef,
                            "path", path,
                            "need_ext",
                            "read,audio_mp3,video_mp4"
                    }, false);

                }

                Logger.d(TAG, "requestUrl:" + requestUrl);

            } else {
                // The thumbnail branch joins the session's access type with path. Size is 1024x768
                // when useGif is set, otherwise 640x480.
                String ROOT = "/thumbnails/" + session.getAccessType() + path;
                String size = useGif ? VDiskAPI.ThumbSize.ICON_1024x768.toAPISize() : VDiskAPI.ThumbSize.ICON_640x480.toAPISize();
                requestUrl = RESTUtility.buildURL(session.getAPIServer(), 2,
                        ROOT, new String[]{"size", size}, true);
                Logger.d(TAG, "requestUrl:" + requestUrl);

            }

            // The reply arrives asynchronously, so this method returns before realUrl is set by
            // either handler below.
            client.get(requestUrl, new AsyncHttpResponseHandler() {

                /*
                 * (non-Javadoc)
                 * 
                 * @see
                 * com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(
                 * int,
                 * org.apache.http.Header[], byte[])
                 */
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] response) {
                    Logger.d(TAG, "onSuccess_statusCode:" + statusCode);
                    // Only a 200 with a friend reference is handled. Other successful replies
                    // produce no callback.
                    if (statusCode == 200) {
                        if (!TextUtils.isEmpty(friendCopyRef)) {
                            String result = new String(response);
                            JSONParser parser = new JSONParser();
                            try {
                                Map jObj = (Map) parser.parse(result);
                                VDiskAPI.ShareFriendFileEntry entry = new VDiskAPI.ShareFriendFileEntry(jObj);
                                realUrl = entry.thumbnail;

                                // 需要换1024的图片
                                if (useGif) {
                                    // The share thumbnail's maxwidth.513 segment is swapped for
                                    // frame.1024x768 for the larger view.
                                    realUrl = realUrl.replace("maxwidth.513",
                                            "frame.1024x768");
                                }
                                Logger.d(TAG, "onSuccess_realUrl:" + realUrl);

                                requestCallBack.onComplete(realUrl, imageView,
                                        gifImageView, seekArc, useGif);

                            } catch (ParseException ex) {
                                // A malformed body is only printed. The callback never runs, so
                                // the view keeps whatever the cache step set.
                                ex.printStackTrace();
                            }

                        }

                    }
                }

                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    Logger.d(TAG, "onFailure_statusCode:" + statusCode);
                    // 302时从location头中取得真实地址
                    if (statusCode == 302) {
                        for (int j = 0; j < headers.length; j++) {
                            if (headers[j].getName().equalsIgnoreCase("location")) {
                                realUrl = headers[j].getValue();
                                Logger.d(TAG, "onFailure_realUrl:" + realUrl);

                                requestCallBack.onComplete(realUrl, imageView,
                                        gifImageView, seekArc, useGif);

                                // Stops at the first Location header, so the callback runs at most
                                // once.
                                break;
                            }

                        }
                    }
                }

            });

        }
    }

    /*
     * 对于本地图片则直接查看
     * 
     * @see
     * com.sina.weipan.domain.IClientRequest#forkLocalRequest(android.content
     * .Context, com.sina.weipan.domain.IImageClientRequestCallBack,
     * android.widget.ImageView, pl.droidsonroids.gif.GifImageView,
     * com.sina.weipan.view.SeekArc,
     * com.sina.weipan.util.image.ImageResizer, boolean)
     */
    public void forkLocalRequest(Context context,
                                 IImageClientRequestCallBack requestCallBack, ImageView imageView,
                                 GifImageView gifImageView, SeekArc seekArc, ImageResizer imageWorker,
                                 boolean useGif) {
        Logger.d(TAG, "forkLocalRequest:" + uri.toString());
        realUrl = "file://" + uri.toString();

        requestCallBack.onComplete(realUrl, imageView, gifImageView, seekArc, useGif);
    }

    /*
     * 用来放大对象
     */
    private static Bitmap enlargeBitmap(Bitmap srcbBtmap) {

        Matrix matrix = new Matrix();

        matrix.postScale(10, 10); // 长和宽放大缩小的比例

        Bitmap resizeBmp = Bitmap.createBitmap(srcbBtmap, 0, 0,
                srcbBtmap.getWidth(), srcbBtmap.getHeight(), matrix, true);

        return resizeBmp;

    }

    /**
     * Holds the last resolved address. It is null until a fork method sets it or a parcel restores
     * it.
     */
    public String getRealUrl() {
        return realUrl;
    }

    public boolean isExists() {
        return exists;
    }

    @Override
    public Uri getUri() {

        return uri;
    }

    public String getName() {

        return name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(realUrl);
        out.writeInt(exists ? 1 : 0);
        // uri is written as a nested Parcelable with the caller's flags and read back with Uri's
        // class loader.
        out.writeParcelable(uri, flags);

        out.writeString(friendCopyRef);
        out.writeString(path);
        out.writeString(name);
        out.writeString(md5);
        out.writeString(sha1);
        out.writeString(size);
        out.writeLong(bytes);
        out.writeString(publicCopyRef);
    }

    /**
     * A true hasFriendCopyRef wins over isPublicShare. Only the two share kinds receive name and
     * copy_ref, and the flags come from the caller without being checked against friendCopyRef or
     * publicCopyRef.
     */
    public VDiskAPI.Entry valueOf(boolean hasFriendCopyRef, boolean isPublicShare) {
        VDiskAPI.Entry entry = null;
        if (hasFriendCopyRef) {
            VDiskAPI.ShareFriendFileEntry tempEntry = new VDiskAPI.ShareFriendFileEntry();
            tempEntry.path = path;
            tempEntry.md5 = md5;
            tempEntry.sha1 = sha1;
            tempEntry.copy_ref = friendCopyRef;
            tempEntry.size = size;
            tempEntry.bytes = bytes;
            tempEntry.name = name;
            entry = tempEntry;

        } else if (isPublicShare) {
            VDiskAPI.ShareEntry tempEntry = new VDiskAPI.ShareEntry();
            tempEntry.path = path;
            tempEntry.md5 = md5;
            tempEntry.sha1 = sha1;
            tempEntry.size = size;
            tempEntry.bytes = bytes;
            tempEntry.copy_ref = publicCopyRef;
            tempEntry.name = name;
            entry = tempEntry;

        } else {
            VDiskAPI.VDiskEntry tempEntry = new VDiskAPI.VDiskEntry();
            tempEntry.path = path;
            tempEntry.md5 = md5;
            tempEntry.sha1 = sha1;
            tempEntry.size = size;
            tempEntry.bytes = bytes;
            entry = tempEntry;

        }

        return entry;
    }
}
