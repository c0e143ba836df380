/*
 * Exception meaning nothing changed. logError skips it and never logs it.
 */
package com.sina.vdisk2.error

class NotModifiedError : VException("无修改")
