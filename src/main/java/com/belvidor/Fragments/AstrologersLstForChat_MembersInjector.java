/*
 * Supplies an AstrologersLstForChat with its ApiService: injectMembers pulls one service from the
 * provider per call and passes it to injectApiService, which writes the field.
 */
package com.belvidor.Fragments;

import com.belvidor.api.interfaces.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AstrologersLstForChat_MembersInjector implements MembersInjector<AstrologersLstForChat> {
  private final Provider<ApiService> apiServiceProvider;

  public AstrologersLstForChat_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<AstrologersLstForChat> create(
      Provider<ApiService> apiServiceProvider) {
    return new AstrologersLstForChat_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(AstrologersLstForChat instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * Plain field assignment, so apiService on the fragment must stay visible to this package and
   * injecting twice simply overwrites the earlier value.
   */
  public static void injectApiService(AstrologersLstForChat instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
