package com.ixsalix.net.exception;

/**
 * The server answered with an error: error is its error code (the HTTP status when the body
 * names none; 304 = not modified).
 */
public class VDiskServerException extends VDiskException {
    public final int error;
    public final int status;

    public VDiskServerException(int status, int error, String message) {
        super(message);
        this.status = status;
        this.error = error;
    }
}
