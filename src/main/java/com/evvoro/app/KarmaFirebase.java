/*
 * Gives the Realtime Database handle of the default FirebaseApp and roots all paths at
 * environments/prod/v1, deriving the database URL from the project id when the configuration has
 * none.
 */
package com.evvoro.app;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public final class KarmaFirebase {
    private KarmaFirebase() {
    }

    public static FirebaseDatabase database() {
        // Throws if the default FirebaseApp has not been initialized.
        FirebaseApp app = FirebaseApp.getInstance();
        FirebaseOptions options = app.getOptions();
        // Keep an explicit database URL when the Firebase project provides one,
        // otherwise derive the project's default database URL.
        String databaseUrl = options.getDatabaseUrl();
        if (databaseUrl == null) {
            String projectId = options.getProjectId();
            if (projectId == null) {
                throw new DatabaseException("Failed to get FirebaseDatabase instance: Can't determine Firebase Database URL. Be sure to include a Project ID in your configuration.");
            }
            databaseUrl = "https://" + projectId + "-default-rtdb.firebaseio.com";
        }
        return FirebaseDatabase.getInstance(app, databaseUrl);
    }

    public static DatabaseReference root(FirebaseDatabase database) {
        // Every caller of either root overload reads and writes under this one fixed prod subtree.
        return database.getReference().child("environments/prod/v1");
    }

    public static DatabaseReference root() {
        return root(database());
    }
}
