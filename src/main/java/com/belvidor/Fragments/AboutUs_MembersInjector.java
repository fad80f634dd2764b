/*
 * Fills the apiService field of an AboutUs through Dagger's MembersInjector: injectMembers takes
 * one ApiService from the stored provider and hands it to the static injectApiService, which
 * assigns it directly.
 */
package com.belvidor.Fragments;

import com.belvidor.api.interfaces.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AboutUs_MembersInjector implements MembersInjector<AboutUs> {
  private final Provider<ApiService> apiServiceProvider;

  public AboutUs_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<AboutUs> create(Provider<ApiService> apiServiceProvider) {
    return new AboutUs_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(AboutUs instance) {
    // Each call does a fresh get(), so the provider's scope decides whether instances share one
    // service.
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(AboutUs instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
