/*
 * Holds the custom push permission string as a compile-time constant.
 */
package com.sina.VDisk;

public final class Manifest {
    public static final class permission {
        public static final String SINA_PUSH = "com.sina.VDisk.permission.SINA_PUSH";
    }
}
