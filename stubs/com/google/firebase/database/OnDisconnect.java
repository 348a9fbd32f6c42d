// Stand-in for OnDisconnect of Firebase Realtime Database (firebase-database): writes the tree (see
// FirebaseDatabase) makes when this client's connection drops (FirebaseDatabase.goOffline).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    private final FirebaseDatabase database;
    private final String path;

    OnDisconnect(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public Task<Void> removeValue() {
        database.queueOnDisconnect(path, null);
        return Tasks.forResult(null);
    }
}
