/*
 * Dagger component that fills a VehicleDetailActivity's repository field. The builder must be
 * given a MediaDbModule, and each inject call asks that module, through its factory's static
 * method, for a repository and hands it to the activity's members injector.
 */
package com.privebex.android.di;

import com.privebex.android.truetarget.VehicleDetailActivity;
import com.privebex.android.truetarget.VehicleDetailActivity_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerMediaDbComponent implements MediaDbComponent {
  private final MediaDbModule mediaDbModule;

  private DaggerMediaDbComponent(MediaDbModule mediaDbModuleParam) {
    this.mediaDbModule = mediaDbModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(VehicleDetailActivity vehicleDetailActivity) {
    injectVehicleDetailActivity(vehicleDetailActivity);
  }

  /**
   * Goes back to the module on every call, so each injected activity gets a DbMediaRepository
   * freshly built by provideMediaRepo; nothing is cached in this component.
   */
  private VehicleDetailActivity injectVehicleDetailActivity(
      VehicleDetailActivity instance) {
    VehicleDetailActivity_MembersInjector.injectDbMediaRepo(instance, MediaDbModule_ProvideMediaRepoFactory.provideMediaRepo(mediaDbModule));
    return instance;
  }

  public static final class Builder {
    private MediaDbModule mediaDbModule;

    private Builder() {
    }

    public Builder mediaDbModule(MediaDbModule mediaDbModule) {
      this.mediaDbModule = Preconditions.checkNotNull(mediaDbModule);
      return this;
    }

    public MediaDbComponent build() {
      // Fails here if mediaDbModule was never set, since the component has no other source for the
      // module.
      Preconditions.checkBuilderRequirement(mediaDbModule, MediaDbModule.class);
      return new DaggerMediaDbComponent(mediaDbModule);
    }
  }
}
