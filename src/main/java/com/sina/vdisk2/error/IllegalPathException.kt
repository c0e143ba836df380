/*
 * Exception with a fixed user-facing message saying that the path cannot be used.
 */
package com.sina.vdisk2.error

class IllegalPathException : SimpleMsgException("路径不可用")
