/*
 * Guesses the encoding of a text file with cpdetector and returns a charset name for reading it.
 * The detected name is kept only when it exactly matches one in the fixed list. A null result, any
 * name not in the list, or an exception while opening or reading the file all fall back to GBK.
 */
package com.sina.vdisk2.reader;

import android.util.Log;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.ByteOrderMarkDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CharsetUtil {

    /**
     * Matching against Charset.name() is exact and case-sensitive, so an entry is used only if it
     * is spelled the way the detector reports it.
     */
    private static String[] charsetNames = {"ANSI", "GB2132", "GBK", "GB18030", "UTF-16LE", "UTF-8"};
    private static List<String> charsetList = new ArrayList<>();
    static {
        for (String name : charsetNames) {
            charsetList.add(name);
        }
    }

    public static String detectCharset(String filePath) {
        String mCharset = "GBK";

        CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
        // The proxy asks its detectors in the order they were added: byte-order mark first, then
        // parsing, jchardet and ASCII.
        detector.add(new ByteOrderMarkDetector());
        detector.add(new ParsingDetector(true));
        detector.add(JChardetFacade.getInstance());
        detector.add(ASCIIDetector.getInstance());

        FileInputStream fileInputStream = null;
        Charset charset = null;

        try {
            fileInputStream = new FileInputStream(filePath);

            // Only the first 512 bytes are examined. A file whose non-ASCII text starts later may
            // be reported as US-ASCII, which is not in the list, so the result is GBK.
            charset = detector.detectCodepage(new BufferedInputStream(fileInputStream), 512);
            if (charset != null) {
                String name = charset.name();

                // For example, a detected UTF-8 keeps "UTF-8", while windows-1252 leaves the GBK
                // default.
                if (charsetList.contains(name)) {
                    mCharset = name;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("ChartSetUtil", "charset: " + (charset == null ? "null" : charset.name()) + ", mCharset: " + mCharset);
        return mCharset;
    }
}
