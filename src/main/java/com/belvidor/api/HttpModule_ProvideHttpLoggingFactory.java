/*
 * Wraps the module's provideHttpLogging method as a factory that yields an OkHttpClient and takes
 * no dependencies of its own.
 */
package com.belvidor.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class HttpModule_ProvideHttpLoggingFactory
    implements Factory<OkHttpClient> {
  private final HttpModule module;

  public HttpModule_ProvideHttpLoggingFactory(HttpModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideHttpLogging(module);
  }

  public static HttpModule_ProvideHttpLoggingFactory create(HttpModule module) {
    return new HttpModule_ProvideHttpLoggingFactory(module);
  }

  /**
   * Calls the module on every get, so no caching happens here. A null client throws
   * NullPointerException.
   */
  public static OkHttpClient provideHttpLogging(HttpModule instance) {
    return Preconditions.checkNotNull(instance.provideHttpLogging(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
