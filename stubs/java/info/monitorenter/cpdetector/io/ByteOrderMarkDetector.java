package info.monitorenter.cpdetector.io;

import java.nio.charset.Charset;

/** Stand-in for cpdetector (not served): the charset a byte order mark names. */
public class ByteOrderMarkDetector implements ICodepageDetector {

    @Override
    public Charset detectCodepage(byte[] data, int len) {
        if (len >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            return Charset.forName("UTF-8");
        }
        if (len >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            return Charset.forName("UTF-16BE");
        }
        if (len >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            return Charset.forName("UTF-16LE");
        }
        return null;
    }
}
