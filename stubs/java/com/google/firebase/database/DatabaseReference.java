/*
 * Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): one node of the local file.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class DatabaseReference {

    private final FirebaseDatabase mDatabase;
    private final String mPath;

    DatabaseReference(FirebaseDatabase database, String path) {
        mDatabase = database;
        mPath = path;
    }

    /**
     * Delivers the node's value once, later on the main thread, as the real client does with its
     * first value; the local file does not change, so no further calls come.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onDataChange(new DataSnapshot(mDatabase.readRoot().opt(mPath)));
                } catch (Exception e) {
                    listener.onCancelled(new DatabaseError(e.getMessage()));
                }
            }
        });
        return listener;
    }
}
