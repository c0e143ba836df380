// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
package com.sina.weibo.sdk.constant;

public class Constants {
    /** The Weibo app's package; WeiboSDK replaces it with the one it finds installed. */
    public static String WEIBO_NAME = "com.sina.weibo";
}
