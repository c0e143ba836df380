/*
 * Abstract AppCompat activity base that keeps a lazily created AutoDispose scope provider tied to
 * this activity's lifecycle.
 */
package com.sina.mail.lib.common.base.activity

import androidx.appcompat.app.AppCompatActivity

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

abstract class AutoDisposeActivity : AppCompatActivity() {
    private val autoDisposeScopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this)
    }
}
