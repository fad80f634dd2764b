package com.belvidor;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Material's SnackbarManager holds a snackbar that waits behind the one on screen by a weak reference
 * only. On the JVM a garbage collection during the hand-over drops it, and its message never shows.
 * This keeps each shown snackbar reachable until the test ends; the manager itself runs unchanged.
 */
@Implements(className = ShadowSnackbarManager.MANAGER, isInAndroidSdk = false)
public class ShadowSnackbarManager {
    static final String MANAGER = "com.google.android.material.snackbar.SnackbarManager";
    private static final String CALLBACK = MANAGER + "$Callback";
    static final List<Object> shown = new ArrayList<>();

    @RealObject
    private Object manager;

    @Implementation
    protected void show(int duration, @ClassName(CALLBACK) Object callback) {
        shown.add(callback);
        Class<?> type = ReflectionHelpers.loadClass(manager.getClass().getClassLoader(), CALLBACK);
        Shadow.directlyOn(manager, MANAGER, "show", ClassParameter.from(int.class, duration), ClassParameter.from(type, callback));
    }
}
