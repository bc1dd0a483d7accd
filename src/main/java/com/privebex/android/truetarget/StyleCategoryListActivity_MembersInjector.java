/*
 * Fills the styleRepo field of StyleCategoryListActivity. create wraps a Provider, and each
 * injectMembers call takes a fresh value from it and assigns it through injectStyleRepo.
 */
package com.privebex.android.truetarget;

import com.privebex.android.truetarget.repository.StyleRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StyleCategoryListActivity_MembersInjector
    implements MembersInjector<StyleCategoryListActivity> {
  private final Provider<StyleRepository> styleRepoProvider;

  public StyleCategoryListActivity_MembersInjector(
      Provider<StyleRepository> styleRepoProvider) {
    this.styleRepoProvider = styleRepoProvider;
  }

  public static MembersInjector<StyleCategoryListActivity> create(
      Provider<StyleRepository> styleRepoProvider) {
    return new StyleCategoryListActivity_MembersInjector(styleRepoProvider);
  }

  @Override
  public void injectMembers(StyleCategoryListActivity instance) {
    // The provider is queried once per injected instance.
    injectStyleRepo(instance, styleRepoProvider.get());
  }

  public static void injectStyleRepo(
      StyleCategoryListActivity instance, StyleRepository styleRepo) {
    // Direct field assignment works because the field is not private and the class is in the same
    // package.
    instance.styleRepo = styleRepo;
  }
}
