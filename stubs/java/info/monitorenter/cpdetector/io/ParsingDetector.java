package info.monitorenter.cpdetector.io;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for cpdetector (not served): the charset an XML or HTML text declares. */
public class ParsingDetector implements ICodepageDetector {
    private static final Pattern DECLARATION = Pattern.compile(
            "(?:encoding|charset)\\s*=\\s*[\"']?([A-Za-z0-9._:-]+)", Pattern.CASE_INSENSITIVE);

    /**
     * verbose is ignored here; cpdetector's ParsingDetector prints debug output when it is set.
     */
    public ParsingDetector(boolean verbose) {
    }

    @Override
    public Charset detectCodepage(byte[] data, int len) {
        Matcher m = DECLARATION.matcher(new String(data, 0, len, Charset.forName("ISO-8859-1")));
        if (m.find()) {
            try {
                return Charset.forName(m.group(1));
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
