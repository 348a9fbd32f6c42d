// Stand-in for ServerValue of Firebase Realtime Database (firebase-database): the placeholder the
// tree (see FirebaseDatabase) replaces with the time of the write.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
