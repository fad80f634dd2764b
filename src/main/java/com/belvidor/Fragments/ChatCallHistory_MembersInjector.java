/*
 * Sets a ChatCallHistory's apiService for Dagger: injectMembers asks the held provider for one
 * ApiService and delegates to the static injectApiService for the assignment.
 */
package com.belvidor.Fragments;

import com.belvidor.api.interfaces.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatCallHistory_MembersInjector implements MembersInjector<ChatCallHistory> {
  private final Provider<ApiService> apiServiceProvider;

  public ChatCallHistory_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ChatCallHistory> create(Provider<ApiService> apiServiceProvider) {
    return new ChatCallHistory_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(ChatCallHistory instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * Static so a caller can pass any ApiService directly without going through the provider.
   */
  public static void injectApiService(ChatCallHistory instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
