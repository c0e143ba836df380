/*
 * Maps download status codes 0 through 4 to names; any other value throws
 * IllegalArgumentException.
 */
package com.sina.vdisk2.db

import kotlin.jvm.JvmStatic

class DownloadStatus {

    companion object {

        /**
         * Download status name
         */
        @JvmStatic
        fun toStatusText(status: Int): String {
            // For example, 4 gives "COMPLETED", the status the DAO queries filter with status = 4.
            return when (status) {
                0 -> "WAITING"
                1 -> "WORKING"
                2 -> "SUSPEND"
                3 -> "ERROR"
                4 -> "COMPLETED"
                else -> throw IllegalArgumentException("unknown status $status")
            }
        }
    }
}
