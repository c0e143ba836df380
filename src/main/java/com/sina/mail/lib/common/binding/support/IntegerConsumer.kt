package com.sina.mail.lib.common.binding.support

import io.reactivex.i0.g_2

/**
 * Fixes the type argument to Int so implementers need not repeat it.
 */
interface IntegerConsumer : g_2<Int>
