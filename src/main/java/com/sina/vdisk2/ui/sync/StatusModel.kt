/*
 * Base for sync status items. Subclasses supply the title, subtitle, icon, kind and summary, while
 * the byte counters here produce a whole-number percent and formatted size text. updateTexts must
 * be called after the counters change, because nothing recomputes the text on its own. EMPTY gives
 * one lazily created EmptyStatus.
 */
package com.sina.vdisk2.ui.sync

import android.content.Context
import androidx.annotation.ColorRes
import com.sina.mail.lib.common.ext.formatSize
import java.text.NumberFormat

abstract class StatusModel {
    var totalBytes: Long = 0
    var doneBytes: Long = 0
    var totalText: String = ""
        protected set
    var doneText: String = ""
        protected set
    var percentText: String = ""
        protected set

    abstract val value: Any
    @ColorRes
    abstract fun getIconRes(context: Context): Int
    abstract val title: String
    abstract val subtitle: String
    abstract val statusText: String
    abstract val kind: Int
    abstract val summary: String


    /**
     * Integer division truncates, so 999 of 1000 bytes gives 99; a totalBytes of 0 gives 0 instead
     * of dividing by zero.
     */
    val percent: Int
        get() = if(totalBytes == 0L) 0 else (doneBytes * 100 / totalBytes).toInt()

    private fun formatPercent(): String {

        // A fraction formatted as a locale percent with at least two decimals, so 1 of 3 bytes
        // gives about 33.33%.
        val d = if(totalBytes == 0L) 0.0 else doneBytes * 1.0 / totalBytes
        val numberFormatInstance = NumberFormat.getPercentInstance()
        numberFormatInstance.minimumFractionDigits = 2

        return numberFormatInstance.format(d)
    }

    fun updateTexts() {
        totalText = formatSize(doneBytes)
        doneText = formatSize(totalBytes)
        // Joined as two formatted sizes separated by a slash.
        percentText = "$totalText/$doneText"

        setTitleText("$doneBytes/$totalBytes")
        setSubtitleText(formatPercent())
    }


    companion object {
        val EMPTY: StatusModel
            get() = emptyLazy.value

        /**
         * Kotlin's lazy is synchronized by default, so every thread gets the same instance.
         */
        private val emptyLazy = lazy { EmptyStatus() }
    }


    protected fun setTitleText(str: String) {}
    protected fun setSubtitleText(str: String) {}

}
