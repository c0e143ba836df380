/*
 * Describes one scanned file for automatic backup: scan id, name, size, path, type and a text
 * permission flag ("1" public, "0" private), plus a SharedPreferences handle.
 */
package com.sina.weipan.domain;

import android.content.SharedPreferences;

/**
 * 自动备份的实体数据模型
 */
public class ImageItem {
    // 扫描后的文件id
    public Integer imageId;
    // 文件名
    public String imageName;
    public SharedPreferences prefs;
    // 文件大小
    public long imageSize;
    // 文件路径
    public String imagePath;
    //文件类型
    public String imageType;
    //权限，共有1或私有0
    public String imageAuth;

}
