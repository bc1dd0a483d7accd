/*
 * Dagger module that keeps a Context and builds a new DbMediaRepository from it on every provide
 * call; the Context is passed straight to the repository's constructor.
 */
package com.privebex.android.di;

import android.content.Context;

import com.privebex.android.truetarget.repository.db.DbMediaRepository;

import dagger.Module;
import dagger.Provides;

@Module
public class MediaDbModule {

    private Context context;

    public MediaDbModule(Context context){
        this.context = context;
    }

    @Provides
    public DbMediaRepository provideMediaRepo(){
        DbMediaRepository mediaRepo = new DbMediaRepository(this.context);
        return mediaRepo;
    }
}
