/*
 * An RxJava error consumer that swallows every throwable it receives.
 */
package com.sina.vdisk2.ui.file

import io.reactivex.functions.Consumer

class ErrorIgnorer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        //do nothing.
    }
}
