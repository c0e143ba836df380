package com.sina.vdisk2.ui.common

import com.sina.vdisk2.rest.pojo.ADShowPojo

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Used as the error fallback in checkAdShow; it ignores the Throwable and returns an empty Observable for every
 * error.
 */
object EmptyOnErrorFunction: Function<Throwable, ObservableSource<out ADShowPojo>> {
    override fun apply(e: Throwable): Observable<ADShowPojo> {
        return Observable.empty()
    }
}
