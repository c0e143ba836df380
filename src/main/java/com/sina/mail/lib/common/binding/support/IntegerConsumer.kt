/*
 * Names an RxJava Consumer of Int as its own type.
 */
package com.sina.mail.lib.common.binding.support

import io.reactivex.functions.Consumer

interface IntegerConsumer : Consumer<Int>
