/*
 * Exception with a fixed user-facing message meaning that data parsing failed.
 */
package com.sina.vdisk2.error

class ApiJsonException : SimpleMsgException("数据解析错误")
