/*
 * Exception with a fixed message reporting a network error and asking the user to check network
 * settings.
 */
package com.sina.vdisk2.error

class NetworkException : SimpleMsgException("网络异常，请检查您的网络设置")
