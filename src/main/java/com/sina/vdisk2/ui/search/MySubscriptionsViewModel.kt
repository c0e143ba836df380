/*
 * Holds the LiveData state for the subscriptions screen and fetches the list from the search API.
 * loadSubscriptions runs the request on the io scheduler and delivers on the main thread, passing
 * through the shared retry and resume transformers. It then wraps the result into a list of Any
 * and posts it to data. A failure shows a toast and ends the stream with no new data, and
 * refreshing is set back to false in every case.
 */
package com.sina.vdisk2.ui.search

import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.error.createResumeTransformer
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.SubscriptionsPojo
import com.sina.vdisk2.ui.main.TitleBarModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class MySubscriptionsViewModel : BaseViewModel() {

    /**
     * Shows the error message as a toast and returns an empty Observable, so the stream completes
     * without emitting and data keeps its previous list.
     */
    private object ErrorFallback : Function<Throwable, ObservableSource<out ArrayList<SubscriptionsPojo>>> {
        override fun apply(e: Throwable): Observable<ArrayList<SubscriptionsPojo>> {
            Toaster.makeText(BaseApp.instance, e.message.toString(), Toast.LENGTH_SHORT).show()
            return Observable.empty()
        }
    }


    val needLogin = MutableLiveData<Boolean>()
    val refreshing = MutableLiveData<Boolean>()
    val toolbarData = MutableLiveData<TitleBarModel>()
    val data: MutableLiveData<ArrayList<Any>> = MutableLiveData()

    init {
        // needLogin starts as false until the activity's login check posts a value.
        needLogin.postValue(false)
    }


    fun loadSubscriptions() {
        ApiManager.searchApi
                .mySubscriptions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(createGlobalRetryHandler())
                .compose(createResumeTransformer<ArrayList<SubscriptionsPojo>>())
                .doOnNext { result ->

                    val items = ArrayList<Any>()
                    // A null or empty result becomes one String item, which the activity's adapter
                    // renders with the empty-text layout.
                    if (result == null || result.isEmpty()) {
                        //未订阅其他分享者
                        items.add("您还没有订阅其他分享者")
                    } else {
                        result.forEach {
                            items.add(it)
                        }

                    }
                    // postValue lets observers receive the new list on the main thread.
                    data.postValue(items)

                }
                .onErrorResumeNext(ErrorFallback)
                .doFinally { refreshing.postValue(false) }
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe()


    }


}
