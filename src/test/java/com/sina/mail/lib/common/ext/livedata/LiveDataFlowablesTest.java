/*
 * Checks that toFlowable turns a LiveData into a Flowable that skips null values and stops
 * observing once cancelled. Each idle of the Robolectric main looper runs the work posted to the
 * main thread before the next assertion.
 */
package com.sina.mail.lib.common.ext.livedata;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.subscribers.TestSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveDataFlowablesTest {

    @Test
    public void valuesFlowWithoutNullsAndCancellingStopsObserving() {
        MutableLiveData<String> data = new MutableLiveData<>("a");
        TestSubscriber<String> subscriber = LiveDataFlowablesKt.toFlowable(data).test();
        shadowOf(Looper.getMainLooper()).idle();

        // The null set between "a" and "b" must not reach the subscriber, since RxJava streams
        // can't carry null.
        data.setValue(null);
        data.setValue("b");
        shadowOf(Looper.getMainLooper()).idle();
        subscriber.assertValues("a", "b");

        subscriber.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(data.hasObservers());
    }
}
