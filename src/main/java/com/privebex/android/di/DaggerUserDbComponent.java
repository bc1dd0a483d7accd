/*
 * Dagger component that hands out LocalUserRepository instances from the UserDbModule given to its
 * builder; it injects nothing into activities.
 */
package com.privebex.android.di;

import com.privebex.android.truetarget.repository.db.LocalUserRepository;

import dagger.internal.Preconditions;

public final class DaggerUserDbComponent implements UserDbComponent {
  private final UserDbModule userDbModule;

  private DaggerUserDbComponent(UserDbModule userDbModuleParam) {
    this.userDbModule = userDbModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public LocalUserRepository getLocalUserRepo() {
    return UserDbModule_ProvideLocalUserRepoFactory.provideLocalUserRepo(userDbModule);
  }

  public static final class Builder {
    private UserDbModule userDbModule;

    private Builder() {
    }

    public Builder userDbModule(UserDbModule userDbModule) {
      this.userDbModule = Preconditions.checkNotNull(userDbModule);
      return this;
    }

    public UserDbComponent build() {
      // Fails if userDbModule was never set.
      Preconditions.checkBuilderRequirement(userDbModule, UserDbModule.class);
      return new DaggerUserDbComponent(userDbModule);
    }
  }
}
