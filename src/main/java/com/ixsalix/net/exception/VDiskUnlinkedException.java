package com.ixsalix.net.exception;

/**
 * Thrown when the session has no valid token.
 */
public class VDiskUnlinkedException extends VDiskException {

    public VDiskUnlinkedException(String message) {
        super(message);
    }

    public VDiskUnlinkedException(Throwable cause) {
        super(cause);
    }
}
