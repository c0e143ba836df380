/*
 * Exception with a fixed user-facing message saying that the task already exists.
 */
package com.sina.vdisk2.error

class TaskDuplicateException : SimpleMsgException("任务已经存在了")
