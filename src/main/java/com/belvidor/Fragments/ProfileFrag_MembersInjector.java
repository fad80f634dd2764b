/*
 * Injects a ProfileFrag's apiService: the provider kept from create or the constructor yields one
 * ApiService per injectMembers call, and injectApiService assigns it.
 */
package com.belvidor.Fragments;

import com.belvidor.api.interfaces.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileFrag_MembersInjector implements MembersInjector<ProfileFrag> {
  private final Provider<ApiService> apiServiceProvider;

  public ProfileFrag_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ProfileFrag> create(Provider<ApiService> apiServiceProvider) {
    return new ProfileFrag_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(ProfileFrag instance) {
    // The provider is queried on every call, so its scope decides instance sharing.
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(ProfileFrag instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
