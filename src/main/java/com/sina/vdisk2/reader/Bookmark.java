/*
 * Holds one saved bookmark: its file position, excerpt text and creation time in epoch
 * milliseconds.
 */
package com.sina.vdisk2.reader;

class Bookmark {
    public int position;

    public String content;

    public long addTime;
}
