/*
 * Base for database repositories; keeps the Android Context for subclasses to use.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;

public abstract class DbRepository {
    protected Context context;

    public DbRepository(Context context){
        this.context = context;
    }
}
