/*
 * Exception with a fixed user-facing message saying that the name cannot be used.
 */
package com.sina.vdisk2.error

class IllegalNameException : SimpleMsgException("名称不可用")
