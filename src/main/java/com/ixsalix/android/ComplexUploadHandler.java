/*
 * Callback base for a chunked large-file upload, extending ProgressListener with step and
 * completion events. It adds the hooks the uploader uses to load, save and delete the stored
 * upload state, keyed by source and destination path, so a restarted upload can continue. An abort
 * flag is checked by the upload between buffers. serialize and deserialize turn Serializable state
 * into single-line Base64 text and back for storage.
 */
package com.ixsalix.android;

import android.content.Context;
import android.util.Base64;

import com.ixsalix.net.ProgressListener;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Follows a chunked upload (VDiskAPI.putLargeFileRequest): its steps, progress and result, and
 * keeps the upload's state (VDiskUploadFileInfo) so that an interrupted upload can go on.
 */
public abstract class ComplexUploadHandler extends ProgressListener {

    public enum ComplexUploadStatus {
        ComplexUploadStatusLocateHost,
        ComplexUploadStatusCreateFileSHA1,
        ComplexUploadStatusInitialize,
        ComplexUploadStatusCreateFileMD5s,
        ComplexUploadStatusUploading,
        ComplexUploadStatusMerging
    }

    protected final Context mContext;
    /**
     * Volatile because abort is usually called on a thread other than the one running the upload
     * loop that reads isAborted.
     */
    private volatile boolean mAborted;

    public ComplexUploadHandler(Context context) {
        mContext = context;
    }

    public abstract void startedWithStatus(ComplexUploadStatus status);

    public abstract void finishedWithMetadata(VDiskAPI.VDiskEntry entry);

    /**
     * Returns the saved state for this source and destination pair, letting a restarted upload
     * continue from it.
     */
    public abstract VDiskAPI.VDiskUploadFileInfo readUploadFileInfo(String srcPath, String destPath)
            throws VDiskException;

    public abstract void updateUploadFileInfo(VDiskAPI.VDiskUploadFileInfo fileInfo) throws VDiskException;

    public abstract void deleteUploadFileInfo(VDiskAPI.VDiskUploadFileInfo fileInfo);

    /** Stops the upload before its next buffer; putLargeFileRequest then throws VDiskPartialFileException. */
    public void abort() {
        // The flag is never reset here, so a handler that has been aborted stays aborted; a new
        // upload needs a new handler.
        mAborted = true;
    }

    public boolean isAborted() {
        return mAborted;
    }

    /**
     * Java-serializes the object and Base64-encodes it without line breaks, giving one line of
     * text. Any IOException, such as from a member that is not Serializable, returns null.
     */
    public String serialize(Serializable object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    public Object deserialize(String str) {
        try {
            // Reverses serialize. Any failure, such as bad Base64, a null string or a class
            // missing at read time, returns null instead of throwing.
            return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP))).readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
