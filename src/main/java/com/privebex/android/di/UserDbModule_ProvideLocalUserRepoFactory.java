/*
 * Adapts UserDbModule to Dagger's Factory interface. get and the static provideLocalUserRepo both
 * call the module's provide method, and the static form rejects a null repository with a
 * NullPointerException carrying the message shown.
 */
package com.privebex.android.di;

import com.privebex.android.truetarget.repository.db.LocalUserRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserDbModule_ProvideLocalUserRepoFactory implements Factory<LocalUserRepository> {
  private final UserDbModule module;

  public UserDbModule_ProvideLocalUserRepoFactory(UserDbModule module) {  
    this.module = module;
  }

  @Override
  public LocalUserRepository get() {  
    return provideLocalUserRepo(module);
  }

  public static UserDbModule_ProvideLocalUserRepoFactory create(UserDbModule module) {  
    return new UserDbModule_ProvideLocalUserRepoFactory(module);
  }

  public static LocalUserRepository provideLocalUserRepo(UserDbModule instance) {  
    return Preconditions.checkNotNull(instance.provideLocalUserRepo(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
