/*
 * Stand-in for the Firebase Realtime Database client, which needs Google's servers: it reads
 * the nodes from database.json, a local file beside this class on the class path.
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    /**
     * The file is read afresh each time and nothing is cached, so there is nothing to persist.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    JSONObject readRoot() throws Exception {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("database.json")) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
