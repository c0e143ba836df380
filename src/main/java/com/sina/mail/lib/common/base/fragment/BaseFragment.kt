/*
 * Base for data-binding fragments. onCreateView inflates getLayoutId, and onViewCreated binds that
 * view with this fragment as lifecycle owner before calling onPrepareView for subclass setup.
 * onDestroyView drops the root view, unbinds and clears the view cache. binding stays
 * uninitialised until onViewCreated. The class also offers lazy AutoDispose scope providers and an
 * RxPermissions instance, and forwards progress calls to a BaseActivity host.
 */
package com.sina.mail.lib.common.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

abstract class BaseFragment<B : ViewDataBinding> : Fragment() {

    private var rootView: View? = null

    protected lateinit var binding: B

    private fun bindBinding(view: View) {
        @Suppress("UNCHECKED_CAST")
        binding = DataBindingUtil.bind<B>(view)!!
        // Setting the lifecycle owner lets LiveData used in binding expressions update the views
        // while the fragment is active.
        binding.lifecycleOwner = this
    }

    protected val autoDisposeOnDestroy : AndroidLifecycleScopeProvider
            by lazy {
                // Disposes on ON_DESTROY wherever the subscription started, unlike scopeProvider,
                // which uses the default corresponding events.
                AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
            }

    val scopeProvider: AndroidLifecycleScopeProvider by lazy { AndroidLifecycleScopeProvider.from(this) }

    val rxPermissions: RxPermissions by lazy { RxPermissions(this) }

    /**
     * When the host is not a BaseActivity, the cast yields null and the call does nothing.
     */
    protected fun hideActivityProgress() {
        (activity as? BaseActivity<*>)?.dismissWholePageProgress()
    }

    protected fun showWholePageProgress(cancelable : Boolean = true) {
        (activity as? BaseActivity<*>)?.showWholePageProgress(cancelable)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView = null
        binding.unbind()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindBinding(view)
        // onPrepareView runs after binding is assigned, so overrides can use binding.
        onPrepareView(savedInstanceState)
    }

    // 此处缓存跟随视图、销毁视图时，清理数据
    private var viewCache: HashMap<*, *>? = null

    open fun onPrepareView(savedInstanceState: Bundle?) {

    }

    open fun clearViewCache() {
        viewCache?.clear()
    }
}
