/*
 * Maps a share-status string to PUBLIC regardless of letter case, and any other value to PRIVATE.
 */
package com.sina.vdisk2.ui.file

enum class ShareStatus {
  PUBLIC, PRIVATE;

  companion object {
    @JvmStatic
    fun from(status: String) =
        if (status.uppercase() == PUBLIC.name) PUBLIC else PRIVATE
  }
}
