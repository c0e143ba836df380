/*
 * Keeps track of one shown dialog fragment at a time, in state shared by all instances.
 * showFragment dismisses whatever tag is current, wraps the new fragment's dismiss listener and
 * records it; dismissFragment or that wrapped listener clears the record. The fragment is held
 * weakly, so a collected fragment simply stops matching. showFragment and dismissFragment must run
 * on the main thread, and getOrCreateHelper caches helper subclasses per plain DialogHelper
 * instance.
 */
package com.sina.mail.lib.common.dialog

import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.lang.ref.WeakReference

open class DialogHelper {

    companion object {
        /**
         * Companion fields, so every DialogHelper and subclass instance reads and writes the same
         * current entry.
         */
        private var currentFragment: WeakReference<BaseDialogFragment>? =
            null
        private var currentTag: String? = null
    }

    /**
     * Compares against the fragment's own argument tag rather than currentTag. A mismatched or
     * null tag, or a collected fragment, yields null.
     */
    fun findFragment(tag: String?): DialogFragment? {
        val fragment = currentFragment?.get()
        return if (fragment?.getFragmentTag() == tag) {
            fragment
        } else {
            null
        }
    }

    private fun clearCurrentFragment() {
        currentFragment?.clear()
        currentFragment = null
        currentTag = null
    }

    protected fun showFragment(
        fragment: BaseDialogFragment,
        fragmentManager: FragmentManager,
        tag: String
    ) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw IllegalAccessException("Only access on UI thread!")
        }
        val current = currentFragment?.get()
        // Showing the same live fragment again under the current tag does nothing. A fragment that
        // is being removed falls through and is shown again.
        if (current?.getFragmentTag() == currentTag && current == fragment && current?.isRemoving == false) {
            return
        }
        // Dismisses the previous dialog first, which also clears the shared entry before the new
        // one is recorded.
        if (currentTag != null) {
            dismissFragment(currentTag)
        }
        try {
            attachDismissListener(fragment)
            fragment.show(fragmentManager, tag)
            // The entry is recorded only after show returns, so if show throws, the shared entry
            // is not updated to this fragment.
            currentFragment = WeakReference(fragment)
            currentTag = tag
        } catch (e: Exception) {
            // Failures while showing are ignored.
        }
    }

    /**
     * Held per instance and overwritten on each show. The fragment keeps its own reference to the
     * wrapper.
     */
    private var dismissCallback: ((BaseDialogFragment) -> Unit)? = null

    /**
     * Removes the dismiss listener from the fragment still recorded, so that fragment neither
     * touches the shared entry nor runs its own listener later.
     */
    private fun attachDismissListener(fragment: BaseDialogFragment) {
        val current = currentFragment?.get()
        if (current?.getDismissListener() != null) {
            current.setDismissListener(null)
        }
        val oldListener = fragment.getDismissListener()
        // Wraps the fragment's own listener. The shared entry is cleared only while the dismissed
        // fragment is still the current one and its tag still matches currentTag.
        dismissCallback = {
            oldListener?.invoke(it)
            if (currentTag != null && currentTag == it.getFragmentTag() && currentFragment?.get() === it) {
                clearCurrentFragment()
            }
        }
        fragment.setDismissListener(dismissCallback)
    }

    fun dismissFragment(tag: String?) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw IllegalAccessException("Only access on UI thread!")
        }
        // A tag that is not the current one does nothing, and that includes null while something
        // is shown.
        if (tag != currentTag) {
            return
        }
        currentFragment?.get()?.let { last ->
            clearCurrentFragment()
            try {
                last.dismissAllowingStateLoss()
            } catch (e: Exception) {
                // Failures while dismissing are ignored.
            }
        }
    }

    /**
     * Cache of helper objects keyed by class, held by this instance only.
     */
    private val helpers = mutableMapOf<Class<out DialogHelper>, DialogHelper>()

    @Suppress("UNCHECKED_CAST")
    fun <T : DialogHelper> getOrCreateHelper(helperClass: Class<T>): T {
        if (javaClass != DialogHelper::class.java) {
            throw IllegalAccessException("Only DialogHelper.class's instance can access appoint(), not sub class!")
        }
        return helpers[helperClass] as T? ?: helperClass.newInstance().also {
            helpers[helperClass] = it
        }
    }

}
