/*
 * Tells AutoDispose which event ends a scope started at a given view model event: CREATED ends at
 * CLEARED, and binding after CLEARED throws LifecycleEndedException.
 */
package com.sina.mail.lib.common.base.viewmodel

import com.uber.autodispose.lifecycle.CorrespondingEventsFunction
import com.uber.autodispose.lifecycle.LifecycleEndedException

internal class ClearedEventMapper : CorrespondingEventsFunction<AutoDisposeViewModel.ViewModelEvent> {
    override fun apply(lastEvent: AutoDisposeViewModel.ViewModelEvent): AutoDisposeViewModel.ViewModelEvent {
        return when (lastEvent) {
            AutoDisposeViewModel.ViewModelEvent.CREATED -> AutoDisposeViewModel.ViewModelEvent.CLEARED
            // The when covers both enum values, so a new event needs a branch here.
            AutoDisposeViewModel.ViewModelEvent.CLEARED ->
                throw LifecycleEndedException("Cannot bind to ViewModel lifecycle after onCleared.")
        }
    }
}
