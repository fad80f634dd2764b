/*
 * Dagger factory for the Retrofit binding, built around one HttpModule and a provider of
 * OkHttpClient.
 */
package com.belvidor.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Supplies Retrofit by passing an OkHttpClient from the provider to HttpModule.provideRetrofit.
 */
public final class HttpModule_ProvideRetrofitFactory
    implements Factory<Retrofit> {
  private final HttpModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public HttpModule_ProvideRetrofitFactory(HttpModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  /**
   * Asks the provider for a client on every get. Any reuse of the resulting Retrofit comes from
   * the scoping that wraps this factory.
   */
  @Override
  public Retrofit get() {
    return provideRetrofit(module, okHttpClientProvider.get());
  }

  public static HttpModule_ProvideRetrofitFactory create(HttpModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new HttpModule_ProvideRetrofitFactory(module, okHttpClientProvider);
  }

  public static Retrofit provideRetrofit(HttpModule instance, OkHttpClient okHttpClient) {
    // If the module method returns null, this throws a NullPointerException with this message
    // rather than passing null on to dependents.
    return Preconditions.checkNotNull(instance.provideRetrofit(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
