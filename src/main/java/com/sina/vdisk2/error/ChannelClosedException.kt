/*
 * Exception with an empty but non-null message, so VException's fallback text never applies.
 */
package com.sina.vdisk2.error

class ChannelClosedException : VException("")
