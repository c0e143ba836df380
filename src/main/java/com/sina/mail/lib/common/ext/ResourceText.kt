/*
 * Picks a resource text when the id is non-zero and otherwise falls back to the given text. For
 * example, getString2(ctx, 0, null) returns "".
 */
package com.sina.mail.lib.common.ext

import android.content.Context
import androidx.annotation.StringRes

fun getText2(
    context: Context,
    @StringRes textRes: Int,
    textDef: CharSequence?
): CharSequence = if (textRes != 0) context.getText(textRes) else if (textDef.isNullOrEmpty()) "" else textDef

fun getString2(
    context: Context,
    @StringRes textRes: Int,
    defText: String?
): String = if (textRes != 0) context.getString(textRes) else if (defText.isNullOrEmpty()) "" else defText
