/*
 * Supplies an AstrologersLstForCall with its ApiService: injectMembers pulls one service from the
 * provider per call and passes it to injectApiService, which writes the field.
 */
package com.belvidor.Fragments;

import com.belvidor.api.interfaces.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AstrologersLstForCall_MembersInjector implements MembersInjector<AstrologersLstForCall> {
  private final Provider<ApiService> apiServiceProvider;

  public AstrologersLstForCall_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<AstrologersLstForCall> create(
      Provider<ApiService> apiServiceProvider) {
    return new AstrologersLstForCall_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(AstrologersLstForCall instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * Plain field assignment, so apiService on the fragment must stay visible to this package and
   * injecting twice simply overwrites the earlier value.
   */
  public static void injectApiService(AstrologersLstForCall instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
