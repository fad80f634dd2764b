/*
 * Gives a FragmentThankYou its apiService: injectMembers fetches one ApiService from the provider
 * and passes it to the static injectApiService, which stores it on the instance.
 */
package com.belvidor.Fragments;

import com.belvidor.api.interfaces.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentThankYou_MembersInjector implements MembersInjector<FragmentThankYou> {
  private final Provider<ApiService> apiServiceProvider;

  public FragmentThankYou_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<FragmentThankYou> create(Provider<ApiService> apiServiceProvider) {
    return new FragmentThankYou_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(FragmentThankYou instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * Direct write, so the target field must be reachable from this package; repeated injection
   * replaces it.
   */
  public static void injectApiService(FragmentThankYou instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
