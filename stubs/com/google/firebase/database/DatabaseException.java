// Stand-in for DatabaseException of Firebase Realtime Database (firebase-database): a bad database
// URL or a value the tree can't hold (see FirebaseDatabase).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
