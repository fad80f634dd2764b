/*
 * Launches the splash screen with four permissions already granted and steps Robolectric's paused
 * main looper by hand. It checks that the splash hands over to the home screen between 2.4 and 2.6
 * seconds, passes on the fromNotification extra and finishes itself. It then checks that the home
 * screen it starts shows the title Home.
 */
package com.belvidor;

import android.Manifest;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends BackendTestBase {

    @Test
    public void opensHomeAfterTheSplashWithThePermissionsGranted() {
        shadowOf(RuntimeEnvironment_application()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA);
        Intent launch = new Intent(context(), SplashScreen.class).putExtra("fromNotification", true);
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, launch).setup();
        // Only these idles move time forward: 2400 ms is not yet enough for the splash to start
        // anything, and 200 ms more is.
        ShadowLooper.idleMainLooper(2400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromNotification", false));
        assertTrue(splash.get().isFinishing());

        // The intent the splash started is fed straight into a new home activity.
        AppCompatActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Home", home.getSupportActionBar().getTitle().toString());
    }

    /**
     * Returns Robolectric's application so that its shadow can grant the permissions.
     */
    private static android.app.Application RuntimeEnvironment_application() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
