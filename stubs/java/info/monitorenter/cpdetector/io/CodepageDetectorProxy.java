package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for cpdetector (not served): asks its detectors in the order added and returns the
 * first charset one of them names, or null.
 */
public class CodepageDetectorProxy {
    private final List<ICodepageDetector> detectors = new ArrayList<ICodepageDetector>();

    private CodepageDetectorProxy() {
    }

    public static CodepageDetectorProxy getInstance() {
        return new CodepageDetectorProxy();
    }

    public boolean add(ICodepageDetector detector) {
        return detectors.add(detector);
    }

    /** Reads at most length bytes of the stream and detects their charset. */
    public Charset detectCodepage(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int len = 0;
        int n;
        while (len < length && (n = in.read(data, len, length - len)) != -1) {
            len += n;
        }
        for (ICodepageDetector detector : detectors) {
            Charset charset = detector.detectCodepage(data, len);
            if (charset != null) {
                return charset;
            }
        }
        return null;
    }
}
