/*
 * Declares an indexed list of IImage items. Items can be looked up by position or Uri, removed,
 * and closed, and the list reports a String-to-String bucket id map.
 */
package com.sina.weipan.gallery;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
    public int getCount();
    public IImage getImageAt(int i);
    public IImage getImageForUri(Uri uri);
    public int getImageIndex(IImage img);
    public boolean removeImageAt(int i);
    public boolean removeImage(IImage img);
    public boolean isEmpty();
    public void close();
    public HashMap<String, String> getBucketIds();
}
