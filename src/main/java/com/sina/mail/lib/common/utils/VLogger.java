package com.sina.mail.lib.common.utils;

import android.util.Log;

import org.apache.log4j.Logger;

/**
 * App log: each line goes to logcat and to log4j, which BaseApp points at the VDisk.log file.
 */
public class VLogger {

    public static final VLogger instance = new VLogger();

    public static VLogger getInstance() {
        return instance;
    }

    public static VLogger instance() {
        return instance;
    }

    private VLogger() {
    }

    public void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        Logger.getLogger(tag).debug(msg);
    }

    public void d(String tag, Throwable t, boolean printStack) {
        d(tag, describe(t, printStack));
    }

    public void debug(String tag, String msg) {
        d(tag, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        Logger.getLogger(tag).info(msg);
    }

    public void info(String tag, String msg) {
        i(tag, msg);
    }

    public void log(String tag, String msg) {
        i(tag, msg);
    }

    public void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        Logger.getLogger(tag).warn(msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        Logger.getLogger(tag).error(msg);
    }

    public void e(String tag, Throwable t) {
        e(tag, t, true);
    }

    public void e(String tag, Throwable t, boolean printStack) {
        e(tag, describe(t, printStack));
    }

    public void error(String tag, String msg) {
        e(tag, msg);
    }

    public void error(String tag, Throwable t) {
        e(tag, t, true);
    }

    public void error(String tag, Throwable t, boolean printStack) {
        e(tag, t, printStack);
    }

    public void logError(String tag, String msg) {
        e(tag, msg);
    }

    public void logError(String tag, Throwable t) {
        e(tag, t, true);
    }

    public void logException(String tag, Throwable t) {
        e(tag, t, true);
    }

    private static String describe(Throwable t, boolean printStack) {
        if (t == null) return "null";
        return printStack ? Log.getStackTraceString(t) : t.toString();
    }
}
