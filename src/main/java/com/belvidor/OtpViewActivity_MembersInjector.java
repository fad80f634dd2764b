/*
 * Dagger member injector: injectMembers takes an ApiService from the supplied provider and writes
 * it into OtpViewActivity's apiService field, and the static injectApiService does only that
 * assignment, so callers can also pass an instance directly.
 */
package com.belvidor;

import com.belvidor.api.interfaces.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OtpViewActivity_MembersInjector implements MembersInjector<OtpViewActivity> {
  private final Provider<ApiService> apiServiceProvider;

  public OtpViewActivity_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<OtpViewActivity> create(Provider<ApiService> apiServiceProvider) {
    return new OtpViewActivity_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(OtpViewActivity instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(OtpViewActivity instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
