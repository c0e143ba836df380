/*
 * Guesses which vendor ROM is running by checking SystemPropertyReader for a property that only
 * that ROM sets. One check reads Build.MANUFACTURER instead, and another looks for a substring in
 * the display id.
 */
package ui.statusbar

import android.os.Build

/**
 * Tells the phone maker's ROM from the system properties each one sets.
 */
object RomUtil {

    /**
     * A property counts as absent when it is null or empty.
     */
    private fun hasProperty(name: String) = !SystemPropertyReader.getProperty(name, null).isNullOrEmpty()

    fun isOnePlusRom(): Boolean = Build.MANUFACTURER.equals("OnePlus", ignoreCase = true)

    fun isHuaweiRom(): Boolean = hasProperty("ro.build.version.emui")

    fun isOPORom(): Boolean = hasProperty("ro.build.version.opporom")

    fun isMeizuRom(): Boolean =
        SystemPropertyReader.getProperty("ro.build.display.id", "")!!.contains("flyme", ignoreCase = true)

    fun isMIUIRom(): Boolean = hasProperty("ro.miui.ui.version.name")

    fun isVivoRom(): Boolean = hasProperty("ro.vivo.os.version")
}
