/*
 * Dagger component that injects a StyleRepository into a StyleCategoryListActivity. The builder
 * requires a StyleDbModule; on each inject the module's factory produces a repository and the
 * activity's members injector assigns it.
 */
package com.privebex.android.di;

import com.privebex.android.truetarget.StyleCategoryListActivity;
import com.privebex.android.truetarget.StyleCategoryListActivity_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerStyleDbComponent implements StyleDbComponent {
  private final StyleDbModule styleDbModule;

  private DaggerStyleDbComponent(StyleDbModule styleDbModuleParam) {
    this.styleDbModule = styleDbModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(StyleCategoryListActivity styleCategoryListActivity) {
    injectStyleCategoryListActivity(styleCategoryListActivity);
  }

  private StyleCategoryListActivity injectStyleCategoryListActivity(
      StyleCategoryListActivity instance) {
    // The repository comes back typed as the StyleRepository interface, and a new one is built per
    // call because the module constructs it each time.
    StyleCategoryListActivity_MembersInjector.injectStyleRepo(instance, StyleDbModule_ProvideStyleRepoFactory.provideStyleRepo(styleDbModule));
    return instance;
  }

  public static final class Builder {
    private StyleDbModule styleDbModule;

    private Builder() {
    }

    public Builder styleDbModule(StyleDbModule styleDbModule) {
      // A null module is rejected immediately rather than at build time.
      this.styleDbModule = Preconditions.checkNotNull(styleDbModule);
      return this;
    }

    public StyleDbComponent build() {
      Preconditions.checkBuilderRequirement(styleDbModule, StyleDbModule.class);
      return new DaggerStyleDbComponent(styleDbModule);
    }
  }
}
