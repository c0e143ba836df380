package com.sina.vdisk2.rest.adapter

import kotlin.reflect.KClass

/**
 * Tells the Retrofit error call adapter what type of object to parse the error to. If none is
 * specified, it will attempt to parse as BaseApiError.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ErrorBodyType(val type: KClass<out Any>)
