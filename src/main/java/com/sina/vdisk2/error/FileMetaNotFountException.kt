/*
 * Exception with a fixed user-facing message saying that the file metadata does not exist.
 */
package com.sina.vdisk2.error

class FileMetaNotFountException : SimpleMsgException("文件元数据不存在")
