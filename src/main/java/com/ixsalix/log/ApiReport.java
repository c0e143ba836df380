/*
 * Times the phases of one API call with SystemClock.elapsedRealtime and stores the durations in
 * the inherited BaseReport fields. Each start method must run before its matching end method.
 * commit then fills in a missing total and hands the report to ReportUtil.sendMessage.
 */
package com.ixsalix.log;

import android.content.Context;
import android.os.SystemClock;

public class ApiReport extends BaseReport {
    public static final String UPLOAD_EVENT = "upload";
    public static final String DOWNLOAD_EVENT = "download";
    public static final String UPLOAD_TYPE_BLITZ = "blitz";
    public static final String UPLOAD_TYPE_SIMPLE = "simple";
    public static final String UPLOAD_TYPE_COMPLEX = "complex";
    public static final String UPLOAD_TYPE_REPORT = "report";
    private final String UPLOAD_TYPE = "upload_type";
    private final String UPLOAD_ID = "upload_id";
    private final String UPLOAD_PATH = "upload_path";
    private final String UPLOAD_BACKUP = "upload_auto_backup";
    private final String UPLOAD_TOTAL_BYTES = "upload_total_bytes";
    private long requsetStartTime;
    private long responseStartTime;
    private long elapsedStartTime;
    public boolean isS3Request = false;
    
    public ApiReport(Context context) {
        super(context);
    }

    public void startRequest() {
        requsetStartTime = SystemClock.elapsedRealtime();
    }

    public void endRequest() {
        long end = SystemClock.elapsedRealtime();
        // Without a prior startRequest the start time is 0, so the result is the whole time since
        // boot. The other end methods behave the same way.
        http_time_request = end - requsetStartTime;
    }
    
    public void startResponse() {
        responseStartTime = SystemClock.elapsedRealtime();
    }
    
    public void endResponse() {
        long end = SystemClock.elapsedRealtime();
        http_time_response = end - responseStartTime;
    }
    
    public void startSession() {
        elapsedStartTime = SystemClock.elapsedRealtime();
    }
    
    public void endSession() {
        long end = SystemClock.elapsedRealtime();
        elapsed = end - elapsedStartTime;
    }

    public void commit() {
        // When endSession was never called but a request or response timer ran, elapsed is derived
        // as request time plus response time.
        if (elapsed == Long.MIN_VALUE
                && (http_time_request != Long.MIN_VALUE || http_time_response != Long.MIN_VALUE)) {
            // With only the request timed, say 120 ms, the sum adds Long.MIN_VALUE and stays
            // negative, so toLogLine prints "-" for elapsed.
            elapsed = http_time_request + http_time_response;
        }
        
        Logger.d("ApiReport", "report commit" + http_method_and_url);
        ReportUtil.sendMessage(this, mContext);
    }

    public void setUploadDetail(String type, String uploadId, String path, boolean isBackup,
                                long totalSize) {
        custom_type = UPLOAD_EVENT; // 记录uploadId和path
        // Clearing first means a second call replaces the earlier upload details instead of
        // merging with them.
        customMap.clear();

        customMap.put(UPLOAD_TYPE, type);
        if (uploadId == null) {
            // A null uploadId still yields a pair, written as "-" for both key and value.
            customMap.put("-", "-");
        } else {
            customMap.put(UPLOAD_ID, uploadId);
        }
        customMap.put(UPLOAD_PATH, path);
        if (isBackup) {
            // Backup uploads record the size under the backup key, and a negative size such as -1
            // is written as "-".
            customMap.put(UPLOAD_BACKUP, totalSize < 0 ? "-" : String.valueOf(totalSize));
        } else {
            customMap.put(UPLOAD_TOTAL_BYTES, totalSize < 0 ? "-" : String.valueOf(totalSize));
        }
    }

    public long getParamsLength(String[] params) {
        StringBuffer sb = new StringBuffer();
        if (params != null) {
            for (String str : params) {
                sb.append(str);
            }
        }
        // Counts the chars of all params joined. A null or empty array gives 0, and a null element
        // adds 4 for "null".
        return sb.toString().length();
    }
}
