/*
 * Fills a SupportFrag's apiService for Dagger: injectMembers draws one ApiService from the stored
 * provider and hands it to the static injectApiService, which sets the field.
 */
package com.belvidor.Fragments;

import com.belvidor.api.interfaces.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SupportFrag_MembersInjector implements MembersInjector<SupportFrag> {
  private final Provider<ApiService> apiServiceProvider;

  public SupportFrag_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<SupportFrag> create(Provider<ApiService> apiServiceProvider) {
    return new SupportFrag_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(SupportFrag instance) {
    // Each call does a fresh get(), so the provider's scope governs sharing.
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(SupportFrag instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
