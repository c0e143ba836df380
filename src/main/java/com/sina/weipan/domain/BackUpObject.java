/*
 * Holds a backup item's path and its File object on top of BaseInfo.
 */
package com.sina.weipan.domain;

import java.io.File;

/**
 * 自动备份的基类
 *
 */
public class BackUpObject extends BaseInfo {
    public String filePath;
    //文件对象
    public File file;
}
