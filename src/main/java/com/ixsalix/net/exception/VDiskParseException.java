package com.ixsalix.net.exception;

/**
 * Thrown when the answer could not be read.
 */
public class VDiskParseException extends VDiskException {

    public VDiskParseException(String message) {
        super(message);
    }

    public VDiskParseException(Throwable cause) {
        super(cause);
    }
}
