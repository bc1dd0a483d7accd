/*
 * Dagger module that holds a Context and, on each provide call, builds a new DbStyleRepository
 * exposed only as the StyleRepository interface.
 */
package com.privebex.android.di;

import android.content.Context;

import com.privebex.android.truetarget.repository.StyleRepository;
import com.privebex.android.truetarget.repository.db.DbStyleRepository;

import dagger.Module;
import dagger.Provides;

@Module
public class StyleDbModule {
    private Context context;

    public StyleDbModule(Context context) { this.context = context; }

    @Provides
    public StyleRepository provideStyleRepo() {
        DbStyleRepository styleRepository = new DbStyleRepository(this.context);
        return styleRepository;
    }
}
