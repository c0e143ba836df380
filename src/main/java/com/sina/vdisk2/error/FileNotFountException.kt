/*
 * Exception with a fixed user-facing message saying that the file does not exist.
 */
package com.sina.vdisk2.error

class FileNotFountException : SimpleMsgException("文件不存在")
