// Stand-in for AppCheckProviderFactory of Firebase App Check (firebase-appcheck): what
// FirebaseAppCheck.installAppCheckProviderFactory takes.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
