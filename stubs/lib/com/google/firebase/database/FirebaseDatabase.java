// Stand-in for firebase-database (com.google.firebase.database), not served by any registry.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in-memory database: values written through references are kept by path for the life of the
 * process.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /**
     * Each path is stored flat, so writing a parent leaves its children in place, while Firebase
     * replaces the whole subtree.
     */
    synchronized void write(String path, Object value) {
        values.put(path, value);
    }

    /**
     * Every path written so far with its value, in the order first written; a pushed child's path
     * is its parent path, "/" and the generated key.
     */
    public static Map<String, Object> getStoredValues() {
        FirebaseDatabase database = getInstance();
        synchronized (database) {
            return new LinkedHashMap<>(database.values);
        }
    }
}
