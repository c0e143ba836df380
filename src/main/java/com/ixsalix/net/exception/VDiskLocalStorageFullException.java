package com.ixsalix.net.exception;

/**
 * Thrown when the device storage is full.
 */
public class VDiskLocalStorageFullException extends VDiskException {

    public VDiskLocalStorageFullException(String message) {
        super(message);
    }

    public VDiskLocalStorageFullException(Throwable cause) {
        super(cause);
    }
}
