/*
 * Copies files and deletes files or whole directory trees through java.io.File, reporting failures
 * as IOException. deleteDirectory, cleanDirectory and forceDelete recurse through one another: a
 * directory is emptied entry by entry before it is removed itself, so a tree comes down from its
 * leaves up.
 */
package com.sina.weipan.util.fileapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations: copy, delete a file or a whole directory, empty a directory.
 */
public class FileUtils {

    /**
     * Missing parent folders of destFile are created first. The copy runs in 8192-byte chunks, so
     * a 10000-byte file takes reads of 8192 and 1808 bytes. The lengths are then compared, and the
     * modification time is carried over.
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Destination '" + parent + "' directory cannot be created");
        }
        InputStream in = new FileInputStream(srcFile);
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The output closes before the input, and each stream closes even when the copy
                // throws.
                out.close();
            }
        } finally {
            in.close();
        }
        // This runs after both streams are closed, so destFile's length counts every written byte;
        // a short copy fails here.
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
        }
        destFile.setLastModified(srcFile.lastModified());
    }

    /**
     * A missing directory counts as already deleted. Otherwise it is emptied first, because
     * File.delete removes only empty directories.
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        cleanDirectory(directory);
        if (!directory.delete()) {
            throw new IOException("Unable to delete directory " + directory + ".");
        }
    }

    public static void cleanDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            throw new IllegalArgumentException(directory + " does not exist");
        }
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException(directory + " is not a directory");
        }
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("Failed to list contents of " + directory);
        }
        // Deleting continues past a failed entry so as much as possible goes, and then only the
        // last failure is rethrown.
        IOException exception = null;
        for (File file : files) {
            try {
                forceDelete(file);
            } catch (IOException ioe) {
                exception = ioe;
            } catch (FileNotFoundException e) {
                // gone already
            }
        }
        if (exception != null) {
            throw exception;
        }
    }

    public static void forceDelete(File file) throws IOException, FileNotFoundException {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            // Existence is read before the delete so that a failed delete can tell a missing file
            // from one that could not be removed.
            boolean filePresent = file.exists();
            if (!file.delete()) {
                if (!filePresent) {
                    throw new FileNotFoundException("File does not exist: " + file);
                }
                throw new IOException("Unable to delete file: " + file);
            }
        }
    }
}
