package info.monitorenter.cpdetector.io;

import org.mozilla.universalchardet.UniversalDetector;

import java.nio.charset.Charset;

/** Stand-in for cpdetector (not served): statistical detection, handed on to juniversalchardet. */
public class JChardetFacade implements ICodepageDetector {
    private static final JChardetFacade INSTANCE = new JChardetFacade();

    public static JChardetFacade getInstance() {
        return INSTANCE;
    }

    @Override
    public Charset detectCodepage(byte[] data, int len) {
        // Detection goes to juniversalchardet's UniversalDetector, not to the jchardet detector
        // that cpdetector's facade wraps.
        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(data, 0, len);
        detector.dataEnd();
        String name = detector.getDetectedCharset();
        if (name == null) {
            return null;
        }
        try {
            return Charset.forName(name);
        } catch (Exception e) {
            return null;
        }
    }
}
