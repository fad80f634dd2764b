/*
 * Injects a P2PChatDetail's apiService: the provider kept from create or the constructor yields
 * one ApiService per injectMembers call, and injectApiService assigns it.
 */
package com.belvidor.Fragments;

import com.belvidor.api.interfaces.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class P2PChatDetail_MembersInjector implements MembersInjector<P2PChatDetail> {
  private final Provider<ApiService> apiServiceProvider;

  public P2PChatDetail_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<P2PChatDetail> create(Provider<ApiService> apiServiceProvider) {
    return new P2PChatDetail_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(P2PChatDetail instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * Direct write, so the target field must be reachable from this package; repeated injection
   * replaces it.
   */
  public static void injectApiService(P2PChatDetail instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
