/*
 * Dagger component contract backed by MediaDbModule, offering field injection into
 * VehicleDetailActivity.
 */
package com.privebex.android.di;

import com.privebex.android.truetarget.VehicleDetailActivity;

import dagger.Component;

@Component(modules = MediaDbModule.class)
public interface MediaDbComponent {
    void inject(VehicleDetailActivity activity);
}
