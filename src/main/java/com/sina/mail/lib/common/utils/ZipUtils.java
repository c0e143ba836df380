package com.sina.mail.lib.common.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import h.a.a.a.c_2;
import h.a.a.d.l;
import net.lingala.zip4j.exception.ZipException;

public class ZipUtils {

    /**
     * Returns false only when a ZipException is thrown; other exceptions propagate. A null or
     * empty password leaves the parameters without the extra settings.
     */
    public static Boolean zipFiles(String srcFilePath, String zipFilePath, String password, boolean isWholeFolder) {
        File fileSourceZip = new File(srcFilePath);
        l zipParameters = new l();
        zipParameters.c(8);
        zipParameters.b(5);
        if (password != null && !"".equals(password)) {
            zipParameters.a(true);
            zipParameters.d(0);
            zipParameters.a(password.toCharArray());
        }
        Boolean res = true;
        try {
            c_2 zipFile = new c_2(zipFilePath);

            if (fileSourceZip.isDirectory()) {
                if (isWholeFolder) {
                    zipFile.b(fileSourceZip, zipParameters);
                } else {
                    // Without isWholeFolder, only the folder's direct entries are added, not the
                    // folder itself.
                    File[] subFiles = fileSourceZip.listFiles();
                    ArrayList<File> temp = new ArrayList<File>();
                    Collections.addAll(temp, subFiles);
                    zipFile.a(temp, zipParameters);
                }
            } else {
                zipFile.a(fileSourceZip, zipParameters);
            }

        } catch (ZipException e) {
            e.printStackTrace();
            res = false;
        }

        return res;

    }
}
