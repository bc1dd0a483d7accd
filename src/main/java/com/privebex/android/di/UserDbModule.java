/*
 * Dagger module that keeps a Context and constructs a new LocalUserRepository from it each time
 * provideLocalUserRepo is called.
 */
package com.privebex.android.di;

import android.content.Context;

import com.privebex.android.truetarget.repository.db.LocalUserRepository;

import dagger.Module;
import dagger.Provides;

@Module
public class UserDbModule {

    private Context context;

    public UserDbModule(Context context) {
        this.context = context;
    }

    @Provides
    public LocalUserRepository provideLocalUserRepo() {
        LocalUserRepository localUserRepository = new LocalUserRepository(this.context);
        return localUserRepository;
    }

}
