/*
 * Persists one string in a file at a fixed path and reads it back. A null path makes writeCache do
 * nothing and readCache return null. readCache also returns null when the file is missing or
 * cannot be read.
 */
package com.ixsalix.cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class VDiskFileCache implements IVDiskCache {

    private String cachePath;

    public VDiskFileCache(String cachePath) {
        this.cachePath = cachePath;
    }

    @Override
    public String readCache() {
        if (this.cachePath != null) {
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(this.cachePath);
                br = new BufferedReader(fr);
                StringBuilder cache = new StringBuilder();
                String str = "";
                // readLine strips line terminators, so text written as "a\nb" reads back as "ab".
                while ((str = br.readLine()) != null) {
                    cache.append(str);
                }
                return cache.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block still runs after the return above, and close errors are
                // ignored.
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException e) {
                    }
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void writeCache(String json) {
        if (this.cachePath != null) {
            BufferedWriter bw = null;
            try {
                File file = new File(cachePath);
                // getParentFile() is null for a bare name such as "cache.json", so the path needs
                // a directory part. A failed mkdirs surfaces as the FileNotFoundException below.
                if (!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                // FileOutputStream truncates an existing file, so each write replaces the whole
                // earlier contents.
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.cachePath)));
                bw.write(json);
                bw.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

    }
}
