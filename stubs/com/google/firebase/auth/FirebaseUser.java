// Stand-in for FirebaseUser of Firebase Authentication (firebase-auth): the user a custom token
// signed in (see FirebaseAuth).
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
