/*
 * Tracks whether a usable network is present through a ConnectivityManager network callback and
 * exposes the result as hasNetwork and as a stream of Boolean changes. Nothing is registered until
 * updateAvailability is first called; a later call with a different flag re-registers with a
 * changed request. Every change passes through updateNetwork, which stores the current Network and
 * emits to the subject only when it differs.
 */
package com.sina.mail.lib.common.base

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.util.Log
import com.sina.mail.lib.common.utils.NetworkUtil
import com.sina.mail.lib.common.utils.RxSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

class NetworkWatcher {

    /**
     * Null until the first call, so that call always registers; repeating the same flag later does
     * nothing.
     */
    private var lastAvailable: Boolean? = null

    /**
     * 标记当前正在使用的Network, 不是代表某种网络类型.
     */
    @Volatile
    private var currentNetwork: Network? = null

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    val isNetworkConnected: Boolean get() = NetworkUtil.isNetworkConnected(BaseApp.instance)


    val hasNetwork: Boolean get() = currentNetwork != null

    /**
     * 改变网络可用性时, 需要更新 callback
     */
    fun updateAvailability(available: Boolean) {
        reregisterCallback(available)
    }

    private fun reregisterCallback(available: Boolean) {
        if (lastAvailable == available) {
            return
        }

        lastAvailable = available

        // Clears the tracked network before re-registering, emitting false if one was set; the new
        // registration reports matching networks again through onAvailable.
        updateNetwork(null)

        val app = BaseApp.instance
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        networkCallback?.let {
            //反注册之前的callback
            try {
                cm.unregisterNetworkCallback(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val builder = NetworkRequest.Builder()

        if (!available) {
            // With available false only Wi-Fi networks match; the network must always offer
            // internet, and on API 23+ it must also be validated.
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

        // After being unregistered above, the same callback object is registered again.
        val callback = networkCallback ?: object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.e("SBLS", "[$network] onAvailable")

                updateNetwork(network)
            }

            override fun onLost(network: Network) {
                Log.e("SBLS", "[$network] onLost")

                // Only losing the tracked network clears the state, so losing another matching
                // network leaves it intact.
                if (currentNetwork == network) {
                    updateNetwork(null)
                }
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities?) {
                val isWifi = networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
                onConnectivityChanged(isWifi)
            }
        }

        networkCallback = callback

        cm.registerNetworkCallback(builder.build(), callback)
    }


    /**
     * Synchronized because it is called both from reregisterCallback and from network callbacks;
     * currentNetwork is volatile so hasNetwork sees the latest value.
     */
    @Synchronized
    private fun updateNetwork(network: Network?) {
        val changed = (currentNetwork != network)

        if (changed) {
            currentNetwork = network
            netAvailableSubject.onNext(currentNetwork != null)
        }
    }

    private fun onConnectivityChanged(isWifi: Boolean) {
        
    }

    private var disposable: Disposable? = null

    /**
     * Created on first use, seeded with the state at that moment.
     */
    private val netAvailableSubject: BehaviorSubject<Boolean> by lazy {
        val subject = BehaviorSubject.createDefault(currentNetwork != null)
        return@lazy subject
    }

    /**
     * share keeps one upstream subscription while any subscriber exists, so a subscriber that
     * joins while others are active gets only later changes, not the current value. Values are
     * delivered on the main scheduler.
     */
    val obNetAvailableChange: Observable<Boolean> by lazy {
        val subject = netAvailableSubject
        subject.subscribeOn(RxSchedulers.main)
                .doOnSubscribe { disposable = it }
                .share()
                .observeOn(RxSchedulers.main)
    }
}
