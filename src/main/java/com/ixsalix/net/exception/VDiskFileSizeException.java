package com.ixsalix.net.exception;

/**
 * Thrown when the file is too large for a simple upload.
 */
public class VDiskFileSizeException extends VDiskException {

    public VDiskFileSizeException(String message) {
        super(message);
    }

    public VDiskFileSizeException(Throwable cause) {
        super(cause);
    }
}
