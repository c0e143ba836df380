/*
 * Exception with a fixed user-facing message saying that the task has been ended.
 */
package com.sina.vdisk2.error

class TaskCanceledException : SimpleMsgException("任务已被结束")
