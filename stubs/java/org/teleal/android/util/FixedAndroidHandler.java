// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls. No network discovery: every UPnP service in this process is one network, so each
// sees the devices the others register as remote devices.
// A java.util.logging handler that writes to Android's log.
package org.teleal.android.util;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class FixedAndroidHandler extends Handler {
    @Override
    public void publish(LogRecord record) {
        String tag = record.getLoggerName() == null ? "cling" : record.getLoggerName();
        if (tag.length() > 23) {
            tag = tag.substring(tag.length() - 23);
        }
        int level = record.getLevel().intValue();
        int priority = level >= Level.SEVERE.intValue() ? Log.ERROR
                : level >= Level.WARNING.intValue() ? Log.WARN
                : level >= Level.INFO.intValue() ? Log.INFO : Log.DEBUG;
        Log.println(priority, tag, String.valueOf(record.getMessage()));
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
