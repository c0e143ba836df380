/*
 * Static helpers for the older screens, holding no state except in the settings preferences, where
 * the Wi-Fi-only flag and the chosen download folder live. The download helpers work together:
 * getUserDownloadDirV3 names the folder, createDownloadTempFile and getNewPath pick free names in
 * it, and deviceSpaceLack checks the free space there. The size and date formatters, theme
 * lookups, storage probing, serialisation and touch-area helpers are independent of one another.
 */
package com.sina.weipan.util;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.domain.LocalFileDirInfo;
import com.sina.weipan.domain.LocalDocumentObject;
import com.sina.weipan.domain.LocalMusicObject;
import com.sina.weipan.domain.User;
import com.sina.weipan.util.DialogUtils.OnPositiveClickListenerInterface;
import com.sina.weipan.util.prefs.Prefs;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.ByteOrderMarkDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the older screens: theme attributes and the theme, toasts, sizes and dates,
 * the download folders and the Wi-Fi-only setting, storage checks, serialisation of cached entries.
 */
public class Utils {

    /**
     * Keys in the preferences file named by Constants.PREFS_SETTING.
     */
    private static final String KEY_WIFI_ONLY = "wifi_only";
    private static final String KEY_DOWNLOAD_DIR_V3 = "download_dir_v3";

    /** The resource id that a theme attribute of the context's theme points at. */
    public static int getResIdFromAttribute(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so an attribute that points at another attribute is followed to the
        // final value.
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    /** The value (a colour, for example) of a theme attribute of the context's theme. */
    public static int getResDataFromAttribute(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    /** Applies the theme of the theme mode chosen in the settings. */
    public static void setTheme(Activity activity) {
        // Any mode other than green or night, an unknown value included, gets the default theme;
        // it affects only views inflated afterwards, so it belongs before setContentView.
        int mode = Prefs.getThemeModePrefs(activity);
        if (mode == Prefs.THEME_MODE_GREEN) {
            activity.setTheme(R.style.Theme_Weipan_Green);
        } else if (mode == Prefs.THEME_MODE_NIGHT) {
            activity.setTheme(R.style.Theme_Weipan_Night);
        } else {
            activity.setTheme(R.style.Theme_Weipan);
        }
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dipValue * scale + 0.5f);
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showToastString(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /** A toast in the middle of the screen. */
    public static void showNutToastString(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** Size with a unit, for speeds and sizes: "0B", "12.5KB", "3.2MB". */
    public static String formatSize(float size) {
        DecimalFormat df = new DecimalFormat("0.0");
        // Sizes below 1024 drop their fraction; above it one decimal is kept, so 1536 gives
        // "1.5KB".
        if (size < 1024) {
            return (int) size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024f) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024f * 1024f)) + "MB";
        }
        return df.format(size / (1024f * 1024f * 1024f)) + "GB";
    }

    public static String formatSize(long size) {
        return formatSize((float) size);
    }

    /** File size with two decimals: "512B", "1.25KB", "3.00MB", "1.10GB". */
    public static String formateFileSize(double size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            // Below 1024 the fraction is dropped; above it two decimals are kept, so 1280 bytes
            // gives "1.25KB".
            return (long) size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024 * 1024)) + "MB";
        }
        return df.format(size / (1024 * 1024 * 1024)) + "GB";
    }

    public static String formateFileSize(long size) {
        return formateFileSize((double) size);
    }

    public static String getFormateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }

    public static String getSMFormateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /** The day of a date ("yyyy-MM-dd"). */
    public static String getBriefFormateTime(Date date) {
        // A null date gives "" instead of throwing.
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /** Today as yyyyMMdd, e.g. 20131024, so that later days compare greater. */
    public static int getNowDate() {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
    }

    /** Length as Weibo counts it: two ASCII characters count as one. */
    public static long getWeiboTextLength(String text) {
        // Each character below 128 adds 0.5 and any other adds 1, then the sum is rounded half up:
        // "ab" counts 1, "abc" counts 1.5 and becomes 2.
        double len = 0;
        for (int i = 0; i < text.length(); i++) {
            len += text.charAt(i) < 128 ? 0.5 : 1;
        }
        return Math.round(len);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A fixed string of zeros is returned when ANDROID_ID is null or empty.
        return TextUtils.isEmpty(id) ? "000000000000000" : id;
    }

    /** The distribution channel named in the manifest's UMENG_CHANNEL meta-data, or "". */
    public static String getChannelId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Read as Object and converted with String.valueOf, because a numeric manifest value
            // is stored as a number, not a string.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isMountSdCard(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when the download folder's free space is below the given number of bytes. */
    public static boolean deviceSpaceLack(Context context, Long bytes) {
        File dir = new File(getUserDownloadDirV3(context));
        // Walks up to the nearest existing folder, since StatFs needs a path that exists; if none
        // exists up to the root, space is reported as lacking.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return true;
        }
        StatFs stat = new StatFs(dir.getPath());
        // bytes is unboxed here, so it must not be null.
        return stat.getAvailableBytes() < bytes.longValue();
    }

    /** The per-user folder of the download layout before version 3 (ends with "/"). */
    public static String getUserDownloadDir(Context context) {
        // Built from the external storage root and the signed-in user's uid.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/sina/vdisk/user_date/"
                + User.getUid(context) + "/download/";
    }

    /** The download folder chosen in the settings, by default "微盘" on the external storage. */
    public static String getUserDownloadDirV3(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
        String dir = prefs.getString(KEY_DOWNLOAD_DIR_V3, null);
        // An unset or empty setting falls back to the default folder, which has no trailing slash.
        if (TextUtils.isEmpty(dir)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/微盘";
        }
        return dir;
    }

    public static void setUserDownloadDirV3(Context context, String path) {
        // commit writes synchronously and returns once the value is stored.
        context.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE).edit()
                .putString(KEY_DOWNLOAD_DIR_V3, path).commit();
    }

    /** A temp file in the download folder for a file of that name; returns its path. */
    public static String createDownloadTempFile(Context context, String name) {
        File dir = new File(getUserDownloadDirV3(context));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The suffix goes after the whole name, extension included; a taken name gets "(1)", "(2)"
        // and so on before the suffix.
        File temp = new File(dir, name + Constants.DOWNLOAD_TEMP_FILE_SUFFIX);
        int i = 1;
        // Nothing is created here; a name counts as free only at the moment it is checked.
        while (temp.exists()) {
            temp = new File(dir, name + "(" + i++ + ")" + Constants.DOWNLOAD_TEMP_FILE_SUFFIX);
        }
        return temp.getAbsolutePath();
    }

    /** The path itself when no file is there, else the first free "name(n).ext". */
    public static String getNewPath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return path;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The extension starts at the last dot after the first character, so "report.v2.pdf" gives
        // "report.v2(1).pdf" and ".nomedia" keeps its whole name as prefix, giving ".nomedia(1)".
        String prefix = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        int i = 1;
        File newFile;
        // Counts up from 1 until a name is free: with "a.pdf" and "a(1).pdf" taken it returns
        // "a(2).pdf".
        do {
            newFile = new File(file.getParentFile(), prefix + "(" + i++ + ")" + ext);
        } while (newFile.exists());
        return newFile.getAbsolutePath();
    }

    /** The camera's folder for photos taken to upload. */
    public static File getVDiskImgFile(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "VDisk");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }

    /** Mount points of removable SD cards, read from /proc/mounts. */
    public static List<String> getExtSDCardPaths() {
        List<String> paths = new ArrayList<String>();
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        BufferedReader reader = null;
        try {
            // Each /proc/mounts line is "device mountpoint type options ..."; field 1 is the mount
            // point and field 2 the file system type.
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(" ");
                if (parts.length < 3) {
                    continue;
                }
                String path = parts[1];
                // Kept only when the type is one of those four, the mount point is under /storage/
                // but not under the primary storage or an emulated view, it is not already listed,
                // and it can be read.
                if ((parts[2].equals("vfat") || parts[2].equals("exfat") || parts[2].equals("fuse")
                        || parts[2].equals("sdcardfs")) && path.startsWith("/storage/")
                        && !path.startsWith(primary) && !path.contains("emulated")
                        && !paths.contains(path) && new File(path).canRead()) {
                    paths.add(path);
                }
            }
        } catch (IOException e) {
            // A read failure returns whatever was collected before it.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return paths;
    }

    /** Tells the media scanner about a file that was added or removed. */
    public static void fileScan(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** The charset of a text file, detected from its first bytes; GBK when unknown. */
    public static String getFileCharset(String filePath) {
        CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
        // Detectors are asked in the order added: byte-order mark, parsing, jchardet, then ASCII.
        detector.add(new ByteOrderMarkDetector());
        detector.add(new ParsingDetector(true));
        detector.add(JChardetFacade.getInstance());
        detector.add(ASCIIDetector.getInstance());
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            // Only the first 512 bytes are examined; a null result or any exception falls back to
            // GBK.
            Charset charset = detector.detectCodepage(new BufferedInputStream(fis), 512);
            return charset == null ? "GBK" : charset.name();
        } catch (Exception e) {
            e.printStackTrace();
            return "GBK";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** "/a/b/" becomes "/a/b"; the root stays "/". */
    public static String removePathLastSlice(String path) {
        // Only one trailing slash is removed, so "/a//" gives "/a/"; null and "/" come back
        // unchanged.
        if (path != null && path.length() > 1 && path.endsWith("/")) {
            return path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Every object reached from the argument must be Serializable; otherwise the IOException is
     * caught and null is returned.
     */
    public static byte[] serialize(Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null input, bad data or a class that can't be found all give null.
     */
    public static Object deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Sorted by name, ignoring case. */
    public static List<LocalFileDirInfo> orderFileListByName(List<LocalFileDirInfo> list) {
        // Sorts the given list in place and returns the same list; every name must be non-null.
        Collections.sort(list, new Comparator<LocalFileDirInfo>() {
            @Override
            public int compare(LocalFileDirInfo lhs, LocalFileDirInfo rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });
        return list;
    }

    /** Widens the touch area of a view by the given amounts on its parent. */
    public static void expandViewTouchDelegate(final View view, final int top, final int bottom,
            final int left, final int right) {
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the parent's queue, so the hit rect is read from the view's
                // laid-out bounds.
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);
                // Grows the rect outwards on each side: a top of 10 moves the top edge 10 px up.
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                // A parent holds a single TouchDelegate, so this replaces any delegate set earlier
                // for another child.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    public static void restoreViewTouchDelegate(final View view) {
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                bounds.setEmpty();
                // A delegate with an empty rectangle matches no touches, which undoes the
                // enlargement.
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /** Sends a key press (down and up) to the focused window, off the main thread. */
    public static void setKeyPress(final int keyCode) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // sendKeyDownUpSync blocks and can't be called on the main thread, hence the
                    // new thread; any failure is only logged.
                    new Instrumentation().sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static boolean isWifiOnly(Context context) {
        // Defaults to false, so transfers use any network until the setting is turned on.
        return context.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE)
                .getBoolean(KEY_WIFI_ONLY, false);
    }

    public static void updateWifiOnlySettings(Context context, boolean wifiOnly) {
        context.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_WIFI_ONLY, wifiOnly).commit();
    }

    /** Transfers are set to Wi-Fi only and the phone is on a mobile network. */
    public static boolean isOnlyWifiAndIsMobile(Context context) {
        return isWifiOnly(context)
                && com.sina.weipan.util.net.NetworkUtil.getNetworkState(context)
                        == com.sina.weipan.util.net.NetworkUtil.NetworkState.MOBILE;
    }

    /** Transfers are set to Wi-Fi only and no Wi-Fi is connected. */
    public static boolean isOnlyWifiButNoWifi(Context context) {
        return isWifiOnly(context) && !com.sina.weipan.util.net.NetworkUtil.isWiFiActive(context);
    }

    /** Asks whether to go on over the mobile network although transfers are set to Wi-Fi only. */
    public static void showMobileContinueDialog(Context context, OnPositiveClickListenerInterface listener) {
        DialogUtils.showNormalDialog(context, R.string.weipan_mobile_continue_title,
                context.getString(R.string.weipan_mobile_continue_msg), null, null, listener);
    }

    /** Saving or downloading needs an account: offers the sign-in screen. */
    public static void showLoginWhenSaveOrDownload(final Activity activity, boolean save) {
        DialogUtils.showNormalDialog(activity, R.string.weipan_login_needed_title,
                activity.getString(R.string.weipan_login_needed_msg), null, null,
                new OnPositiveClickListenerInterface() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent();
                        // Started by class name, so that activity must keep exactly this name.
                        intent.setClassName(activity, "com.sina.weipan.activity.LoginActivity");
                        activity.startActivity(intent);
                    }
                });
    }

    /** Orders music by file name, ignoring case. */
    public static class NameComparator implements Comparator<LocalMusicObject> {
        @Override
        public int compare(LocalMusicObject lhs, LocalMusicObject rhs) {
            // fileName() must not return null for either item.
            return lhs.fileName().compareToIgnoreCase(rhs.fileName());
        }
    }

    /** Orders documents by type (pdf, doc, ... first), then by name. */
    public static class TypeComparator implements Comparator<LocalDocumentObject> {
        @Override
        public int compare(LocalDocumentObject lhs, LocalDocumentObject rhs) {
            // rhs minus lhs puts the higher typePriority first: priorities 3 and 1 give 1 - 3 =
            // -2, so the priority-3 item sorts before the other.
            int diff = rhs.typePriority() - lhs.typePriority();
            if (diff != 0) {
                return diff;
            }
            // String.valueOf turns a null name into "null", so a missing name sorts as that word
            // instead of throwing.
            return String.valueOf(lhs.name).compareToIgnoreCase(String.valueOf(rhs.name));
        }
    }
}
