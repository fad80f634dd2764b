package com.belvidor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.belvidor.Utils.SharedPref;
import com.belvidor.api.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in, with the app's addresses pointed at it and the
 * host's network up over Wi-Fi, as a phone would have it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSnackbarManager.class)
public abstract class BackendTestBase {
    static {
        // The app's HTTP callbacks run on the main thread on a phone: Retrofit does so on Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        // Nothing leaves this machine: https requests to outside hosts (push-token service, the call
        // provider's hang-up) go to a closed local port and fail as they do offline.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
    }

    protected BackendStub backend;

    @Before
    public void startBackend() {
        backend = BackendStub.start(0);
        String base = backend.baseUrl();
        AppConstants.BASE_URL = base + "/json/";
        AppConstants.ImagesPath = base + "/admin/images/";
        AppConstants.BannerImagesPath = base + "/images/banner_img/";
        AppConstants.RAZOR_PAY_URL = base + "/v1/";
        AppConstants.LIVE_CALL_URL = base + "/live_call_dat_get.php";
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void stopBackend() {
        backend.stop();
        ShadowSnackbarManager.shown.clear();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the seeded user 1 as signed in, as SignInScreen does after a login. */
    protected static SharedPref signIn() {
        SharedPref pref = new SharedPref(context());
        pref.setUserId("1");
        pref.setEmail("test.user@example.com");
        pref.setName("Test User");
        pref.setMobile("9876500001");
        return pref;
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds; at most ten
     * seconds.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
