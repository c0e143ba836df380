/*
 * Login authentication failure. The global retry handler attempts a silent re-login on it, and
 * logError ignores it.
 */
package com.sina.vdisk2.error

class UnauthorizedException() : VException("登录认证失败")
