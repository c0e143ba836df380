/*
 * Exception with a fixed user-facing message saying that the path is too long.
 */
package com.sina.vdisk2.error

class PathTooLongException : SimpleMsgException("路径太长了")
