package com.sina.VDisk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
