package com.sina.vdisk2.rest.adapter

import kotlin.reflect.KClass

/**
 * 标注错误body的类型
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ErrorType(val type: KClass<*>)
