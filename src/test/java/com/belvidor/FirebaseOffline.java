package com.belvidor;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

/**
 * Firebase as a phone without its servers has it: the manifest's FirebaseInitProvider initialises it
 * before the screens run (Robolectric creates manifest providers only on demand); its https requests go
 * to BackendTestBase's closed local port, so the push-token request fails as it does offline.
 */
final class FirebaseOffline {
    private FirebaseOffline() {
    }

    static void start() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }
}
