package info.monitorenter.cpdetector.io;

import java.nio.charset.Charset;

/** Stand-in for cpdetector (not served): US-ASCII when no byte has the high bit set. */
public class ASCIIDetector implements ICodepageDetector {
    private static final ASCIIDetector INSTANCE = new ASCIIDetector();

    public static ASCIIDetector getInstance() {
        return INSTANCE;
    }

    @Override
    public Charset detectCodepage(byte[] data, int len) {
        for (int i = 0; i < len; i++) {
            if ((data[i] & 0x80) != 0) {
                return null;
            }
        }
        return Charset.forName("US-ASCII");
    }
}
