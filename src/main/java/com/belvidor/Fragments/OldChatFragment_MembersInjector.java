/*
 * Gives an OldChatFragment its apiService: injectMembers fetches one ApiService from the provider
 * and passes it to the static injectApiService, which stores it on the instance.
 */
package com.belvidor.Fragments;

import com.belvidor.api.interfaces.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OldChatFragment_MembersInjector implements MembersInjector<OldChatFragment> {
  private final Provider<ApiService> apiServiceProvider;

  public OldChatFragment_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<OldChatFragment> create(Provider<ApiService> apiServiceProvider) {
    return new OldChatFragment_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(OldChatFragment instance) {
    // A fresh get() per call, so sharing across fragments depends on the provider's scope.
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(OldChatFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
