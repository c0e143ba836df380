package com.ixsalix.net.exception;

/**
 * Thrown when the connection failed or broke off.
 */
public class VDiskIOException extends VDiskException {

    public VDiskIOException(String message) {
        super(message);
    }

    public VDiskIOException(Throwable cause) {
        super(cause);
    }
}
