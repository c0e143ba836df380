package com.ixsalix.net.exception;

/**
 * Thrown when a local file is missing.
 */
public class VDiskFileNotFoundException extends VDiskException {

    public VDiskFileNotFoundException(String message) {
        super(message);
    }

    public VDiskFileNotFoundException(Throwable cause) {
        super(cause);
    }
}
