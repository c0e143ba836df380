/*
 * Wraps one signed session in an HTTP client for a cloud-disk API. Each public method builds a
 * path and name/value parameters and sends them through RESTUtility to the session's API or
 * content server. The JSON answer is then turned into entry objects, either by constructors that
 * read a map or by reflection through fill and parse. The shared helpers getMaps, getLong, getBool
 * and getFromMapAsString put up with missing or oddly typed values, while asMap turns any answer
 * that is not an object into a VDiskParseException. Small files go up in one buffered PUT; large
 * ones go through init, one PUT per segment and a merge, with progress kept by a
 * ComplexUploadHandler. Downloads and uploads both move their bytes through the one copy loop.
 */
package com.ixsalix.net;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixsalix.android.ComplexUploadHandler;
import com.ixsalix.cache.IVDiskCache;
import com.ixsalix.cache.VDiskFileCache;
import com.ixsalix.net.exception.VDiskException;
import com.ixsalix.net.exception.VDiskFileNotFoundException;
import com.ixsalix.net.exception.VDiskFileSizeException;
import com.ixsalix.net.exception.VDiskIOException;
import com.ixsalix.net.exception.VDiskLocalStorageFullException;
import com.ixsalix.net.exception.VDiskParseException;
import com.ixsalix.net.exception.VDiskPartialFileException;
import com.ixsalix.net.session.Session;
import com.ixsalix.utils.Digest;
import com.sina.weipan.domain.VersionInfo;

import org.json.simple.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The cloud-disk API of the older version: every call is one HTTP request to the API (or upload)
 * server, signed by the session, whose JSON answer is read into the entry types below.
 */
public class VDiskAPI<S extends Session> {
    /** The largest file putFile sends in one request; larger ones go through putLargeFileRequest. */
    public static final long MAX_UPLOAD_SIZE = 4 * 1024 * 1024;
    /**
     * Used as the segment size when putLargeFileRequest is passed zero or less. segmentMd5s also
     * allocates a byte buffer of the segment size, so each segment is hashed whole in memory.
     */
    public static final int DEFAULT_SEGMENT_SIZE = 4 * 1024 * 1024;
    /** The storage server that takes the segments of a chunked upload. */
    public static final String STORAGE_SERVER = "up.sinastorage.com";

    /**
     * Supplies the access type that root() turns into a path segment, the API and content servers,
     * and the signing of each request; the constructor guarantees it is never null.
     */
    protected final S session;

    public VDiskAPI(S session) {
        // Rejecting null here lets every request method use session without checking it.
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null.");
        }
        this.session = session;
    }

    public S getSession() {
        return session;
    }

    /**
     * The access type's text serves two roles: it is the path segment of root-scoped URLs such as
     * "/metadata/" + root() + path, and it is the "root" parameter of the fileops calls.
     */
    private String root() {
        return session.getAccessType().toString();
    }

    private Object get(String target, String... params) throws VDiskException {
        // params are alternating names and values; the result is the parsed JSON as RESTUtility
        // returns it, which may be a map, a list or another value.
        return RESTUtility.request("GET", session.getAPIServer(), target, params, session, true);
    }

    private Object post(String target, String... params) throws VDiskException {
        return RESTUtility.request("POST", session.getAPIServer(), target, params, session, true);
    }

    private Map<String, Object> getMap(String target, String... params) throws VDiskException {
        // asMap makes a JSON array or scalar answer fail here with VDiskParseException, so callers
        // of getMap and postMap always receive a map.
        return asMap(get(target, params));
    }

    private Map<String, Object> postMap(String target, String... params) throws VDiskException {
        return asMap(post(target, params));
    }

    /** Copies the answer's values into the public fields of the same names. */
    static <T> T fill(T target, Map<String, Object> map) {
        // getFields lists public fields only, including inherited ones, so a subclass of Entry is
        // filled with its parent's fields too; private fields are never set.
        for (Field f : target.getClass().getFields()) {
            Object v = map.get(f.getName());
            // Static fields are skipped so that a key matching a constant never has it written; a
            // missing or null value leaves the field at its default.
            if (v == null || java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                Class<?> t = f.getType();
                if (t == String.class) {
                    // Any JSON value becomes text here, so a number 12 is stored as "12".
                    f.set(target, String.valueOf(v));
                } else if (t == int.class) {
                    // The value is read as a long and then narrowed, so a number outside the int
                    // range wraps; a value that is not numeric becomes 0, because getLong returns
                    // 0 for it.
                    f.setInt(target, (int) getLong(map, f.getName()));
                } else if (t == long.class) {
                    f.setLong(target, getLong(map, f.getName()));
                } else if (t == double.class) {
                    // A value that cannot be parsed throws NumberFormatException, which the catch
                    // below swallows, leaving the field unchanged.
                    f.setDouble(target, Double.parseDouble(String.valueOf(v)));
                } else if (t == boolean.class) {
                    // Handled as getBool does it: for example, {"is_show": 1} sets is_show to true
                    // because the text "1" counts as true.
                    f.setBoolean(target, getBool(map, f.getName()));
                }
            } catch (Exception e) {
                // a value of another shape leaves the field as it was
            }
        }
        // Lists, nested objects and any other field types are not handled above and stay as the
        // constructor left them, so callers fill those by hand, as getSinaNativeAd does with img.
        return target;
    }

    static <T> T parse(Class<T> type, Object json) throws VDiskParseException {
        // The type needs a public no-argument constructor; a type that only has a map constructor,
        // such as WeiBoUserEntry, cannot come through here.
        try {
            // asMap runs after the instance is made, so an answer that is not an object still
            // fails with VDiskParseException.
            return fill(type.newInstance(), asMap(json));
        } catch (InstantiationException e) {
            throw new VDiskParseException(e);
        } catch (IllegalAccessException e) {
            throw new VDiskParseException(e);
        }
    }

    static <T> ArrayList<T> fillList(Class<T> type, Object list) throws VDiskParseException {
        // An answer that is not a list gives an empty result, and items that are not objects are
        // dropped without error, because getMaps filters them out first.
        ArrayList<T> result = new ArrayList<T>();
        for (Map<String, Object> m : getMaps(list)) {
            result.add(parse(type, m));
        }
        return result;
    }

    static List<VDiskEntry> entries(Object list) {
        // Each item keeps its own nested "contents" through the VDiskEntry constructor, so a
        // folder listing inside a list is parsed to any depth.
        List<VDiskEntry> result = new ArrayList<VDiskEntry>();
        for (Map<String, Object> m : getMaps(list)) {
            result.add(new VDiskEntry(m));
        }
        return result;
    }

    static ArrayList<ShareEntry> shares(Object list) {
        ArrayList<ShareEntry> result = new ArrayList<ShareEntry>();
        for (Map<String, Object> m : getMaps(list)) {
            result.add(new ShareEntry(m));
        }
        return result;
    }

    static ArrayList<WeiBoUserEntry> users(Object list) {
        ArrayList<WeiBoUserEntry> result = new ArrayList<WeiBoUserEntry>();
        for (Map<String, Object> m : getMaps(list)) {
            result.add(new WeiBoUserEntry(m));
        }
        return result;
    }

    static ArrayList<FollowingEntry> followings(Object list) {
        ArrayList<FollowingEntry> result = new ArrayList<FollowingEntry>();
        for (Map<String, Object> m : getMaps(list)) {
            // Each item of the answer is the user's own object; their share, if any, is nested
            // under "share_info_new".
            FollowingEntry entry = new FollowingEntry();
            entry.weiboUser = new WeiBoUserEntry(m);
            // The instanceof check leaves shareEntry null when the nested value is missing or is
            // not an object, so callers must check it before use.
            if (m.get("share_info_new") instanceof Map) {
                entry.shareEntry = new ShareEntry(VDiskAPI.<Map<String, Object>>cast(m.get("share_info_new")));
            }
            result.add(entry);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object o) {
        return (T) o;
    }

    static <T> Pager<T> pager(Pager<T> pager, Map<String, Object> map, List<T> data) {
        // Items are appended rather than replaced, so a pager reused for a second page holds the
        // rows of both pages.
        pager.data.addAll(data);
        // "totalnum" wins when the key is present, even if its value is null; with neither key,
        // total is 0.
        pager.total = getLong(map, map.containsKey("totalnum") ? "totalnum" : "total");
        return pager;
    }

    // ---------------------------------------------------------------- files

    /**
     * A file's or folder's entry (with its contents when list is set). With useCache the last
     * listing of the path kept on the device is returned when there is one; a hash equal to the
     * server's gives a VDiskServerException with error 304.
     */
    public VDiskEntry metadata(String path, String hash, boolean list, boolean includeDeleted, boolean useCache,
            Context context) throws VDiskException {
        // Each path gets its own cache file, named by the MD5 of the path, under the app's cache
        // directory; with no context, VDiskFileCache is given a null location.
        IVDiskCache cache = new VDiskFileCache(context == null ? null
                : context.getCacheDir() + "/vdisk_metadata/" + Digest.md5String(path));
        // A cache hit is returned before any request, so hash, list and includeDeleted have no
        // effect on it.
        if (useCache) {
            String json = cache.readCache();
            if (json != null) {
                try {
                    // The cached text is parsed again as JSON, and the same map constructor used
                    // for live answers builds the entry from it.
                    return new VDiskEntry(asMap(new JSONParser().parse(json)));
                } catch (org.json.simple.parser.ParseException e) {
                    // an unreadable cache is fetched again
                }
            }
        }
        Map<String, Object> map = getMap("/metadata/" + root() + path, "list", String.valueOf(list),
                "hash", hash, "include_deleted", String.valueOf(includeDeleted));
        // The answer is written back on every successful fetch, even when useCache is false, so a
        // later cached call sees this listing; a failed request throws first and leaves the old
        // cache in place.
        cache.writeCache(org.json.simple.JSONValue.toJSONString(map));
        return new VDiskEntry(map);
    }

    public VDiskEntry createFolder(String path) throws VDiskException {
        return new VDiskEntry(postMap("/fileops/create_folder", "root", root(), "path", path));
    }

    public VDiskEntry delete(String path) throws VDiskException {
        return new VDiskEntry(postMap("/fileops/delete", "root", root(), "path", path));
    }

    /** Deletes the "|"-separated names in the folder. */
    public List<VDiskEntry> batchDeleteFile(String folder, String names) throws VDiskException {
        // The answer is read as a list of entries; an answer of any other shape gives an empty
        // list, not an error.
        return entries(post("/fileops/batch_delete", "root", root(), "path", folder, "names", names));
    }

    public VDiskEntry move(String fromPath, String toPath) throws VDiskException {
        return new VDiskEntry(postMap("/fileops/move", "root", root(), "from_path", fromPath, "to_path", toPath));
    }

    /** Moves the "|"-separated names from one folder to another. */
    public List<VDiskEntry> batchMoveFile(String names, String fromFolder, String toFolder) throws VDiskException {
        return entries(post("/fileops/batch_move", "root", root(), "names", names, "from_path", fromFolder,
                "to_path", toFolder));
    }

    public VDiskEntry copy(String fromPath, String toPath) throws VDiskException {
        return new VDiskEntry(postMap("/fileops/copy", "root", root(), "from_path", fromPath, "to_path", toPath));
    }

    /** Saves a public share into the user's disk at toPath. */
    public VDiskEntry addFromCopyRef(String copyRef, String toPath) throws VDiskException {
        return new VDiskEntry(postMap("/fileops/copy", "root", root(), "from_copy_ref", copyRef, "to_path", toPath));
    }

    /** Saves several shares of one sharer into the folder toPath. */
    public List<VDiskEntry> addFromCopyRef(List<String> copyRefs, String toPath) throws VDiskException {
        // The shares are saved one request at a time. If one fails, its exception propagates; the
        // shares saved before it stay on the server but are not returned.
        List<VDiskEntry> saved = new ArrayList<VDiskEntry>();
        for (String copyRef : copyRefs) {
            saved.add(addFromCopyRef(copyRef, toPath));
        }
        return saved;
    }

    /** Saves a share by link (copy_ref plus access code) into the user's disk. */
    public VDiskEntry copyDirectShareFileToVDisk(String copyRef, String accessCode, String toPath)
            throws VDiskException {
        return new VDiskEntry(postMap("/fileops/copy", "root", root(), "from_copy_ref", copyRef,
                "access_code", accessCode, "to_path", toPath));
    }

    public List<VDiskEntry> search(String path, String query, int limit, boolean includeDeleted)
            throws VDiskException {
        // The path is appended straight after "/search" with no root segment, unlike metadata and
        // the media calls.
        return entries(get("/search" + path, "query", query, "file_limit", String.valueOf(limit),
                "include_deleted", String.valueOf(includeDeleted)));
    }

    /** A file under the download folder, with its folders made. */
    public File createDownloadDirFile(String path) {
        File file = new File(path);
        // Only the parent folders are made, and the result of mkdirs is not checked; the file
        // itself is not created. A path with no parent makes nothing.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    // ---------------------------------------------------------------- upload

    /** Sends a file of at most MAX_UPLOAD_SIZE bytes in one request. */
    public VDiskEntry putFile(String path, InputStream is, long length, String parentRev, ProgressListener listener,
            boolean overwrite) throws VDiskException {
        // The size is checked before anything is read: for example, a length of 4194305 is
        // rejected here, while 4194304 goes through.
        if (length > MAX_UPLOAD_SIZE) {
            throw new VDiskFileSizeException("file is larger than " + MAX_UPLOAD_SIZE + " bytes: " + length);
        }
        // The whole body is buffered first because its SHA-1 must go into the URL before the PUT
        // is opened. The buffer is sent again below from memory.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // Reading into the buffer reports no progress; the listener only sees the second pass,
            // which sends the bytes. A source shorter than length fails here with
            // VDiskPartialFileException.
            copy(is, bytes, length, null, null);
        } catch (IOException e) {
            throw new VDiskIOException(e);
        }
        String sha1;
        try {
            // The hex SHA-1 of exactly the buffered bytes is sent as the "sha1" parameter,
            // alongside overwrite and parent_rev.
            sha1 = Digest.hex(java.security.MessageDigest.getInstance("SHA-1").digest(bytes.toByteArray()));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new VDiskIOException(e);
        }
        HttpURLConnection conn = RESTUtility.open("PUT", RESTUtility.buildURL(session.getContentServer(), 2,
                "/files_put/" + root() + path, new String[] {"overwrite", String.valueOf(overwrite),
                        "parent_rev", parentRev, "sha1", sha1}, true), session, true);
        // length must equal the buffer size, or copy inside send either stops early or reports a
        // partial file.
        send(conn, new java.io.ByteArrayInputStream(bytes.toByteArray()), length, listener);
        // The answer is read only after send has written the whole body, because parseAsJSON reads
        // the response of the same connection.
        return new VDiskEntry(asMap(RESTUtility.parseAsJSON(conn)));
    }

    /** Streams length bytes into the request; a source that ends early is a partial file. */
    private void send(HttpURLConnection conn, InputStream is, long length, ProgressListener listener)
            throws VDiskException {
        conn.setDoOutput(true);
        // In fixed-length mode HttpURLConnection streams the body without buffering it and
        // announces length as Content-Length, so exactly length bytes must be written before
        // close.
        conn.setFixedLengthStreamingMode(length);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        try {
            OutputStream os = conn.getOutputStream();
            // copy writes exactly length bytes or throws, which keeps the body in step with the
            // declared length.
            copy(is, os, length, listener, null);
            os.close();
        } catch (IOException e) {
            // Both failure paths drop the connection before rethrowing; on success the connection
            // stays open so the caller can read its answer.
            conn.disconnect();
            throw new VDiskIOException(e);
        } catch (VDiskPartialFileException e) {
            conn.disconnect();
            throw e;
        }
    }

    /**
     * Copies length bytes (all when length < 0), telling the listener as it goes. A source that
     * ends before length, or an aborted handler, gives VDiskPartialFileException.
     */
    private static long copy(InputStream is, OutputStream os, long length, ProgressListener listener,
            ComplexUploadHandler handler) throws IOException, VDiskPartialFileException {
        // Progress callers may choose their own read size through bufferSize; without a listener
        // the buffer is 8192 bytes.
        byte[] buf = new byte[listener == null ? 8192 : listener.bufferSize()];
        long done = 0;
        long last = 0;
        // A negative length means read to the end; download passes getContentLength, which is -1
        // when the server sends no length.
        while (length < 0 || done < length) {
            // The abort flag is checked before each read, so a cancelled upload stops after at
            // most one more buffer.
            if (handler != null && handler.isAborted()) {
                throw new VDiskPartialFileException("upload aborted");
            }
            // Each read is capped at what remains, so a stream is never read past length. This
            // matters in putLargeFileRequest, where the stream shares the file position: for
            // example, with an 8192-byte buffer, a length of 10000 and 8192 bytes done, only 1808
            // are asked for.
            int n = is.read(buf, 0, length < 0 ? buf.length : (int) Math.min(buf.length, length - done));
            if (n < 0) {
                if (length < 0) {
                    break;
                }
                throw new VDiskPartialFileException("stream ended after " + done + " of " + length + " bytes");
            }
            os.write(buf, 0, n);
            done += n;
            // Progress is reported at most once per progressInterval milliseconds. last starts at
            // 0, so the first chunk always reports.
            long now = System.currentTimeMillis();
            if (listener != null && now - last >= listener.progressInterval()) {
                listener.onProgress(done, length);
                last = now;
            }
        }
        if (listener != null) {
            // One last report is always made; when the length was unknown, the total given is the
            // bytes actually copied.
            listener.onProgress(done, length < 0 ? done : length);
        }
        return done;
    }

    /**
     * Sends a large file in segments (segmentSize <= 0: DEFAULT_SEGMENT_SIZE): init with the
     * file's SHA1, one PUT per segment, then merge with the segments' MD5s. The handler keeps the
     * upload's state, so a new attempt goes on from the segments the server already has.
     */
    public VDiskEntry putLargeFileRequest(String srcPath, String desPath, long fileSize, int segmentSize,
            boolean overwrite, String parentRev, ComplexUploadHandler handler, boolean isBackup)
            throws VDiskException {
        File file = new File(srcPath);
        // The existence check comes before any status is reported or any request is sent.
        if (!file.exists()) {
            throw new VDiskFileNotFoundException(srcPath);
        }
        if (segmentSize <= 0) {
            segmentSize = DEFAULT_SEGMENT_SIZE;
        }
        // The handler is told each phase in order: LocateHost, CreateFileSHA1, then Initialize and
        // CreateFileMD5s only for a new upload, Uploading before each segment, and Merging.
        handler.startedWithStatus(ComplexUploadHandler.ComplexUploadStatus.ComplexUploadStatusLocateHost);
        String host = session.getContentServer();
        handler.startedWithStatus(ComplexUploadHandler.ComplexUploadStatus.ComplexUploadStatusCreateFileSHA1);
        // The SHA-1 of the whole file is computed on every call, including resumes, so that a file
        // changed since the last attempt is detected.
        String sha1 = Digest.sha1sum(srcPath);
        VDiskUploadFileInfo info = handler.readUploadFileInfo(srcPath, desPath);
        // Saved state is reused only when both its SHA-1 and its size match the file now;
        // otherwise a new upload is started and the old state is replaced.
        if (info == null || !TextUtils.equals(info.sha1, sha1) || info.fileSize != fileSize) {
            handler.startedWithStatus(ComplexUploadHandler.ComplexUploadStatus.ComplexUploadStatusInitialize);
            // This is the number of segments, rounded up: a 10485760-byte file with 4194304-byte
            // segments gives (10485760 + 4194303) / 4194304 = 3. An empty file gives 0, which is
            // raised to 1 for the server.
            long count = (fileSize + segmentSize - 1) / segmentSize;
            Map<String, Object> init = asMap(RESTUtility.request("POST", host, "/multipart/init", new String[] {
                    "root", root(), "path", desPath, "bytes", String.valueOf(fileSize), "sha1", sha1,
                    "part_count", String.valueOf(Math.max(count, 1)), "overwrite", String.valueOf(overwrite)},
                    session, true));
            if (!init.containsKey("upload_id")) {
                // the server has the same content already: the file is made without sending it
                VDiskEntry entry = new VDiskEntry(init);
                handler.finishedWithMetadata(entry);
                return entry;
            }
            info = new VDiskUploadFileInfo();
            // The state's id is the MD5 of the source and destination paths joined together, so
            // one file sent to two places keeps two separate states.
            info.id = Digest.md5String(srcPath + desPath);
            info.srcPath = srcPath;
            info.desPath = desPath;
            info.sha1 = sha1;
            info.fileSize = fileSize;
            info.segmentSize = segmentSize;
            info.uploadId = getFromMapAsString(init, "upload_id");
            info.uploadKey = getFromMapAsString(init, "upload_key");
            // part_sign maps the 1-based segment numbers, as text, to objects holding a "uri".
            // They are stored 0-based in partUris, so partUris.get(i) is segment i + 1. A missing
            // number fails in asMap with VDiskParseException.
            Map<String, Object> signs = asMap(init.get("part_sign"));
            for (long i = 1; i <= Math.max(count, 1); i++) {
                info.partUris.add(getFromMapAsString(asMap(signs.get(String.valueOf(i))), "uri"));
            }
            handler.startedWithStatus(ComplexUploadHandler.ComplexUploadStatus.ComplexUploadStatusCreateFileMD5s);
            // segmentMd5s always returns at least one digest, so its size matches Math.max(count,
            // 1) as long as the file's length equals fileSize.
            info.md5s = segmentMd5s(file, segmentSize);
            // The state is saved before any segment is sent, so an attempt interrupted during the
            // first segment still resumes with the same upload_id.
            handler.updateUploadFileInfo(info);
        }
        // The loop runs over the stored MD5 list, so a resumed upload uses the segment count it
        // was started with.
        int count = info.md5s.size();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            // Starting at point skips the segments the server has already acknowledged; when point
            // equals count, no segment is sent and only the merge runs.
            for (int i = info.point; i < count; i++) {
                if (handler.isAborted()) {
                    throw new VDiskPartialFileException("upload aborted after " + i + " of " + count + " segments");
                }
                handler.startedWithStatus(ComplexUploadHandler.ComplexUploadStatus.ComplexUploadStatusUploading);
                // The cast to long comes before the multiplication to avoid int overflow: at i =
                // 600 with 4194304-byte segments, the offset is 2516582400, which is past
                // Integer.MAX_VALUE.
                final long offset = (long) i * segmentSize;
                // Only the last segment can be shorter: for a 10485760-byte file, segment 2 starts
                // at 8388608 and is 2097152 bytes long.
                long length = Math.min(segmentSize, fileSize - offset);
                // The FileInputStream below wraps the same file descriptor, so it reads from the
                // position set by this seek.
                raf.seek(offset);
                // Each segment goes to the storage server at the URI the init answer gave for it,
                // rather than to the session's content server.
                HttpURLConnection conn = RESTUtility.open("PUT", RESTUtility.serverUrl(STORAGE_SERVER)
                        + info.partUris.get(i), session, false);
                final ComplexUploadHandler h = handler;
                final long total = fileSize;
                try {
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(length);
                    OutputStream os = conn.getOutputStream();
                    // The progress wrapper turns positions within the segment into positions
                    // within the whole file: 1048576 bytes into segment 1 of 4194304-byte segments
                    // is reported as 5242880 of fileSize. The handler is also passed, so copy can
                    // abort mid-segment.
                    copy(new java.io.FileInputStream(raf.getFD()), os, length, new ProgressListener() {
                        @Override
                        public void onProgress(long bytes, long all) {
                            h.onProgress(offset + bytes, total);
                        }

                        @Override
                        public long progressInterval() {
                            return h.progressInterval();
                        }
                    }, handler);
                    os.close();
                    // A failed status throws before point moves on, so that segment is sent again
                    // on the next attempt.
                    RESTUtility.checkStatus(conn);
                } finally {
                    conn.disconnect();
                }
                // Progress is saved after each acknowledged segment, which is what lets a later
                // attempt resume there.
                info.point = i + 1;
                handler.updateUploadFileInfo(info);
            }
        } catch (IOException e) {
            throw new VDiskIOException(e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        }
        handler.startedWithStatus(ComplexUploadHandler.ComplexUploadStatus.ComplexUploadStatusMerging);
        // The MD5s are joined with commas in segment order, so the server can check each stored
        // segment against its digest.
        Map<String, Object> map = asMap(RESTUtility.request("POST", host, "/multipart/complete", new String[] {
                "upload_id", info.uploadId, "upload_key", info.uploadKey, "md5_list", TextUtils.join(",", info.md5s)},
                session, true));
        VDiskEntry entry = new VDiskEntry(map);
        // The saved state is deleted only after the merge succeeds. If the merge fails, the state
        // stays with point equal to count, and the next attempt goes straight to merging.
        handler.deleteUploadFileInfo(info);
        handler.finishedWithMetadata(entry);
        return entry;
    }

    private static ArrayList<String> segmentMd5s(File file, int segmentSize) throws VDiskException {
        ArrayList<String> md5s = new ArrayList<String>();
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // The buffer holds one whole segment, so memory use grows with segmentSize.
            byte[] buf = new byte[segmentSize];
            // The length is taken once, when hashing starts; a file that shrinks afterwards ends
            // up at the partial-file exception below.
            long left = file.length();
            do {
                int len = (int) Math.min(segmentSize, left);
                int read = 0;
                // A single read may return fewer bytes than asked for, so this loop keeps reading
                // until the segment is full.
                while (read < len) {
                    int n = is.read(buf, read, len - read);
                    if (n < 0) {
                        throw new VDiskPartialFileException("file shrank while read");
                    }
                    read += n;
                }
                java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
                md.update(buf, 0, len);
                md5s.add(Digest.hex(md.digest()));
                left -= len;
            } while (left > 0);
            return md5s;
        } catch (IOException e) {
            throw new VDiskIOException(e);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new VDiskIOException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // ---------------------------------------------------------------- download

    /**
     * Writes the body of a GET to os; a body shorter than its Content-Length is a partial file.
     * The downloads below take the caller's record of the transfer (its DownloadEntry) beside the
     * stream; only the stream is written.
     */
    private void download(String url, OutputStream os, ProgressListener listener, boolean auth)
            throws VDiskException {
        HttpURLConnection conn = RESTUtility.open("GET", url, session, auth);
        try {
            // The status is checked before the body is read, so an error answer is never written
            // into the caller's stream.
            RESTUtility.checkStatus(conn);
            // A body shorter than a known Content-Length fails as a partial file; with no length
            // given (-1), the body is read until it ends.
            copy(conn.getInputStream(), os, conn.getContentLength(), listener, null);
            // The stream is flushed but not closed, because the caller owns it.
            os.flush();
        } catch (IOException e) {
            // An IOException whose message carries the errno name ENOSPC becomes
            // VDiskLocalStorageFullException, so a full device can be told apart from a network
            // failure.
            if (e.getMessage() != null && e.getMessage().contains("ENOSPC")) {
                throw new VDiskLocalStorageFullException(e);
            }
            throw new VDiskIOException(e);
        } finally {
            conn.disconnect();
        }
    }

    public void getThumbnail(String path, OutputStream os, ThumbSize size, ProgressListener listener,
            Object downloadEntry) throws VDiskException {
        // The size is sent as the enum's API text, for example "640x480"; the answer body is the
        // image, streamed into os.
        download(RESTUtility.buildURL(session.getAPIServer(), 2, "/thumbnails/" + root() + path,
                new String[] {"size", size.toAPISize()}, true), os, listener, true);
    }

    /** The address of the thumbnail (the server's redirect), without fetching it. */
    public VDiskFileInfo getThumbnailInfo(String path, ThumbSize size) throws VDiskException {
        HttpURLConnection conn = RESTUtility.open("GET", RESTUtility.buildURL(session.getAPIServer(), 2,
                "/thumbnails/" + root() + path, new String[] {"size", size.toAPISize()}, true), session, true);
        // Redirects are turned off so that the Location header can be read instead of the image
        // being fetched.
        conn.setInstanceFollowRedirects(false);
        try {
            // For a 3xx answer such as 302, the Location header is the thumbnail's address; any
            // other status goes through checkStatus first, so an error still throws.
            if (conn.getResponseCode() / 100 != 3) {
                RESTUtility.checkStatus(conn);
                // served in place: the thumbnail's address is the request's
                return new VDiskFileInfo(conn.getURL().toString());
            }
            return new VDiskFileInfo(conn.getHeaderField("Location"));
        } catch (IOException e) {
            throw new VDiskIOException(e);
        } finally {
            conn.disconnect();
        }
    }

    public void getShareThumbnail(String url, OutputStream os, ProgressListener listener, Object downloadEntry)
            throws VDiskException {
        // The URL is fetched exactly as given; the false auth flag differs from the API downloads
        // above, which pass true.
        download(url, os, listener, false);
    }

    public void getShareFriendThumbnail(String fromCopyRef, String path, OutputStream os, ThumbSize size,
            ProgressListener listener, Object downloadEntry) throws VDiskException {
        download(RESTUtility.buildURL(session.getAPIServer(), 2, "/sharefriend/thumbnail", new String[] {
                "from_copy_ref", fromCopyRef, "path", path, "size", size.toAPISize()}, false), os, listener, true);
    }

    /** The download address of a file. */
    public VDiskFileInfo getFileLink(String path, String rev) throws VDiskException {
        // The answer's "url" becomes the download address; it is null when the key is missing.
        return new VDiskFileInfo(getFromMapAsString(getMap("/media/" + root() + path, "rev", rev), "url"));
    }

    public VDiskLink media(String path, boolean secure, String needExt) throws VDiskException {
        // fill copies url, audio_mp3_url and video_mp4_url from the answer's keys of the same
        // names.
        return parse(VDiskLink.class, get("/media/" + root() + path, "need_ext", needExt));
    }

    public ResponseHeaderAndBody getReadPage(String copyRef, int page, int pageSize, boolean withCss,
            boolean autofit, boolean needHeader, boolean plain, boolean useSina) throws VDiskException {
        HttpURLConnection conn = RESTUtility.open("GET", RESTUtility.buildURL(session.getAPIServer(), 2,
                "/read/page", new String[] {"copy_ref", copyRef, "page", String.valueOf(page), "page_size",
                        String.valueOf(pageSize), "css", String.valueOf(withCss), "autofit", String.valueOf(autofit),
                        "need_header", String.valueOf(needHeader), "plain", String.valueOf(plain)}, false),
                session, false);
        // The connection is not disconnected here, because its body stream is handed to
        // ResponseHeaderAndBody; the caller reads it through parseResponse and closes it.
        try {
            RESTUtility.checkStatus(conn);
            return new ResponseHeaderAndBody(conn.getInputStream());
        } catch (IOException e) {
            throw new VDiskIOException(e);
        }
    }

    public VDiskEntry getArchiveInfo(String url, String path) throws VDiskException {
        HttpURLConnection conn = RESTUtility.open("GET", url + (url.contains("?") ? "&" : "?")
                + RESTUtility.urlencode(new String[] {"path", path}), session, false);
        return new VDiskEntry(asMap(RESTUtility.parseAsJSON(conn)));
    }

    // ---------------------------------------------------------------- contacts

    public void putContactFile(FileInputStream is, long length, long localNum, ProgressListener listener)
            throws VDiskException {
        // localNum is sent as ext_info, which VDiskEntry.extInfo reads back on the backups that
        // getContactRevisions lists.
        HttpURLConnection conn = RESTUtility.open("POST", RESTUtility.buildURL(session.getAPIServer(), 2,
                "/contacts/upload", new String[] {"ext_info", String.valueOf(localNum), "overwrite", "true"}, false),
                session, true);
        send(conn, is, length, listener);
        // The answer is parsed only so that an error status or a bad answer throws; the parsed
        // value is discarded.
        RESTUtility.parseAsJSON(conn);
    }

    public void getContact(OutputStream os, File file, ProgressListener listener, Object downloadEntry)
            throws VDiskException {
        download(RESTUtility.buildURL(session.getAPIServer(), 2, "/contacts/download", null, false), os, listener,
                true);
    }

    public List<VDiskEntry> getContactRevisions() throws VDiskException {
        return entries(get("/contacts/versions"));
    }

    // ---------------------------------------------------------------- shares and links

    /** Shares the file publicly (cancel: stops sharing) and returns its link. */
    public String share(String path, boolean cancel) throws VDiskException {
        // The "public" parameter is the negation of cancel, so share(path, true) sends
        // public=false.
        return getFromMapAsString(postMap("/shares/public/" + root() + path, "public", String.valueOf(!cancel)),
                "url");
    }

    public String share(String path) throws VDiskException {
        return share(path, false);
    }

    /** A private link with an access code. */
    public LinkEntry shareLink(String path) throws VDiskException {
        Map<String, Object> map = postMap("/shares/private", "root", root(), "path", path);
        LinkEntry link = parse(LinkEntry.class, map);
        // The JSON key "access_code" has no field of the same name in LinkEntry, so it is copied
        // into password by hand after fill.
        link.password = getFromMapAsString(map, "access_code");
        return link;
    }

    public Object linkCommonDelete(String copyRef) throws VDiskException {
        return post("/linkcommon/delete", "copy_ref", copyRef);
    }

    public ShareEntry getShare(String copyRef) throws VDiskException {
        // The copy_ref is sent under the parameter name "link".
        return new ShareEntry(getMap("/share/info", "link", copyRef));
    }

    public ShareEntry getPrivateShareFileLink(String copyRef, String accessCode) throws VDiskException {
        return new ShareEntry(getMap("/share/info", "link", copyRef, "access_code", accessCode));
    }

    public VDiskLink getLinkByCopyRef(String copyRef, String needExt) throws VDiskException {
        return parse(VDiskLink.class, get("/share/media", "copy_ref", copyRef, "need_ext", needExt));
    }

    public VDiskLink getLinkByCopyRef(String copyRef, String accessCode, String needExt) throws VDiskException {
        return parse(VDiskLink.class, get("/share/media", "copy_ref", copyRef, "access_code", accessCode, "need_ext", needExt));
    }

    public String shortenUrl(String url) throws VDiskException {
        return getFromMapAsString(getMap("/short_url/shorten", "url_long", url), "url_short");
    }

    public List<ShareEntry> getShareList(String categoryId, int page, int pageSize, int table) throws VDiskException {
        // The shares are read from the answer's "data" list; an answer without "data" gives an
        // empty list.
        return shares(getMap("/share/list", "category_id", categoryId, "page", String.valueOf(page), "page_size",
                String.valueOf(pageSize), "table", String.valueOf(table)).get("data"));
    }

    public ArrayList<ShareCategory> getShareCategories(String pid) throws VDiskException {
        // The answer itself must be a list of category objects; each is filled by field name.
        return fillList(ShareCategory.class, get("/share/category", "pid", pid));
    }

    public List<ShareEntry> searchShareFile(String query, String type, String sortOrder, String sinaUid, int page,
            int pageSize) throws VDiskException {
        // Unlike getShareList, the answer itself is read as the list, so an object answer yields
        // an empty list.
        return shares(get("/share/search", "query", query, "type", type, "sort_order", sortOrder, "sina_uid", sinaUid,
                "page", String.valueOf(page), "page_size", String.valueOf(pageSize)));
    }

    public List<ShareEntry> recommendForFile(String copyRef, int limit) throws VDiskException {
        return shares(getMap("/share/recommend", "copy_ref", copyRef, "limit", String.valueOf(limit)).get("data"));
    }

    public List<ShareEntry> recommendForUser(int limit) throws VDiskException {
        return shares(getMap("/share/recommend", "limit", String.valueOf(limit)).get("data"));
    }

    public Pager<ShareEntry> sharePublicListItems(int page, int pageSize, String sinaUid, String fileType,
            String sortBy) throws VDiskException {
        Map<String, Object> map = getMap("/share/user_list", "page", String.valueOf(page), "page_size",
                String.valueOf(pageSize), "sina_uid", sinaUid, "file_type", fileType, "sort_by", sortBy);
        // The same answer map gives both the rows (its "data") and the total.
        return pager(new Pager<ShareEntry>(), map, shares(map.get("data")));
    }

    public Pager<ShareEntry> SharePublicList4User(int page, int pageSize, String sinaUid) throws VDiskException {
        // Passing null for file type and sort order leaves those choices to whatever RESTUtility
        // and the server do with absent values.
        return sharePublicListItems(page, pageSize, sinaUid, null, null);
    }

    /** All files under a folder (for downloading a folder), with the total. */
    public Pager<PackagePathEntry> packageListForPath(String path) throws VDiskException {
        Map<String, Object> map = getMap("/package/list/" + root() + path);
        // The rows are filled by reflection into PackagePathEntry, whose field names match the
        // answer's keys.
        return pager(new Pager<PackagePathEntry>(), map, fillList(PackagePathEntry.class, map.get("data")));
    }

    // ---------------------------------------------------------------- sharing with friends

    public ShareFriendEntry shareFriendNew(String path, String sinaUids) throws VDiskException {
        return parse(ShareFriendEntry.class, post("/sharefriend/new", "root", root(), "path", path, "sina_uids",
                sinaUids));
    }

    public ShareFriendFileEntry shareFriendGet(String fromCopyRef, String path) throws VDiskException {
        return new ShareFriendFileEntry(getMap("/sharefriend/get", "from_copy_ref", fromCopyRef, "path", path));
    }

    public VDiskLink shareFriendGetLink(String fromCopyRef, String path) throws VDiskException {
        return parse(VDiskLink.class, get("/sharefriend/media", "from_copy_ref", fromCopyRef, "path", path));
    }

    public VDiskEntry shareFriendCopy(String fromCopyRef, String toPath, String path) throws VDiskException {
        return new VDiskEntry(postMap("/sharefriend/copy", "root", root(), "from_copy_ref", fromCopyRef, "to_path",
                toPath, "path", path));
    }

    public DeleteFriendShareEntry shareFriendDeleteItem(String copyRef) throws VDiskException {
        return parse(DeleteFriendShareEntry.class, post("/sharefriend/delete", "copy_ref", copyRef));
    }

    public Object shareFriendDeleteSender(String sinaUids) throws VDiskException {
        return post("/sharefriend/delete_sender", "sina_uids", sinaUids);
    }

    public Object shareFriendSaveReceiver(String copyRef, String sinaUids) throws VDiskException {
        return post("/sharefriend/save_receiver", "copy_ref", copyRef, "sina_uids", sinaUids);
    }

    public ArrayList<WeiBoUserEntry> shareFriendListReceiver(String copyRef) throws VDiskException {
        return users(get("/sharefriend/list_receiver", "copy_ref", copyRef));
    }

    private Pager<ShareFriendFileEntry> friendFiles(Map<String, Object> map) {
        List<ShareFriendFileEntry> files = new ArrayList<ShareFriendFileEntry>();
        // The sender of each item is nested under "sender"; weiboUserEntry stays null when that
        // value is not an object.
        for (Map<String, Object> m : getMaps(map.get("data"))) {
            ShareFriendFileEntry entry = new ShareFriendFileEntry(m);
            if (m.get("sender") instanceof Map) {
                entry.weiboUserEntry = new WeiBoUserEntry(VDiskAPI.<Map<String, Object>>cast(m.get("sender")));
            }
            files.add(entry);
        }
        return pager(new Pager<ShareFriendFileEntry>(), map, files);
    }

    public Pager<ShareFriendFileEntry> shareFriendListItems(int page, int pageSize, boolean read, boolean needTotal)
            throws VDiskException {
        return friendFiles(getMap("/sharefriend/list_items", "page", String.valueOf(page), "page_size",
                String.valueOf(pageSize), "read", String.valueOf(read), "need_total", String.valueOf(needTotal)));
    }

    public Pager<ShareFriendFileEntry> shareFriendListForSender(String sinaUid, int page, int pageSize, boolean read,
            boolean needTotal) throws VDiskException {
        // This call hits the same endpoint as shareFriendListItems, only adding sina_uid to narrow
        // the list to one sender.
        return friendFiles(getMap("/sharefriend/list_items", "sina_uid", sinaUid, "page", String.valueOf(page),
                "page_size", String.valueOf(pageSize), "read", String.valueOf(read), "need_total",
                String.valueOf(needTotal)));
    }

    public ShareFriend<ShareFriendFriendEntry> shareFriendListSender(int page, int pageSize, boolean read,
            boolean needTotal) throws VDiskException {
        Map<String, Object> map = getMap("/sharefriend/list_sender", "page", String.valueOf(page), "page_size",
                String.valueOf(pageSize), "read", String.valueOf(read), "need_total", String.valueOf(needTotal));
        List<ShareFriendFriendEntry> senders = new ArrayList<ShareFriendFriendEntry>();
        for (Map<String, Object> m : getMaps(map.get("data"))) {
            senders.add(new ShareFriendFriendEntry(m));
        }
        ShareFriend<ShareFriendFriendEntry> result = new ShareFriend<ShareFriendFriendEntry>();
        // ShareFriend extends Pager, so pager fills its rows and total in place; unreaded is then
        // read as text from the top level of the answer.
        pager(result, map, senders);
        result.unreaded = getFromMapAsString(map, "unreaded");
        return result;
    }

    // ---------------------------------------------------------------- following and Weibo

    public ArrayList<FollowingEntry> getFollowings() throws VDiskException {
        return followings(get("/share/subscriptions"));
    }

    public ArrayList<FollowingEntry> getSharerFriends(int page, int pageSize) throws VDiskException {
        return followings(get("/follow/sharer_friends", "page", String.valueOf(page), "page_size",
                String.valueOf(pageSize)));
    }

    public ArrayList<FollowingEntry> getSharerRanking(int page, int pageSize) throws VDiskException {
        return followings(get("/follow/sharer_ranking", "page", String.valueOf(page), "page_size",
                String.valueOf(pageSize)));
    }

    public ArrayList<FollowingEntry> getWeiboUsers(String nickName, String sort, int page, int pageSize)
            throws VDiskException {
        return followings(get("/follow/search", "q", nickName, "sort", sort, "page", String.valueOf(page),
                "page_size", String.valueOf(pageSize)));
    }

    public FollowingStateEntry followNew(String sinaUids) throws VDiskException {
        return follow("new", sinaUids);
    }

    public FollowingStateEntry followDelete(String sinaUids) throws VDiskException {
        return follow("delete", sinaUids);
    }

    /** Follows or unfollows each of the ","-separated users. */
    private FollowingStateEntry follow(String method, String sinaUids) throws VDiskException {
        // One POST is made per user: "1,2" sends two. A failure throws and stops the loop, so
        // later users are not sent; an empty string still sends one request with an empty
        // sina_uid.
        for (String uid : sinaUids.split(",")) {
            post("/share/follow", "method", method, "sina_uid", uid);
        }
        FollowingStateEntry state = new FollowingStateEntry();
        // success is only reached after every request returned, so a returned state is always
        // true.
        state.success = true;
        return state;
    }

    public void friendshipCreate() throws VDiskException {
        post("/weibo/friendship");
    }

    public WeiBoUserEntry getWeiBoUsersShow(String sinaUid) throws VDiskException {
        return new WeiBoUserEntry(getMap("/weibo/users_show", "uid", sinaUid));
    }

    public Pager<WeiBoUserEntry> getWeiboFansList(int count, int index) throws VDiskException {
        Map<String, Object> map = getMap("/weibo/friends", "count", String.valueOf(count), "cursor",
                String.valueOf(index));
        return pager(new Pager<WeiBoUserEntry>(), map, users(map.get("data")));
    }

    public ArrayList<WeiBoUserEntry> searchWeiBoFans(String q, String count) throws VDiskException {
        return users(get("/weibo/search_friends", "q", q, "count", count));
    }

    public void sendWeiBoDirectMessage(String uid, String text, String action) throws VDiskException {
        post("/weibo/direct_message", "uid", uid, "text", text, "action", action);
    }

    public void sendWeiBoStatusUpdate(String status) throws VDiskException {
        post("/weibo/status_update", "status", status);
    }

    // ---------------------------------------------------------------- account, sign-in, tasks

    public Account accountInfo() throws VDiskException {
        Map<String, Object> map = getMap("/account/info");
        // parse fills uid, sina_uid and member_status from the top level; quota and consumed come
        // from the nested "quota_info" object instead. If that object is missing, asMap throws
        // VDiskParseException.
        Account account = parse(Account.class, map);
        Map<String, Object> quota = asMap(map.get("quota_info"));
        // The numbers are read as longs and widened into the double fields, so a fractional value
        // loses its fraction.
        account.quota = getLong(quota, "quota");
        account.consumed = getLong(quota, "consumed");
        return account;
    }

    /** The daily sign-in; its reward is space (MB) and stars. */
    public SignInEntry checkIn() throws VDiskException {
        Map<String, Object> map = postMap("/weibo/checkin");
        SignInEntry entry = new SignInEntry();
        entry.errCode = (int) getLong(map, "errcode");
        // data must be a two-item list of [space, star]; any other shape leaves both at 0, and an
        // item that is not numeric throws NumberFormatException.
        if (map.get("data") instanceof List && ((List<?>) map.get("data")).size() == 2) {
            entry.space = Integer.parseInt(String.valueOf(((List<?>) map.get("data")).get(0)));
            entry.star = Integer.parseInt(String.valueOf(((List<?>) map.get("data")).get(1)));
        }
        return entry;
    }

    /** Posts the sign-in to Weibo, which earns data more MB. */
    public SignInEntry checkInSendWeiBo(String msg) throws VDiskException {
        Map<String, Object> map = postMap("/weibo/checkin_post", "msg", msg);
        // A second request fetches today's sign-in to fill space and star; when it returns
        // Boolean.FALSE, a new entry with zeros is used instead.
        Object info = signInInfo();
        SignInEntry entry = info instanceof SignInEntry ? (SignInEntry) info : new SignInEntry();
        entry.errCode = (int) getLong(map, "errcode");
        // data here is the post's reward, taken from the checkin_post answer, and replaces the
        // sent_weibo_size value that signInInfo stored.
        entry.data = (int) getLong(map, "data");
        return entry;
    }

    /** Today's sign-in, or Boolean false when the user hasn't signed in today. */
    public Object signInInfo() throws VDiskException {
        Map<String, Object> map = getMap("/weibo/checkin");
        SignInEntry entry = new SignInEntry();
        // Only an object under "data" counts as a sign-in; a list, null or any other value means
        // none today.
        if (map.get("data") instanceof Map) {
            Map<String, Object> data = asMap(map.get("data"));
            entry.space = (int) getLong(data, "size");
            entry.star = (int) getLong(data, "star");
            entry.data = (int) getLong(data, "sent_weibo_size");
        } else {
            return Boolean.FALSE;
        }
        return entry;
    }

    /** Grants the space of a task (such as "auto_backup") and returns it. */
    public long addSpace(String type) throws VDiskException {
        // The "space" value granted comes back as a long; a missing or non-numeric value gives 0.
        return getLong(postMap("/account/add_space", "type", type), "space");
    }

    public Ad taskIAd() throws VDiskException {
        return parse(Ad.class, get("/task/info"));
    }

    public TaskShareInfoEntry getTaskShareInfo() throws VDiskException {
        return parse(TaskShareInfoEntry.class, get("/task/share_info"));
    }

    public VersionInfo getLatestVdiskVersionInfo(int type) throws VDiskException {
        // The parameters are sent with the last flag false, unlike the get and post helpers, which
        // pass true.
        return VersionInfo.create(asMap(RESTUtility.request("GET", session.getAPIServer(), "/version/android",
                new String[] {"type", String.valueOf(type)}, session, false)));
    }

    public StatisticsEntry sendStatisticsData(Context context, String versionName, String deviceId)
            throws VDiskException {
        post("/statistics/install", "version", versionName, "device_id", deviceId);
        // The returned entry carries only the version name given; nothing is read from the answer.
        StatisticsEntry entry = new StatisticsEntry();
        entry.mVersionName = versionName;
        return entry;
    }

    public Pager<AppEntry> recommendApp(int page, int pageSize) throws VDiskException {
        Map<String, Object> map = getMap("/app/recommend", "page", String.valueOf(page), "page_size",
                String.valueOf(pageSize));
        return pager(new Pager<AppEntry>(), map, fillList(AppEntry.class, map.get("data")));
    }

    public ArrayList<RecommonedReaderAppEntry> getRecommonedReaderAppData(String type) throws VDiskException {
        return fillList(RecommonedReaderAppEntry.class, get("/app/reader", "type", type));
    }

    // ---------------------------------------------------------------- ads and payment

    public AdShowInfoEntry getAdInfo(String advertId) throws VDiskException {
        return parse(AdShowInfoEntry.class, get("/ad/show", "advert_id", advertId));
    }

    public AdShowInfoEntry getIsShowAd(String advertId) throws VDiskException {
        return getAdInfo(advertId);
    }

    public ArrayList<SinaNativeAdEntry> getSinaNativeAd(String[] adIds) throws VDiskException {
        ArrayList<SinaNativeAdEntry> ads = new ArrayList<SinaNativeAdEntry>();
        // The ad ids are joined with commas into "pdps", and the answer itself is read as the list
        // of ads.
        for (Map<String, Object> m : getMaps(get("/ad/native", "pdps", TextUtils.join(",", adIds)))) {
            SinaNativeAdEntry ad = fill(new SinaNativeAdEntry(), m);
            // fill does not handle the nested Img type, so the answer's "img" text is put into
            // img.u here; SinaNativeAdEntry creates img eagerly so this cannot hit a null.
            ad.img.u = getFromMapAsString(m, "img");
            ads.add(ad);
        }
        return ads;
    }

    public SinaNativeAdConfigEntry getSinaNativeAdConfig() throws VDiskException {
        Map<String, Object> map = getMap("/ad/native_config");
        SinaNativeAdConfigEntry config = new SinaNativeAdConfigEntry();
        // Each key must hold an object, or configItem fails in asMap with VDiskParseException.
        config.share_list = configItem(map.get("share_list"));
        config.share_search = configItem(map.get("share_search"));
        return config;
    }

    private static SinaNativeAdConfigEntry.EntryItem configItem(Object json) throws VDiskParseException {
        SinaNativeAdConfigEntry.EntryItem item = parse(SinaNativeAdConfigEntry.EntryItem.class, json);
        // fill does not set list fields, so the "content" list is parsed separately into
        // ContentItem rows and replaces the default empty list.
        item.content = fillList(SinaNativeAdConfigEntry.ContentItem.class, asMap(json).get("content"));
        return item;
    }

    public WepayOrderInfoEntry getWepayOrderInfo(String productType, String productSubType) throws VDiskException {
        // The order fields sit under the answer's "order_info" object rather than at the top
        // level.
        Map<String, Object> map = asMap(postMap("/pay/wxpay", "type", productType, "sub_type", productSubType)
                .get("order_info"));
        WepayOrderInfoEntry entry = fill(new WepayOrderInfoEntry(), map);
        // package is a Java keyword and cannot be a field name, so the "package" value is copied
        // into packageValue by hand.
        entry.packageValue = getFromMapAsString(map, "package");
        return entry;
    }

    public Object getAlipayOrderInfo(String productType, String productSubType) throws VDiskException {
        // The order info is returned as the text of the "order_info" value, or null when that key
        // is missing.
        return getFromMapAsString(postMap("/pay/alipay", "type", productType, "sub_type", productSubType),
                "order_info");
    }

    // ---------------------------------------------------------------- entry types

    public static String getFromMapAsString(Map<String, Object> map, String key) {
        // A null map or a missing key gives null, and any other value becomes text, so 12 becomes
        // "12".
        Object v = map == null ? null : map.get(key);
        return v == null ? null : String.valueOf(v);
    }

    static long getLong(Map<String, Object> map, String key) {
        Object v = map == null ? null : map.get(key);
        // Numbers are truncated, so 3.7 gives 3; text is parsed as a long, and text such as "3.5"
        // or "abc" gives 0, as does a missing value.
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return v == null ? 0 : Long.parseLong(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean getBool(Map<String, Object> map, String key) {
        Object v = map == null ? null : map.get(key);
        // Apart from a real Boolean, only the texts "true" and "1" count as true, so a number 1 is
        // true while "yes", 0 and null are false.
        return v instanceof Boolean ? (Boolean) v : "true".equals(String.valueOf(v)) || "1".equals(String.valueOf(v));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> getMaps(Object list) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        // Anything that is not a list gives an empty result rather than an error, and items that
        // are not objects are skipped.
        if (list instanceof List) {
            for (Object o : (List<Object>) list) {
                if (o instanceof Map) {
                    result.add((Map<String, Object>) o);
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) throws VDiskParseException {
        // null fails too; the message includes the value that was received.
        if (!(o instanceof Map)) {
            throw new VDiskParseException("expected a JSON object: " + o);
        }
        return (Map<String, Object>) o;
    }

    /** What files of all kinds share: path, size, hashes and the preview links. */
    public static class Entry implements Serializable {
        public String path;
        public boolean isDir;
        public long bytes;
        public String size;
        public String md5;
        public String sha1;
        public String thumbnail;
        public String read_thumbnail;
        public String video_thumbnail;
        public String read_url;
        public String archive_url;
        public String audio_mp3_url;
        public String video_mp4_url;

        public Entry() {
        }

        /**
         * Missing keys leave the text fields null, bytes at 0 and isDir false.
         */
        public Entry(Map<String, Object> map) {
            path = getFromMapAsString(map, "path");
            isDir = getBool(map, "is_dir");
            bytes = getLong(map, "bytes");
            size = getFromMapAsString(map, "size");
            md5 = getFromMapAsString(map, "md5");
            sha1 = getFromMapAsString(map, "sha1");
            thumbnail = getFromMapAsString(map, "thumbnail");
            read_thumbnail = getFromMapAsString(map, "read_thumbnail");
            video_thumbnail = getFromMapAsString(map, "video_thumbnail");
            read_url = getFromMapAsString(map, "read_url");
            archive_url = getFromMapAsString(map, "archive_url");
            audio_mp3_url = getFromMapAsString(map, "audio_mp3_url");
            video_mp4_url = getFromMapAsString(map, "video_mp4_url");
        }

        public String getFileName() {
            if (path == null) {
                return null;
            }
            // This returns the text after the last "/": "/a/b.txt" gives "b.txt", "/" gives "",
            // and a path with no slash is returned whole.
            return path.substring(path.lastIndexOf('/') + 1);
        }

        public boolean existsThumbnail() {
            return !TextUtils.isEmpty(thumbnail);
        }

        public boolean existsReadThumbnail() {
            return !TextUtils.isEmpty(read_thumbnail);
        }

        public boolean existsVideoThumbnail() {
            return !TextUtils.isEmpty(video_thumbnail);
        }

        public boolean existsReadURL() {
            return !TextUtils.isEmpty(read_url);
        }

        public boolean existsArchiveURL() {
            return !TextUtils.isEmpty(archive_url);
        }

        public boolean existsAudioMp3URL() {
            return !TextUtils.isEmpty(audio_mp3_url);
        }

        public boolean existsVideoMp4URL() {
            return !TextUtils.isEmpty(video_mp4_url);
        }

        public boolean existsPreviewURL() {
            // True when any one of the four preview links is non-empty.
            return existsReadURL() || existsAudioMp3URL() || existsVideoMp4URL() || existsArchiveURL();
        }
    }

    /** A file or folder of the user's disk; a listed folder carries its contents. */
    /** Also handed on in intents as a Parcelable (it parcels as its serialized form). */
    public static class VDiskEntry extends Entry implements Parcelable {
        public static final Parcelable.Creator<VDiskEntry> CREATOR = new Parcelable.Creator<VDiskEntry>() {
            public VDiskEntry createFromParcel(Parcel in) {
                // The entry is written and read as one Serializable, so every field, nested
                // contents included, must be serializable.
                return (VDiskEntry) in.readSerializable();
            }

            public VDiskEntry[] newArray(int size) {
                return new VDiskEntry[size];
            }
        };

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(this);
        }

        public String hash;
        public String modified;
        public long modifyTime;
        public boolean thumbExists;
        public String share_status;
        public String share_copy_ref;
        public String sharefriend;
        public String linkcommon;
        /** What was kept with a contacts backup (its number of contacts). */
        public String extInfo;
        /**
         * This stays null unless the answer had a "contents" list, which tells an unlisted entry
         * apart from a listed empty folder, whose list is empty.
         */
        public List<VDiskEntry> contents;

        public VDiskEntry() {
        }

        public VDiskEntry(Map<String, Object> map) {
            super(map);
            hash = getFromMapAsString(map, "hash");
            modified = getFromMapAsString(map, "modified");
            // A modified date that is missing, or that parseDate cannot read, leaves modifyTime at
            // 0.
            Date date = modified == null ? null : RESTUtility.parseDate(modified);
            modifyTime = date == null ? 0 : date.getTime();
            thumbExists = getBool(map, "thumb_exists");
            share_status = getFromMapAsString(map, "share_status");
            share_copy_ref = getFromMapAsString(map, "share_copy_ref");
            sharefriend = getFromMapAsString(map, "sharefriend");
            linkcommon = getFromMapAsString(map, "linkcommon");
            extInfo = getFromMapAsString(map, "ext_info");
            if (map.get("contents") instanceof List) {
                contents = new ArrayList<VDiskEntry>();
                for (Map<String, Object> m : getMaps(map.get("contents"))) {
                    contents.add(new VDiskEntry(m));
                }
            }
        }

        public String fileName() {
            return getFileName();
        }

        public String parentPath() {
            // null and "/" give "", "/a" gives "/" because the slash is at index 0, "/a/b" gives
            // "/a", and a path with no slash (index -1) also gives "/".
            if (path == null || path.equals("/")) {
                return "";
            }
            int i = path.lastIndexOf('/');
            return i <= 0 ? "/" : path.substring(0, i);
        }

        /** One row of a list: same name and kind, so a moved or re-uploaded entry matches its old row. */
        public boolean equals(VDiskEntry other) {
            // This is an overload, not an override of Object.equals, so it runs only where the
            // argument's static type is VDiskEntry; List.contains and hash collections still use
            // Object.equals.
            return other != null && TextUtils.equals(fileName(), other.fileName()) && isDir == other.isDir;
        }
    }

    /** A public share (a file or folder someone shared by copy_ref). */
    public static class ShareEntry extends Entry {
        public String name;
        public String copy_ref;
        public String url;
        public String link;
        public String sina_uid;
        public Date date;
        public String share_time;
        public String count_download;
        public long count_copy;
        public boolean isVip;
        public boolean isChecked;
        public List<ShareEntry> contents;
        public WeiBoUserEntry weiboUserEntry;
        public SinaNativeAdEntry adEntry;

        public ShareEntry() {
        }

        public ShareEntry(Map<String, Object> map) {
            super(map);
            name = getFromMapAsString(map, "name");
            copy_ref = getFromMapAsString(map, "copy_ref");
            url = getFromMapAsString(map, "url");
            link = getFromMapAsString(map, "link");
            sina_uid = getFromMapAsString(map, "sina_uid");
            share_time = getFromMapAsString(map, "share_time");
            // The share time is kept both as the raw text and as the Date that
            // RESTUtility.parseDate reads from it.
            date = RESTUtility.parseDate(share_time);
            count_download = getFromMapAsString(map, "count_download");
            count_copy = getLong(map, "count_copy");
            isVip = getBool(map, "is_vip");
            // Nested shares inside a shared folder are read recursively, the same way VDiskEntry
            // reads its contents.
            if (map.get("contents") instanceof List) {
                contents = new ArrayList<ShareEntry>();
                for (Map<String, Object> m : getMaps(map.get("contents"))) {
                    contents.add(new ShareEntry(m));
                }
            }
        }

        @Override
        public String getFileName() {
            // The server's name is preferred; the last part of the path is used only when name is
            // null or empty.
            return TextUtils.isEmpty(name) ? super.getFileName() : name;
        }
    }

    /** A file a friend shared with the user (from_copy_ref), or one inside such a folder. */
    public static class ShareFriendFileEntry extends Entry {
        public String name;
        public String copy_ref;
        public String modified;
        public String ltime;
        public boolean thumbExists;
        public List<ShareFriendFileEntry> contents;
        public WeiBoUserEntry weiboUserEntry;

        public ShareFriendFileEntry() {
        }

        public ShareFriendFileEntry(Map<String, Object> map) {
            super(map);
            name = getFromMapAsString(map, "name");
            copy_ref = getFromMapAsString(map, "copy_ref");
            modified = getFromMapAsString(map, "modified");
            ltime = getFromMapAsString(map, "ltime");
            thumbExists = getBool(map, "thumb_exists");
            if (map.get("contents") instanceof List) {
                contents = new ArrayList<ShareFriendFileEntry>();
                for (Map<String, Object> m : getMaps(map.get("contents"))) {
                    contents.add(new ShareFriendFileEntry(m));
                }
            }
        }

        @Override
        public String getFileName() {
            return TextUtils.isEmpty(name) ? super.getFileName() : name;
        }

        public boolean equals(ShareFriendFileEntry other) {
            // Two entries match only when both copy_ref and path are equal, since files inside one
            // shared folder share its copy_ref. Like VDiskEntry.equals, this is an overload.
            return other != null && TextUtils.equals(copy_ref, other.copy_ref) && TextUtils.equals(path, other.path);
        }

        @Override
        public String toString() {
            return "ShareFriendFileEntry[" + copy_ref + ", " + path + "]";
        }
    }

    public static class WeiBoUserEntry implements Serializable {
        public String id;
        public String screen_name;
        public String profile_image_url;
        public String avatar_large;
        public String followers_count;
        public long count_public;
        public boolean following;
        public boolean isVip;

        /**
         * There is no no-argument constructor, so this type is always built from a map and never
         * through parse or fill.
         */
        public WeiBoUserEntry(Map<String, Object> map) {
            id = getFromMapAsString(map, "id");
            screen_name = getFromMapAsString(map, "screen_name");
            profile_image_url = getFromMapAsString(map, "profile_image_url");
            avatar_large = getFromMapAsString(map, "avatar_large");
            followers_count = getFromMapAsString(map, "followers_count");
            count_public = getLong(map, "count_public");
            following = getBool(map, "following");
            isVip = getBool(map, "is_vip");
        }
    }

    public static class Pager<T> implements Serializable {
        /**
         * data starts as an empty list, so pager can append to it without a null check.
         */
        public ArrayList<T> data = new ArrayList<T>();
        public long total;
    }

    public static class ShareFriend<T> extends Pager<T> {
        public String unreaded;
    }

    public static class ShareFriendFriendEntry implements Serializable {
        public String id;
        public String screen_name;
        public String avatar_large;
        public String ltime;
        public String unreaded;

        /**
         * All values are kept as text, including unreaded.
         */
        public ShareFriendFriendEntry(Map<String, Object> map) {
            id = getFromMapAsString(map, "id");
            screen_name = getFromMapAsString(map, "screen_name");
            avatar_large = getFromMapAsString(map, "avatar_large");
            ltime = getFromMapAsString(map, "ltime");
            unreaded = getFromMapAsString(map, "unreaded");
        }

        public boolean equals(ShareFriendFriendEntry other) {
            // Equality rests on id alone and, as an overload, is used only with this static type.
            return other != null && TextUtils.equals(id, other.id);
        }
    }

    public static class ShareFriendEntry {
        public String copy_ref;
        public String url;
        public String receiver_sina_uids;
    }

    public static class DeleteFriendShareEntry {
        public boolean success;
        public boolean hasFailedItem;
    }

    public static class FollowingEntry implements Serializable {
        public WeiBoUserEntry weiboUser;
        public ShareEntry shareEntry;
    }

    public static class FollowingStateEntry {
        public boolean success;
    }

    public static class LinkEntry implements Serializable {
        public String url;
        public String copy_ref;
        public String password;
    }

    public static class VDiskLink implements Serializable {
        public String url;
        public String audio_mp3_url;
        public String video_mp4_url;
    }

    public static class VDiskFileInfo {
        private final String mDownloadURL;

        /**
         * The constructor is package-private, so only this API hands out instances.
         */
        VDiskFileInfo(String downloadURL) {
            mDownloadURL = downloadURL;
        }

        public String getDownloadURL() {
            return mDownloadURL;
        }
    }

    /** The state of a chunked upload, kept by the ComplexUploadHandler between attempts. */
    public static class VDiskUploadFileInfo implements Serializable {
        /**
         * id is the MD5 of srcPath + desPath, set when an upload is started.
         */
        public String id;
        public String srcPath;
        public String desPath;
        public String sha1;
        public long fileSize;
        public int segmentSize;
        public String uploadId;
        public String uploadKey;
        /**
         * One hex MD5 per segment, in order; its size is the segment count the resume loop uses.
         */
        public ArrayList<String> md5s = new ArrayList<String>();
        /** Where each segment goes on the storage server, as the init answer signed it. */
        public ArrayList<String> partUris = new ArrayList<String>();
        /** The number of segments the server has. */
        public int point;
    }

    public static class PackagePathEntry implements Serializable {
        public String path;
        public boolean is_dir;
        public long bytes;
        public String md5;
        public String sha1;
    }

    public static class Account implements Serializable {
        public String uid;
        public String sina_uid;
        /**
         * These are doubles filled from the long values of quota_info, so they always hold whole
         * numbers.
         */
        public double quota;
        public double consumed;
        public String member_status;
    }

    /** The task (earn-space) activity shown in the menus. */
    public static class Ad implements Serializable {
        public String img_url;
        public String link_url;
        public boolean is_task_complete;
    }

    public static class AdShowInfoEntry {
        public boolean is_show;
        public int show_page;
    }

    /** A sign-in: its space (MB) and star count, a member's extra MB, and data: the MB of the Weibo post. */
    public static class SignInEntry implements Serializable {
        public int errCode;
        public int space;
        public int star;
        public int member_bonus;
        public int data;
    }

    public static class TaskShareInfoEntry {
        public String title;
        public String body;
        public String link;
        public String pic;
    }

    public static class AppEntry implements Serializable {
        public String name;
        public String author;
        public String summary;
        public String description;
        public String pic;
        public String file;
    }

    public static class RecommonedReaderAppEntry implements Serializable {
        public String name;
        public String summary;
        public String icon_url;
        public String download_url;
        public String package_name;
        public boolean isInstallOrNot;
    }

    public static class ShareCategory implements Serializable {
        public String category_id;
        public String category_name;
        public String category_pid;
        public String displayorder;
    }

    public static class SinaNativeAdEntry implements Serializable {
        public static class Img implements Serializable {
            public String u;
        }

        /**
         * img is created eagerly because fill cannot set nested objects and getSinaNativeAd writes
         * img.u directly.
         */
        public Img img = new Img();
        public String title;
        public String url;
        public String templateid;
    }

    public static class SinaNativeAdConfigEntry implements Serializable {
        public static class EntryItem implements Serializable {
            public String advert_id;
            /**
             * content starts empty; configItem replaces it with the parsed list.
             */
            public List<ContentItem> content = new ArrayList<ContentItem>();
        }

        public static class ContentItem implements Serializable {
            public String pdps;
            public int location;
        }

        public EntryItem share_list;
        public EntryItem share_search;
    }

    public static class StatisticsEntry {
        public String mVersionName;
    }

    public static class WepayOrderInfoEntry {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String packageValue;
        public String noncestr;
        public String timestamp;
        public String sign;
    }

    /** A read page: the first line of the body is a JSON header, the rest the page. */
    public static class ResponseHeaderAndBody {
        private final InputStream mBody;
        public String needPageHeader;

        ResponseHeaderAndBody(InputStream body) {
            mBody = body;
        }

        public InputStream parseResponse() {
            try {
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                int c;
                // Bytes are gathered up to the first newline or the end of the stream, whichever
                // comes first; the newline itself is consumed and not kept.
                while ((c = mBody.read()) != -1 && c != '\n') {
                    line.write(c);
                }
                // The line is decoded as UTF-8 only after all its bytes are collected, so
                // multi-byte characters are not split.
                needPageHeader = new String(line.toByteArray(), "UTF-8");
                // The same stream is returned, now positioned just past the header line, so this
                // must be called before the body is read; an IOException yields null and leaves
                // needPageHeader unset.
                return mBody;
            } catch (IOException e) {
                return null;
            }
        }

        public void parseInputStream(InputStream is, File file) throws IOException {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns 0 only for an empty buffer, so with 8192 bytes this loop runs until
                // the end of the stream.
                while ((n = is.read(buf)) > 0) {
                    fos.write(buf, 0, n);
                }
            } finally {
                // Both the file and the source stream are closed even when a write fails.
                fos.close();
                is.close();
            }
        }
    }

    public enum ThumbSize {
        /**
         * Each constant carries the exact text sent as the "size" parameter of the thumbnail
         * requests.
         */
        ICON_640x480("640x480"), ICON_1024x768("1024x768");

        private final String size;

        ThumbSize(String size) {
            this.size = size;
        }

        public String toAPISize() {
            return size;
        }
    }
}
