/*
 * Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): one node of the local file.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {

    private final FirebaseDatabase mDatabase;
    private final String mPath;
    private final Set<ValueEventListener> mListeners = new HashSet<>();

    DatabaseReference(FirebaseDatabase database, String path) {
        mDatabase = database;
        mPath = path;
    }

    /**
     * Delivers the node's value once, later on the main thread, as the real client does with its
     * first value, unless it is removed before; the local file does not change, so no further
     * calls come.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        mListeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mListeners.contains(listener)) {
                    return;
                }
                try {
                    listener.onDataChange(new DataSnapshot(mDatabase.readRoot().opt(mPath)));
                } catch (Exception e) {
                    listener.onCancelled(new DatabaseError(e.getMessage()));
                }
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        mListeners.remove(listener);
    }
}
