/*
 * Sets an AstrologyProfile's apiService for Dagger: injectMembers asks the held provider for one
 * ApiService and delegates to the static injectApiService for the assignment.
 */
package com.belvidor.Fragments;

import com.belvidor.api.interfaces.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AstrologyProfile_MembersInjector implements MembersInjector<AstrologyProfile> {
  private final Provider<ApiService> apiServiceProvider;

  public AstrologyProfile_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<AstrologyProfile> create(Provider<ApiService> apiServiceProvider) {
    return new AstrologyProfile_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(AstrologyProfile instance) {
    // The provider is queried on every call, so its scope decides whether fragments get the same
    // instance.
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(AstrologyProfile instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
