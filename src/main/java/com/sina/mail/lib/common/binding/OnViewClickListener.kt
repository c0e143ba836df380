/*
 * Single-method callback receiving the clicked View, so a lambda can implement it.
 */
package com.sina.mail.lib.common.binding

import android.view.View
import com.sina.mail.lib.common.callback.Callback

fun interface OnViewClickListener : Callback<View>
