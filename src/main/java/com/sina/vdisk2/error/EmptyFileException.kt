/*
 * Exception with a fixed user-facing message saying that the file is empty.
 */
package com.sina.vdisk2.error

class EmptyFileException : SimpleMsgException("文件是空的")
