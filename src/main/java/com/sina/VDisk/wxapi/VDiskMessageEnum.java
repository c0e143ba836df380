/*
 * Three share targets, each pairing a lowercase key with a Chinese display label.
 */
package com.sina.VDisk.wxapi;

public enum VDiskMessageEnum {

    WEIXIN("weixin", "微信"), WEIBO("weibo","微博"),OTHER("other","其他");
    public String messageKey;
    public String messageValue;

    private VDiskMessageEnum(String key, String value) {
        this.messageKey = key;
        this.messageValue = value;
    }
}
