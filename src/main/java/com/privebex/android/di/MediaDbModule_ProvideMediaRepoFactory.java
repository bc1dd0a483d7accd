/*
 * Adapts MediaDbModule to Dagger's Factory interface. Both get and the static provideMediaRepo
 * call the module's provide method, and the static form turns a null result into a
 * NullPointerException carrying the message shown.
 */
package com.privebex.android.di;

import com.privebex.android.truetarget.repository.db.DbMediaRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MediaDbModule_ProvideMediaRepoFactory implements Factory<DbMediaRepository> {
  private final MediaDbModule module;

  public MediaDbModule_ProvideMediaRepoFactory(MediaDbModule module) {  
    this.module = module;
  }

  @Override
  public DbMediaRepository get() {  
    return provideMediaRepo(module);
  }

  public static MediaDbModule_ProvideMediaRepoFactory create(MediaDbModule module) {  
    return new MediaDbModule_ProvideMediaRepoFactory(module);
  }

  public static DbMediaRepository provideMediaRepo(MediaDbModule instance) {  
    return Preconditions.checkNotNull(instance.provideMediaRepo(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
