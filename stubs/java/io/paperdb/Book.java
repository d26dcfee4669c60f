/*
 * Stand-in for Paper's Book (see Paper): reads, writes and deletes one Serializable object per key.
 */
package io.paperdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Book {

    private final File mDir;

    Book(File dir) {
        mDir = dir;
    }

    public <T> T read(String key) {
        return read(key, null);
    }

    /**
     * The stored object, or defaultValue when the key holds none.
     */
    @SuppressWarnings("unchecked")
    public <T> T read(String key, T defaultValue) {
        File file = new File(mDir, key);
        if (!file.exists()) {
            return defaultValue;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (Exception e) {
            throw new RuntimeException("Paper can't read " + key, e);
        }
    }

    public <T> Book write(String key, T value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mDir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            throw new RuntimeException("Paper can't write " + key, e);
        }
        return this;
    }

    public void delete(String key) {
        new File(mDir, key).delete();
    }
}
