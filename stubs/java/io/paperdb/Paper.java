/*
 * Stand-in for the Paper library (io.paperdb), which no registry serves: a key-value store of
 * Serializable objects, one file per key in the app's files folder.
 */
package io.paperdb;

import android.content.Context;

import java.io.File;

public class Paper {

    private static File sDir;

    public static void init(Context context) {
        sDir = new File(context.getFilesDir(), "io.paperdb");
        sDir.mkdirs();
    }

    public static Book book() {
        return new Book(sDir);
    }
}
