/*
 * Base for message-only exceptions. logError writes these as toString text at plain log level, not
 * as errors.
 */
package com.sina.vdisk2.error

open class SimpleMsgException(msg :String? = null): VException(msg)
