/*
 * Fills a WalletTransactions instance's apiService: injectMembers draws one ApiService from the
 * stored provider and hands it to the static injectApiService, which sets the field.
 */
package com.belvidor.Fragments;

import com.belvidor.api.interfaces.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WalletTransactions_MembersInjector implements MembersInjector<WalletTransactions> {
  private final Provider<ApiService> apiServiceProvider;

  public WalletTransactions_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<WalletTransactions> create(
      Provider<ApiService> apiServiceProvider) {
    return new WalletTransactions_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(WalletTransactions instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * Plain assignment, so the fragment's apiService must stay visible to this package and a second
   * injection overwrites the first.
   */
  public static void injectApiService(WalletTransactions instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
