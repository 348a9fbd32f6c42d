// Stand-in for ValueEventListener of Firebase Realtime Database (firebase-database): hears a
// place's whole value, at once and on every change (see Query).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
