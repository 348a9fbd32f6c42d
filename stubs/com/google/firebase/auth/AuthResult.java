// Stand-in for AuthResult of Firebase Authentication (firebase-auth): the result type of a sign-in
// task (see FirebaseAuth); the app reads the signed-in user from FirebaseAuth instead.
package com.google.firebase.auth;

public interface AuthResult {
}
