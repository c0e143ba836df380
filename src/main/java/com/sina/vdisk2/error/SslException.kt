/*
 * Exception with a fixed user-facing message saying that SSL certificate verification failed.
 */
package com.sina.vdisk2.error

class SslException : SimpleMsgException("SSL证书验证失败")
