package com.sina.vdisk2.error

/**
 * 需要进行机器人二次校验
 */
class NeedRobotCheckException : VException("需要二次验证")
