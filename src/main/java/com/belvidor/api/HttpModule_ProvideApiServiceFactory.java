/*
 * Builds an ApiService for injection by taking a Retrofit instance from its provider and handing
 * it to the module's provideApiService method, failing if that method returns null.
 */
package com.belvidor.api;

import com.belvidor.api.interfaces.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class HttpModule_ProvideApiServiceFactory
    implements Factory<ApiService> {
  private final HttpModule module;

  private final Provider<Retrofit> retrofitProvider;

  public HttpModule_ProvideApiServiceFactory(HttpModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    // Asks the provider for Retrofit on every get. Whether that is a new or a shared instance
    // depends on how the provider was bound.
    return provideApiService(module, retrofitProvider.get());
  }

  public static HttpModule_ProvideApiServiceFactory create(HttpModule module,
      Provider<Retrofit> retrofitProvider) {
    return new HttpModule_ProvideApiServiceFactory(module, retrofitProvider);
  }

  /**
   * This static form lets callers pass the module and Retrofit directly, without a factory
   * instance. A null result throws NullPointerException with the given message.
   */
  public static ApiService provideApiService(HttpModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideApiService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
