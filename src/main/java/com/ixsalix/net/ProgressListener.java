package com.ixsalix.net;

/**
 * Told how far a transfer has come, at most once per progressInterval() ms; bufferSize() is the
 * size of the copy buffer.
 */
public abstract class ProgressListener {

    public abstract void onProgress(long bytes, long total);

    public long progressInterval() {
        return 500;
    }

    public int bufferSize() {
        return 8 * 1024;
    }
}
