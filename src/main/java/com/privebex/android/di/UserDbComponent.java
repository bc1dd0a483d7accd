/*
 * Dagger component contract exposing a LocalUserRepository supplied by UserDbModule.
 */
package com.privebex.android.di;

import com.privebex.android.truetarget.repository.db.LocalUserRepository;

import dagger.Component;

@Component(modules = UserDbModule.class)
public interface UserDbComponent {

    LocalUserRepository getLocalUserRepo();
}
