package com.sina.vdisk2.ui.common

import com.sina.vdisk2.rest.pojo.ADShowPojo

import io.reactivex.i0.h_2
import io.reactivex.s
import io.reactivex.w

/**
 * Used as the error fallback in checkAdShow; it ignores the Throwable and returns s.h() for every
 * error.
 */
object EmptyOnErrorFunction: h_2<Throwable, w<out ADShowPojo>> {
    override fun apply(e: Throwable): s<ADShowPojo>? {
        return s.h()
    }
}
