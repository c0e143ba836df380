/*
 * Plain holder for one file to upload: its name, local source path, remote target folder and a
 * `from` tag marking it as picture or video.
 */
package com.sina.weipan.activity.upload;

public class UploadFile {

    public String fileName;
    public String srcPath;
    public String desPath;
    public String from; // 标识上传的是图片还是视频

    public UploadFile(String fileName, String srcPath, String desPath , String from) {
        this.fileName = fileName;
        this.srcPath = srcPath;
        this.desPath = desPath;
        this.from = from;
    }
}
