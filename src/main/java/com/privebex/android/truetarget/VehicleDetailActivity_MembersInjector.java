/*
 * Injects a DbMediaRepository into VehicleDetailActivity's dbMediaRepo field. injectMembers asks
 * the held provider for a repository on each call and hands it to the static injectDbMediaRepo,
 * which assigns the field directly; create is a factory equivalent to the constructor.
 */
package com.privebex.android.truetarget;

import com.privebex.android.truetarget.repository.db.DbMediaRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VehicleDetailActivity_MembersInjector implements MembersInjector<VehicleDetailActivity> {
    private final Provider<DbMediaRepository> dbMediaRepoProvider;

    public VehicleDetailActivity_MembersInjector(Provider<DbMediaRepository> dbMediaRepoProvider) {
        this.dbMediaRepoProvider = dbMediaRepoProvider;
    }

    public static MembersInjector<VehicleDetailActivity> create(Provider<DbMediaRepository> dbMediaRepoProvider) {
        return new VehicleDetailActivity_MembersInjector(dbMediaRepoProvider);
    }

    @Override
    public void injectMembers(VehicleDetailActivity instance) {
        injectDbMediaRepo(instance, this.dbMediaRepoProvider.get());
    }

    public static void injectDbMediaRepo(VehicleDetailActivity instance, DbMediaRepository dbMediaRepo) {
        instance.dbMediaRepo = dbMediaRepo;
    }
}
