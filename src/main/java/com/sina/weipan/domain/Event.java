/*
 * Carries a request code, an error code and message, and an arbitrary payload.
 */
package com.sina.weipan.domain;

public class Event {
    public int requestCode;
    public int errCode;
    public String errMsg;
    public Object data;
}
