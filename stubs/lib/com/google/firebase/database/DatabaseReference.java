// Stand-in for firebase-database (com.google.firebase.database), not served by any registry.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * A child under a new unique key.
     */
    public DatabaseReference push() {
        // Keys are random UUIDs, while Firebase's push IDs are ordered by time, so sibling keys
        // here do not sort in creation order.
        return new DatabaseReference(database, path + "/" + UUID.randomUUID());
    }

    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }
}
