/*
 * Dagger component contract using StyleDbModule to inject into StyleCategoryListActivity.
 */
package com.privebex.android.di;

import com.privebex.android.truetarget.StyleCategoryListActivity;

import dagger.Component;

@Component(modules = StyleDbModule.class)
public interface StyleDbComponent {
    void inject(StyleCategoryListActivity styleCategoryListActivity);
}
