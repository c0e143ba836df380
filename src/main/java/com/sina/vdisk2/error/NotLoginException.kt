/*
 * Exception with a fixed user-facing message saying that the user is not logged in.
 */
package com.sina.vdisk2.error

class NotLoginException : SimpleMsgException("尚未登录")
