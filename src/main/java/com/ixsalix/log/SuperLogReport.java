/*
 * Uploads archived log files in one background thread. init must run first to store the context
 * and the result handler, which executeReportTask then uses. The task picks files named
 * archive-*.gz from ReportUtil.logDir, uploads them together with ReportUtil.uploadLogV2 and
 * reports onComplete or onException. Callbacks run on that background thread.
 */
package com.ixsalix.log;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;

/**
 * Uploads the archived report logs (ReportUtil.logDir) in one background run and tells the
 * handler how it ended.
 */
public class SuperLogReport {

    public interface SuperReportHandler {
        void onComplete();

        void onTimeout();

        void onNetworkError();

        void onException(Exception e);
    }

    private static SuperLogReport sInstance;
    private Context mContext;
    private SuperReportHandler mHandler;

    /**
     * Created lazily on first use and shared from then on; init may be called again to swap the
     * handler.
     */
    public static synchronized SuperLogReport getInstance() {
        if (sInstance == null) {
            sInstance = new SuperLogReport();
        }
        return sInstance;
    }

    public void init(Context context, SuperReportHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void executeReportTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // listFiles returns null when the directory is missing or unreadable, and that
                    // case is treated as nothing to upload.
                    File[] files = new File(ReportUtil.logDir).listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File f) {
                            return f.getName().startsWith("archive-") && f.getName().endsWith(".gz");
                        }
                    });
                    if (files != null && files.length > 0) {
                        ReportUtil.uploadLogV2(files, mContext);
                    }
                    // Reached both after an upload and when there were no files; only onComplete
                    // and onException are called by this class.
                    mHandler.onComplete();
                } catch (Exception e) {
                    mHandler.onException(e);
                }
            }
        }).start();
    }
}
