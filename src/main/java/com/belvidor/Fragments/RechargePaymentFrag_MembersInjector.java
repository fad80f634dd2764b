/*
 * Fills a RechargePaymentFrag's apiService for Dagger: injectMembers draws one ApiService from the
 * stored provider and hands it to the static injectApiService, which sets the field.
 */
package com.belvidor.Fragments;

import com.belvidor.api.interfaces.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RechargePaymentFrag_MembersInjector implements MembersInjector<RechargePaymentFrag> {
  private final Provider<ApiService> apiServiceProvider;

  public RechargePaymentFrag_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<RechargePaymentFrag> create(
      Provider<ApiService> apiServiceProvider) {
    return new RechargePaymentFrag_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(RechargePaymentFrag instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * Plain assignment, so the fragment's apiService must stay visible to this package and a second
   * injection overwrites the first.
   */
  public static void injectApiService(RechargePaymentFrag instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
