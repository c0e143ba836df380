/*
 * Shows the error's message in a short toast, then returns an empty Maybe so the Alipay order
 * chain completes quietly instead of failing.
 */
package com.sina.vdisk2.ui.common

import android.widget.Toast
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.rest.pojo.AliPayPojo
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.functions.Function

internal val AliPayErrorFallback = Function<Throwable, MaybeSource<out AliPayPojo>> { e ->
    Toaster.makeText(BaseApp.app, e.message.toString(), Toast.LENGTH_SHORT).show()
    Maybe.empty()
}
