/*
 * Exception with a fixed user-facing message saying that task creation failed.
 */
package com.sina.vdisk2.error

class InitTaskFailException : SimpleMsgException("任务创建失败")
