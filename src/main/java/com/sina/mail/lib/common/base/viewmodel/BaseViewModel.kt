package com.sina.mail.lib.common.base.viewmodel

/*
 * 类简介：ViewModel 封装类
 * 功能介绍：通过利用 AutoDispose 实现 RxJava 的自动注销
 */
open class BaseViewModel : AutoDisposeViewModel()
