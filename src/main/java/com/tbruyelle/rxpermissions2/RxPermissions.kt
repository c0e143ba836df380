/*
 * Asks for runtime permissions and reports a single boolean. Requests whose permissions are
 * already held answer true without showing anything. Other requests go to a headless
 * RxPermissionsFragment, which starts PermissionActivity for a result. Each request gets its own
 * result code in the fragment's pending map. onActivityResult then emits the verdict on that
 * request's subject and completes it. Several requests run strictly one after another, and the
 * combined answer is true only if each one is.
 */
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.SparseArray
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Asks for permissions through PermissionActivity: a request whose permissions are all held
 * answers true at once; otherwise PermissionActivity asks, and the answer is true only if every
 * permission was granted.
 */
class RxPermissions private constructor(
    private val context: () -> Context,
    private val fragmentManager: () -> FragmentManager
) {

    /**
     * The context and fragment manager are read through lambdas each time they are used, so they
     * are current at the moment of use.
     */
    constructor(activity: FragmentActivity) :
            this({ activity }, { activity.supportFragmentManager })

    /**
     * requireContext throws if the fragment is not attached when the context is read.
     */
    constructor(fragment: Fragment) :
            this({ fragment.requireContext() }, { fragment.childFragmentManager })

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Wraps all the permissions into one PermissionRequest, with fixed defaults for its other
     * constructor arguments.
     */
    fun request(vararg permissions: String): Observable<Boolean> =
        request(PermissionRequest(permissions, 0, "", ""))

    /**
     * The requests are asked one after another; the answer is true only if all were granted.
     */
    fun request(vararg requests: PermissionRequest): Observable<Boolean> =
        Observable.fromArray(*requests)
            .concatMap { request ->
                if (request.permissions.all { isGranted(it) }) Observable.just(true)
                else Observable.defer { requestFragment().request(request) }
            }
            .all { it }
            .toObservable()

    /**
     * Reuses the fragment found under TAG, so later calls share its pending map and counter.
     * Otherwise a new fragment is added with commitNow, so it is attached before its request
     * starts an activity.
     */
    private fun requestFragment(): RxPermissionsFragment {
        val fm = fragmentManager()
        return fm.findFragmentByTag(TAG) as? RxPermissionsFragment
            ?: RxPermissionsFragment().also {
                fm.beginTransaction().add(it, TAG).commitNow()
            }
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}

/**
 * Headless fragment that starts PermissionActivity and hands its result to the waiting request.
 */
class RxPermissionsFragment : Fragment() {

    /**
     * Maps each request code to the subject of a request that is still waiting for its result.
     */
    private val pending = SparseArray<PublishSubject<Boolean>>()
    /**
     * Starts at 1 and grows with each request, so requests made through the same fragment get
     * distinct codes.
     */
    private var nextRequestCode = 1

    /**
     * A PublishSubject replays nothing, so it must already have a subscriber when the result
     * arrives. The defer in RxPermissions.request subscribes right after this returns, before the
     * started activity can deliver a result.
     */
    internal fun request(request: PermissionRequest): Observable<Boolean> {
        val subject = PublishSubject.create<Boolean>()
        val requestCode = nextRequestCode++
        pending.put(requestCode, subject)
        startActivityForResult(
            Intent(requireContext(), PermissionActivity::class.java).putExtra("request", request),
            requestCode
        )
        return subject
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for codes that are not in the map, such as other activities started by this
        // fragment, are ignored.
        val subject = pending.get(requestCode) ?: return
        pending.remove(requestCode)
        val grantResults = data?.getIntArrayExtra("com.sina.mail.PERMISSION_GRANT_RESULTS")
        // A grant needs RESULT_OK and a non-empty array of all-granted values. A cancelled
        // activity, missing data or an empty array each give false, and so does an array of
        // [GRANTED, DENIED].
        val granted = resultCode == Activity.RESULT_OK && grantResults != null
                && grantResults.isNotEmpty()
                && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        // Completes after the one value, which lets concatMap move on to the next request.
        subject.onNext(granted)
        subject.onComplete()
    }
}
