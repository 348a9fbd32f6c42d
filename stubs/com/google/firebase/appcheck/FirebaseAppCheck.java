// Stand-in for FirebaseAppCheck of Firebase App Check (firebase-appcheck), which no registry here
// serves. The app installs its attestation provider factory at start; the stand-in database and
// auth ask for no App Check token, so the factory is only kept, one per FirebaseApp.
package com.google.firebase.appcheck;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAppCheck {
    private static final Map<String, FirebaseAppCheck> INSTANCES = new HashMap<>();

    private AppCheckProviderFactory providerFactory;

    private FirebaseAppCheck() {
    }

    public static FirebaseAppCheck getInstance() {
        String app = FirebaseApp.getInstance().getName();
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(app, name -> new FirebaseAppCheck());
        }
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        providerFactory = factory;
    }
}
