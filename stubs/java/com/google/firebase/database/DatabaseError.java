/*
 * Stand-in for Firebase's DatabaseError (see FirebaseDatabase): why a node could not be read.
 */
package com.google.firebase.database;

public class DatabaseError {

    final String message;

    DatabaseError(String message) {
        this.message = message;
    }
}
