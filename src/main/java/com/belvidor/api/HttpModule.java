/*
 * Builds the network clients. As Dagger singletons, one logging OkHttpClient feeds one Retrofit
 * with Gson conversion, and that Retrofit creates the ApiService. Two static helpers build
 * separate Retrofit instances outside the graph.
 */
package com.belvidor.api;

import com.belvidor.api.interfaces.ApiService;

import dagger.Provides;

import javax.inject.Singleton;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class HttpModule {

    @Provides
    @Singleton
    public OkHttpClient provideHttpLogging() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs the headers and full bodies of every request and response.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        return new OkHttpClient.Builder().addInterceptor(logging).build();
    }

    @Provides
    @Singleton
    public Retrofit provideRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(AppConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    @Provides
    @Singleton
    public ApiService provideApiService(Retrofit retrofit) {
        return retrofit.create(ApiService.class);
    }

    /**
     * Builds a new Retrofit on each call with OkHttp's default client, so it shares neither the
     * logging interceptor nor the injected singletons.
     */
    public static Retrofit getAppClient() {
        return new Retrofit.Builder()
                .baseUrl(AppConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Each call builds a new client whose interceptor sets a basic-auth Authorization header from
     * keyId and secret, replacing any existing header of that name. The base URL is read from
     * AppConstants.RAZOR_PAY_URL at call time, so changing that field affects only clients built
     * afterwards.
     */
    public static Retrofit getRazorPayClient(String keyId, String secret) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", Credentials.basic(keyId, secret))
                        .build()))
                .build();
        return new Retrofit.Builder()
                .baseUrl(AppConstants.RAZOR_PAY_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }
}
