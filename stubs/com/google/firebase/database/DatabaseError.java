// Stand-in for DatabaseError of Firebase Realtime Database (firebase-database). The in-memory tree
// (see FirebaseDatabase) has no security rules, so it cancels no listener and makes no error; the
// class is here as the type the listeners name.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
