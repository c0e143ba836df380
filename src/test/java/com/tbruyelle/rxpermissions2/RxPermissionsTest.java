/*
 * Drives RxPermissions end to end under Robolectric. A request for a camera permission that is not
 * held starts PermissionActivity for a result. The test builds that screen from the recorded
 * intent, answers it with a denial and hands its result back to the host, and the request emits
 * false. After the permission is granted through the application's shadow, a second request emits
 * true with no screen.
 */
package com.tbruyelle.rxpermissions2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RxPermissionsTest {

    private static final String CAMERA = Manifest.permission.CAMERA;

    @Test
    public void aMissingPermissionIsAskedThroughPermissionActivityAndAHeldOneIsNot() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        RxPermissions permissions = new RxPermissions(host);

        TestObserver<Boolean> denied = permissions.request(
                new PermissionRequest(new String[]{CAMERA}, 0, "Camera", "To scan")).test();
        // Nothing is launched for real: the shadow only records the intent started for a result,
        // and the test builds the permission screen from it.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), asked.intent.getComponent().getClassName());

        ActivityController<PermissionActivity> controller =
                Robolectric.buildActivity(PermissionActivity.class, asked.intent).setup();
        PermissionActivity screen = controller.get();
        // Answers the screen's permission callback directly with a denial, in place of the system
        // dialog.
        screen.onRequestPermissionsResult(11, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // Hands the screen's result code and data back to the host as its activity result, so the
        // pending request can reach its answer.
        shadowOf(host).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        denied.assertValue(false);

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // A held permission answers at once, without asking.
        permissions.request(CAMERA).test().assertValue(true);
    }
}
