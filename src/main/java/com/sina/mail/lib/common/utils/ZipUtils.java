/*
 * Adds a file, a whole folder, or a folder's direct entries to a zip archive using zip4j, with
 * normal deflate compression and optional standard zip encryption. Failures reported by zip4j as
 * ZipException are printed and turned into a false result rather than thrown.
 */
package com.sina.mail.lib.common.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipUtils {

    /**
     * Returns true unless zip4j throws ZipException. A null or empty password leaves entries
     * unencrypted. With isWholeFolder true the folder itself becomes the entry; otherwise the
     * entries from listFiles are passed to addFiles individually.
     */
    public static Boolean zipFiles(String srcFilePath, String zipFilePath, String password, boolean isWholeFolder) {
        File fileSourceZip = new File(srcFilePath);
        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        // Encryption settings are only applied when a non-empty password is given.
        if (password != null && !"".equals(password)) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            zipParameters.setPassword(password.toCharArray());
        }
        Boolean res = true;
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);

            if (fileSourceZip.isDirectory()) {
                if (isWholeFolder) {
                    zipFile.addFolder(fileSourceZip, zipParameters);
                } else {
                    File[] subFiles = fileSourceZip.listFiles();
                    ArrayList<File> temp = new ArrayList<File>();
                    Collections.addAll(temp, subFiles);
                    zipFile.addFiles(temp, zipParameters);
                }
            } else {
                zipFile.addFile(fileSourceZip, zipParameters);
            }

        } catch (ZipException e) {
            e.printStackTrace();
            res = false;
        }

        return res;

    }
}
