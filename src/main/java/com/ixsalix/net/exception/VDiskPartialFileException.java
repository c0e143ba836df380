package com.ixsalix.net.exception;

/**
 * Thrown when the transfer stopped before the whole file was sent or received.
 */
public class VDiskPartialFileException extends VDiskException {

    public VDiskPartialFileException(String message) {
        super(message);
    }

    public VDiskPartialFileException(Throwable cause) {
        super(cause);
    }
}
