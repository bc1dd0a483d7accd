/*
 * Adapts StyleDbModule to Dagger's Factory interface. Both get and the static provideStyleRepo
 * delegate to the module's provide method, and the static form throws a NullPointerException with
 * the message shown if that method returns null.
 */
package com.privebex.android.di;

import com.privebex.android.truetarget.repository.StyleRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StyleDbModule_ProvideStyleRepoFactory implements Factory<StyleRepository> {
  private final StyleDbModule module;

  public StyleDbModule_ProvideStyleRepoFactory(StyleDbModule module) {  
    this.module = module;
  }

  @Override
  public StyleRepository get() {  
    return provideStyleRepo(module);
  }

  public static StyleDbModule_ProvideStyleRepoFactory create(StyleDbModule module) {  
    return new StyleDbModule_ProvideStyleRepoFactory(module);
  }

  public static StyleRepository provideStyleRepo(StyleDbModule instance) {  
    return Preconditions.checkNotNull(instance.provideStyleRepo(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
