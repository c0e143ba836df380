// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
