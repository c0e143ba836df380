/*
 * Exception with a fixed user-facing message meaning that the server timed out.
 */
package com.sina.vdisk2.error

class ApiTimeoutException : SimpleMsgException("服务器超时")
