/*
 * Makes a ViewModel an AutoDispose lifecycle scope. A BehaviorSubject starts at CREATED and emits
 * CLEARED in onCleared, and ClearedEventMapper maps CREATED to CLEARED. Rx streams bound to this
 * view model are therefore disposed when it is cleared.
 */
package com.sina.mail.lib.common.base.viewmodel

import androidx.lifecycle.ViewModel
import com.uber.autodispose.lifecycle.CorrespondingEventsFunction
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

abstract class AutoDisposeViewModel : ViewModel(), LifecycleScopeProvider<AutoDisposeViewModel.ViewModelEvent> {

    enum class ViewModelEvent {
        CREATED,
        CLEARED
    }

    private val lifecycleEvents: BehaviorSubject<ViewModelEvent> = BehaviorSubject.createDefault(ViewModelEvent.CREATED)

    override fun lifecycle(): Observable<ViewModelEvent> = lifecycleEvents.hide()

    override fun peekLifecycle(): ViewModelEvent? = lifecycleEvents.value

    /**
     * Peeks the current event, maps it to its end event and completes when lifecycle emits that
     * event; once cleared, the mapper throws LifecycleEndedException.
     */
    override fun requestScope(): CompletableSource = com.uber.autodispose.lifecycle.LifecycleScopes.resolveScopeFromLifecycle(this)

    override fun onCleared() {
        lifecycleEvents.onNext(ViewModelEvent.CLEARED)
        super.onCleared()
    }

    override fun correspondingEvents(): CorrespondingEventsFunction<ViewModelEvent> = correspondingEvents

    companion object {
        /**
         * One stateless mapper is shared by every view model.
         */
        private val correspondingEvents: CorrespondingEventsFunction<ViewModelEvent> = ClearedEventMapper()
    }
}
