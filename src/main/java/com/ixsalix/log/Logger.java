/*
 * Passes log calls of each level to android.util.Log under the caller's tag. writeToFile appends
 * timestamped text to crash.log in a fixed directory on external storage and reports any I/O
 * failure only through printStackTrace.
 */
package com.ixsalix.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log: each call goes to android.util.Log; writeToFile appends a crash text to
 * crash.log on the SD card (sina/vdisk/log).
 */
public class Logger {

    public static void d(String tag, String msg) {
        // String.valueOf makes a null msg log as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void writeToFile(String text) {
        File dir = new File(Environment.getExternalStorageDirectory(), "sina/vdisk/log");
        // The result of mkdirs is not checked; if the directory cannot be made, opening the file
        // fails and the IOException below catches it.
        dir.mkdirs();
        FileOutputStream fos = null;
        try {
            // Append mode, so each call adds to the file instead of replacing earlier entries.
            fos = new FileOutputStream(new File(dir, "crash.log"), true);
            // Each entry starts on a new line with the local time in a US-locale pattern, followed
            // by the text in UTF-8.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            fos.write(("\n" + time + "\n" + text).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    // A close failure is ignored, since the write has already been attempted.
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
