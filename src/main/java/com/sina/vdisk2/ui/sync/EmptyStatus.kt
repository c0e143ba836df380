/*
 * Placeholder status with empty texts, icon resource -1 and kind 3, created once and shared
 * through StatusModel.EMPTY.
 */
package com.sina.vdisk2.ui.sync

import android.content.Context

internal class EmptyStatus : StatusModel() {

    override val value: Any = ""
    override val title: String
        get() = ""

    override fun getIconRes(context: Context): Int {
        return -1
    }

    override val subtitle: String
        get() = ""

    override val statusText: String
        get() = ""

    override val kind: Int
        get() = 3

    override val summary: String
        get() = ""

}
