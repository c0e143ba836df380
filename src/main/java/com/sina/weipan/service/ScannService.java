/*
 * Finds the device's storage volumes and, on a background task, records every non-hidden document
 * file on them into the static ScannObjectInfo registry, then stops the service. onPreExecute
 * empties the registry and lowers isLoadDocumentFinish on the UI thread. doInBackground walks each
 * volume root breadth-first, and onPostExecute raises the flag and calls stopSelf, so readers of
 * ScannObjectInfo should wait for that flag. getVolumePaths picks the roots by trying, in turn,
 * the parent of the primary external storage directory, /mnt, /proc/mounts, /system/etc/vold.fstab
 * and environment variables, and falls back to the primary path. isSpaceRight and isSameFile
 * filter out small volumes and aliases of the primary one.
 */
package com.sina.weipan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.sina.weipan.domain.ScannObjectInfo;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VdiskAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class ScannService extends Service
{
    private static final String TAG = ScannService.class.getSimpleName();;
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service cannot be bound; it only runs when started.
        return null;
    }
    
    public void onCreate()
    {
        // The scan starts once per service instance in onCreate, not in onStartCommand, so further
        // start requests while the service is alive do not launch a second scan.
        new DocumentAsyncTask().execute();
        super.onCreate();
    }
    
    @Override
    public void onStart(Intent intent, int startId)
    {
        Logger.d(TAG, TAG + ":onStart");
        super.onStart(intent, startId);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_NOT_STICKY tells the system not to recreate the service if its process is killed,
        // so an interrupted scan is not restarted automatically.
        return START_NOT_STICKY;
    }
    
    public void onDestroy()
    {
        Logger.d(TAG, TAG + ":onDestroy");
        super.onDestroy();
    }
    
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }
    
    /**
     * Its parameters and progress values are not used, and doInBackground always returns null; the
     * results live only in ScannObjectInfo.
     */
    class DocumentAsyncTask extends VdiskAsyncTask<Integer, Integer, Object>
    {
        @Override
        protected void onPreExecute()
        {
            // The flag is lowered and the registry emptied before the background work begins, so
            // entries from an earlier scan never mix with this one.
            ScannObjectInfo.isLoadDocumentFinish = false;
            ScannObjectInfo.clear();
            super.onPreExecute();
        }
        
        @Override
        protected Object doInBackground(Integer... params)
        {
            // This check repeats the one in getVolumePaths, which returns null when storage is not
            // mounted; in that case nothing is scanned, but onPostExecute still raises the finish
            // flag.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                String[] pathNames = getVolumePaths();
                if (pathNames != null)
                {
                    // A single root is scanned without a readability check, while with several
                    // roots the unreadable ones are skipped; for example, with both "/mnt/sdcard"
                    // and "/mnt/extsd" readable, both are scanned in array order.
                    if (pathNames.length == 1)
                    {
                        Logger.d(TAG, "external path: " + pathNames[0]);
                        GetFiles(new File(pathNames[0]));
                    }
                    else
                    {
                        for (int i = 0; i < pathNames.length; i++)
                        {
                            File f = new File(pathNames[i]);
                            if (f.canRead())
                            {
                                GetFiles(f);
                            }
                        }
                    }
                    
                }
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Object result)
        {
            Logger.d(TAG, TAG + ":onPostExecute");
            // This runs on the UI thread after doInBackground returns, so the flag goes up only
            // once every root has been walked.
            ScannObjectInfo.isLoadDocumentFinish = true;
            ScannService.this.stopSelf();
            super.onPostExecute(result);
        }
        
        /**
         * Expects a lower-cased name, which GetFiles supplies, and matches by suffix only:
         * "report.pdf" and "a.tar.csv" match, while "pdf" without a dot does not.
         */
        private boolean isRightFile(String filename)
        {
            if (filename.endsWith(".docx") || filename.endsWith(".pdf")
                    || filename.endsWith(".doc") || filename.endsWith(".txt")
                    || filename.endsWith(".epub") || filename.endsWith(".ppt")
                    || filename.endsWith(".pptx") || filename.endsWith(".xls")
                    || filename.endsWith(".xlsx") || filename.endsWith(".chm")
                    || filename.endsWith(".html") || filename.endsWith(".htm") 
                    || filename.endsWith(".csv"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        
        /**
         * Does a breadth-first walk using the LinkedList as a FIFO queue: directories go on the
         * tail and are listed in turn, starting from filePath. Hidden directories are not entered
         * and hidden files are skipped. On Unix this hides dot-names, so a file named ".txt" is
         * never recorded.
         */
        private void GetFiles(File filePath)
        {
            LinkedList<File> list = new LinkedList<File>();
            list.addLast(filePath);
            try
            {
                while (!list.isEmpty())
                {
                    File dir = list.removeFirst();
                    File[] files = dir.listFiles();
                    // listFiles returns null for directories that cannot be read, so those are
                    // passed over without stopping the walk.
                    if (files != null)
                    {
                        for (int i = 0, count = files.length; i < count; i++)
                        {
                            if (files[i].isDirectory() && !files[i].isHidden())
                            {
                                list.addLast(files[i]);
                            }
                            else
                            {
                                if (!files[i].isHidden())
                                {
                                    // Lower-casing makes the extension test case-insensitive, so
                                    // "Notes.TXT" matches, but the original-case name is what gets
                                    // stored.
                                    String filename = files[i].getName()
                                            .toLowerCase();
                                    if (isRightFile(filename))
                                    {
                                        ScannObjectInfo.setScannObject(files[i].getPath(),
                                                files[i].getName());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Error e)
            {
                // Scanning stops silently on errors such as running out of memory
            }
        }
    }
    
    /**
     * 获取手机存储设备的目录(含内置内存和外置内存)
     * 
     * @return 目录路径，外部存储未挂载时返回null
     */
    private String[] getVolumePaths()
    {
        // Returns null only when external storage is not mounted; every other path through this
        // method ends in a non-null array.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // 取得外部存储的上级目录
            File externFile = Environment.getExternalStorageDirectory()
                    .getParentFile();
            File internalFile = Environment.getExternalStorageDirectory();
            File rightFile = null;
            if (externFile != null)
            {
                // Keeps readable, writable directories beside the primary storage directory that
                // hold more than 100 MB. Pattern.matches must match the whole name, so "obb" is
                // dropped but "obb2" is kept.
                File file[] = externFile.listFiles(new FileFilter()
                {
                    @Override
                    public boolean accept(File file)
                    {
                        return !Pattern.matches("(asec|debugfs|obb)",
                                file.getName()) && file.canRead()
                                && file.canWrite() && file.isDirectory()
                                && isSpaceRight(file);
                    }
                });
                // This source is used only when exactly two directories survive, and they are
                // returned sorted by path, for example ["/storage/sdcard0", "/storage/sdcard1"].
                // With any other count, the method moves on to /mnt.
                if (file != null && file.length == 2)
                {
                    String[] files = new String[file.length];
                    for (int i = 0; i < files.length; i++)
                    {
                        files[i] = file[i].getAbsolutePath();
                    }
                    Arrays.sort(files);
                    return files;
                }
            }
            File mntFile = new File("/mnt/");
            if (mntFile != null && mntFile.isDirectory() && mntFile.canRead())
            {
                Logger.d(TAG, "scan /mnt/");
                // Under /mnt, only entries whose lower-cased name contains "sd" or "ext" are
                // candidates, for example "sdcard", "extSdCard" or "external_sd", with the same
                // access and size checks.
                File file[] = mntFile.listFiles(new FileFilter()
                {
                    @Override
                    public boolean accept(File file)
                    {
                        return !Pattern.matches("(asec|debugfs|obb)",
                                file.getName())
                                && (file.getName().toLowerCase().contains("sd")
                                || file.getName().toLowerCase()
                                        .contains("ext"))
                                && file.canWrite() && file.canRead()
                                && file.isDirectory() && isSpaceRight(file);
                    }
                });
                // The comparator returns 1 when lhs is smaller, which orders the candidates by
                // total space, largest first; an 8 GB card therefore comes before a 2 GB one, and
                // the loop below prefers it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                {
                    Arrays.sort(file, new Comparator<File>()
                    {
                        @Override
                        public int compare(File lhs, File rhs)
                        {
                            return lhs.getTotalSpace() < rhs.getTotalSpace() ? 1
                                    : (lhs.getTotalSpace() > rhs.getTotalSpace() ? -1
                                            : 0);
                        }
                    });
                }
                Logger.d(TAG, "scan /mnt/ files size:" + file.length);
                // With a writable primary directory, the first candidate whose listing differs
                // from the primary's is returned as [primary, candidate]. A candidate with the
                // same listing counts as an alias of the primary. If every candidate is an alias,
                // the method falls through.
                if (internalFile != null && internalFile.canWrite()
                        && internalFile.isDirectory())
                {                                        
                    for (File f : file)
                    {
                        Logger.d(TAG, "scan /mnt/ files name:" + f.getName());
                        if (!isSameFile(f, internalFile))
                        {
                            return new String[] { internalFile.getAbsolutePath(), f.getAbsolutePath() };
                            
                        }
                    }
                }
                else
                {
                    // Without a usable primary directory, two or more candidates are returned
                    // sorted by path. A single candidate is only kept in rightFile for the
                    // last-resort check at the end.
                    if (file != null && file.length >= 2)
                    {
                        String[] files = new String[file.length];
                        for (int i = 0; i < files.length; i++)
                        {
                            files[i] = file[i].getAbsolutePath();
                        }
                        Arrays.sort(files);                        
                        return files;
                    }
                    if (file.length > 0)
                    {
                        rightFile = file[0];
                    }
                }
                
            }

            // 从/proc/mounts中解析
            BufferedReader bufferedReader = null;
            // Collects writable vold mount points, with the default external path inserted at
            // index 0.
            List<File> mounts = new ArrayList<File>();
            String defPath = Environment.getExternalStorageDirectory().getPath();
            try
            {
                HashSet<String> mMounts = new HashSet<String>();
                bufferedReader = new BufferedReader(new FileReader(
                        "/proc/mounts"));
                String mount = null;
                Logger.d(TAG, "/proc/mounts");
                while ((mount = bufferedReader.readLine()) != null)
                {
                    Logger.d(TAG, mount);
                    // Each line of /proc/mounts has the form "device mountpoint fstype options
                    // ...". Only lines mentioning vfat or /mnt are parsed, so "/dev/block/vold/x
                    // /mnt/sdcard vfat rw 0 0" yields the mount point "/mnt/sdcard".
                    if (mount.contains("vfat") || mount.contains("/mnt"))
                    {
                        StringTokenizer tokens = new StringTokenizer(mount, " ");
                        tokens.nextToken(); // Skip device
                        String mountPoint = tokens.nextToken(); // Take
                                                                // mount
                                                                // point
                        if (!mMounts.contains(mountPoint))
                        {
                            tokens.nextToken(); // Skip file system type
                            List<String> flags = Arrays.asList(tokens
                                    .nextToken().split(","));
                            File oneFile = null;
                            // The default external path is added without the write or size checks
                            // applied to the other mount points.
                            if (mountPoint.equals(defPath))
                            {
                                mMounts.add(defPath);
                                mounts.add(0, new File(defPath));
                            }
                            else
                            {
                                // Other mount points must come from a vold block device and must
                                // not be secure, asec, obb, device-mapper or tmpfs mounts. They
                                // are recorded in mMounts even when they fail the checks below, so
                                // a repeat of the same mount point is ignored.
                                if (mount.contains("/dev/block/vold")
                                        && !mount.contains("/mnt/secure")
                                        && !mount.contains("/mnt/asec")
                                        && !mount.contains("/mnt/obb")
                                        && !mount.contains("/dev/mapper")
                                        && !mount.contains("tmpfs"))
                                {
                                    mMounts.add(mountPoint);
                                    oneFile = new File(mountPoint);
                                    if (oneFile.exists() && oneFile.canWrite()
                                            && oneFile.isDirectory()
                                            && isSpaceRight(oneFile))
                                    {
                                        mounts.add(new File(mountPoint));
                                    }
                                }
                            }
                        }
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                {
                    // The same largest-first sort applies, so the default path inserted at index 0
                    // can move if a larger volume is present.
                    Collections.sort(mounts, new Comparator<File>()
                    {
                        @Override
                        public int compare(File lhs, File rhs)
                        {
                            return lhs.getTotalSpace() < rhs.getTotalSpace() ? 1
                                    : (lhs.getTotalSpace() > rhs.getTotalSpace() ? -1
                                            : 0);
                        }
                    });                
                }
                
                // The same pairing rule as for /mnt applies: [primary, first candidate that is not
                // an alias].
                if (internalFile != null && internalFile.canWrite()
                        && internalFile.isDirectory())
                {
                    if (mounts.size() > 0)
                    {
                        for (File f : mounts)
                        {
                            Logger.d(TAG, "/proc/mounts file:" + f.getName());
                            if (!isSameFile(f, internalFile))
                            {
                                return new String[] { internalFile.getAbsolutePath(), f.getAbsolutePath() };
                            }
                        }
                    }
                }
                else
                {
                    // Two or more mounts are returned sorted by path; exactly one becomes the
                    // rightFile fallback, and none resets rightFile to null.
                    if (mounts.size() >= 2)
                    {
                        String[] strings = new String[mounts.size()];
                        for (int i = 0; i < strings.length; i++)
                        {
                            strings[i] = mounts.get(i).getAbsolutePath();
                        }
                        Arrays.sort(strings);                    
                        return strings;
                    }
                    else if (mounts.size() > 0)
                    {
                        rightFile = mounts.get(0);
                    }
                    else
                    {
                        rightFile = null;
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // Read failures are only printed, and the method goes on to the vold.fstab source.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (bufferedReader != null)
                {
                    try
                    {
                        bufferedReader.close();
                    }
                    catch (IOException e)
                    {
                        
                    }
                }
            }

            // 从/system/etc/vold.fstab解析
            BufferedReader bufferReader = null;
            try
            {
                FileReader fr = new FileReader("/system/etc/vold.fstab");
                bufferReader = new BufferedReader(fr);
                
                // Reading stops once ready() reports no buffered data. Because the reader is
                // closed as soon as a sdcard line is seen, a rejected candidate makes the next
                // ready() call throw, which ends this source through the catch below.
                while (bufferReader.ready())
                {
                    String line = bufferReader.readLine().trim();
                    if (line.startsWith("dev_mount"))
                    {
                        // Fields are split on single spaces, so a line like "dev_mount sdcard
                        // /mnt/sdcard auto /devices/..." gives the mount point at arrStr[2]; runs
                        // of several spaces would produce empty fields and shift these indices.
                        String[] arrStr = line.split(" ");
                        if (arrStr.length >= 5 && arrStr[0].equals("dev_mount") && arrStr[1].equals("sdcard"))
                        {
                            bufferReader.close();
                            Logger.d(TAG, "arrStr[2]:" + arrStr[2]);
                            File file = new File(arrStr[2]);
                            // The candidate must exist, be a writable directory and exceed 100 MB.
                            // It is then paired with a writable primary unless it is an alias of
                            // it, or returned alone when the primary is not usable.
                            if (file != null && file.exists() && file.canWrite() && file.canWrite() && file.isDirectory() && isSpaceRight(file))
                            {                                
                                if (internalFile != null && internalFile.canWrite() && internalFile.isDirectory())
                                {
                                    if (!isSameFile(file, internalFile))
                                    {
                                        return new String[] { internalFile.getAbsolutePath(), file.getAbsolutePath() };
                                    }
                                }
                                else
                                {
                                    return new String[] { file.getAbsolutePath() };
                                }
                            }
                        }
                    }
                }                
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (bufferReader != null)
                {
                    try
                    {
                        bufferReader.close();
                    }
                    catch (IOException e)
                    {
                        
                    }
                }
            }
            
            String secondStorageDir = "";
            Map<String, String> env = System.getenv();
            if (env.containsKey("SECONDARY_STORAGE"))
            {
                // Only the first entry of a colon-separated SECONDARY_STORAGE value is used, so
                // "/storage/extSdCard:/storage/usb" gives "/storage/extSdCard"; EXTERNAL_STORAGE
                // is read only when SECONDARY_STORAGE is absent.
                secondStorageDir = env.get("SECONDARY_STORAGE").split(":")[0];
            }
            else if (env.containsKey("EXTERNAL_STORAGE"))
            {
                secondStorageDir = env.get("EXTERNAL_STORAGE");
            }
            Logger.d(TAG, "SECONDARY_STORAGE:" + secondStorageDir);
            File f = new File(secondStorageDir);
            // The pairing rule used by the other sources applies to this directory as well.
            if (f != null && f.exists() && f.canWrite() && f.isDirectory() && isSpaceRight(f))
            {
                if (internalFile != null && internalFile.canWrite() && internalFile.isDirectory())
                {
                    if (!isSameFile(f, internalFile))
                    {
                        return new String[] { internalFile.getAbsolutePath(), f.getAbsolutePath() };
                    }
                }
                else
                {
                    return new String[] { f.getAbsolutePath() };
                }
            }
            
            // rightFile is set only in the /mnt and /proc/mounts branches taken when the primary
            // directory is not writable. It is used only when the primary is also not a readable
            // directory; otherwise the primary path is returned on its own.
            if ((internalFile == null || !internalFile.canRead() || !internalFile.isDirectory()) && (rightFile != null && rightFile.canRead() && rightFile.isDirectory()))
            {
                return new String[] { rightFile.getAbsolutePath() };
            }
            else
            {
                return new String[] { Environment.getExternalStorageDirectory().getPath() };
            }
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Accepts volumes whose total capacity, in whole megabytes, is above 100. Because of integer
     * division, 100.9 MB counts as 100 and is rejected, while 101 MB passes. Before Gingerbread,
     * getTotalSpace is unavailable and every volume is accepted.
     */
    private boolean isSpaceRight(File file)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            return file.getTotalSpace() / (1024 * 1024) > 100;
        }
        else
        {
            return true;
        }
    }

    /**
     * Treats two directories as the same volume when their sorted lists of top-level names are
     * equal, so two mount points of one card compare equal, and so do two empty directories. If
     * both lists are null the result is true, and if only one is null it is false.
     */
    public boolean isSameFile(File f1, File f2)
    {
        String[] f1Child = f1.list();
        String[] f2Child = f2.list();
        if (f1Child != null)
        {
            Arrays.sort(f1Child);
        }
        if (f2Child != null)
        {
            Arrays.sort(f2Child);
        }
        return Arrays.equals(f1Child, f2Child);
    }
}
