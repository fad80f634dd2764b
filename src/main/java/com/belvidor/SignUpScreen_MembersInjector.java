/*
 * Dagger member injector: injectMembers fetches an ApiService from its provider on each call and
 * assigns it to SignUpScreen's apiService field through the static injectApiService, which does
 * nothing else.
 */
package com.belvidor;

import com.belvidor.api.interfaces.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpScreen_MembersInjector implements MembersInjector<SignUpScreen> {
  private final Provider<ApiService> apiServiceProvider;

  public SignUpScreen_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<SignUpScreen> create(Provider<ApiService> apiServiceProvider) {
    return new SignUpScreen_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(SignUpScreen instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(SignUpScreen instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
