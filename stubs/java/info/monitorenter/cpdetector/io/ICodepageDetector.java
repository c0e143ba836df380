package info.monitorenter.cpdetector.io;

import java.nio.charset.Charset;

/** Stand-in for cpdetector (not served): one way of telling the charset of some bytes. */
public interface ICodepageDetector {

    /** The charset of the first len bytes of data, or null when this detector can't tell. */
    Charset detectCodepage(byte[] data, int len);
}
