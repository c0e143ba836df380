/*
 * Callback taking the toggled CompoundButton and its new checked state.
 */
package com.sina.mail.lib.common.binding

import android.widget.CompoundButton
import com.sina.mail.lib.common.callback.BiCallback

interface OnCheckedChangeListener: BiCallback<CompoundButton, Boolean>
