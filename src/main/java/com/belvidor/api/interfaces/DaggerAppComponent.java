/*
 * Implements AppComponent by chaining three memoized providers: an OkHttpClient provider from
 * HttpModule feeds the Retrofit provider, which feeds the ApiService provider. Each inject method
 * hands the screen to a helper that stores the shared ApiService in it through that screen's
 * members injector, and two screens receive nothing. Construction goes through Builder, which
 * supplies a default HttpModule when none was given. initialize runs in the constructor, so the
 * providers are set before any inject call. Instances are cached per component, so two separately
 * built components each create their own client and service.
 */
package com.belvidor.api.interfaces;

import com.belvidor.Fragments.AboutUs;
import com.belvidor.Fragments.AboutUs_MembersInjector;
import com.belvidor.Fragments.AstrologersLstForCall;
import com.belvidor.Fragments.AstrologersLstForCall_MembersInjector;
import com.belvidor.Fragments.AstrologersLstForChat;
import com.belvidor.Fragments.AstrologersLstForChat_MembersInjector;
import com.belvidor.Fragments.AstrologyProfile;
import com.belvidor.Fragments.AstrologyProfile_MembersInjector;
import com.belvidor.Fragments.ChatCallHistory;
import com.belvidor.Fragments.ChatCallHistory_MembersInjector;
import com.belvidor.Fragments.FragmentThankYou;
import com.belvidor.Fragments.FragmentThankYou_MembersInjector;
import com.belvidor.Fragments.OldChatFragment;
import com.belvidor.Fragments.OldChatFragment_MembersInjector;
import com.belvidor.Fragments.OrderDetailFrag;
import com.belvidor.Fragments.ProfileFrag;
import com.belvidor.Fragments.ProfileFrag_MembersInjector;
import com.belvidor.Fragments.RechargePaymentFrag;
import com.belvidor.Fragments.RechargePaymentFrag_MembersInjector;
import com.belvidor.Fragments.SupportFrag;
import com.belvidor.Fragments.SupportFrag_MembersInjector;
import com.belvidor.Fragments.WalletTransactions;
import com.belvidor.Fragments.WalletTransactions_MembersInjector;
import com.belvidor.MainActivity;
import com.belvidor.MainActivity_MembersInjector;
import com.belvidor.OtpViewActivity;
import com.belvidor.OtpViewActivity_MembersInjector;
import com.belvidor.P2PChatDetailJava;
import com.belvidor.SignInScreen;
import com.belvidor.SignInScreen_MembersInjector;
import com.belvidor.SignUpScreen;
import com.belvidor.SignUpScreen_MembersInjector;
import com.belvidor.api.ApplicationModule;
import com.belvidor.api.HttpModule;
import com.belvidor.api.HttpModule_ProvideApiServiceFactory;
import com.belvidor.api.HttpModule_ProvideHttpLoggingFactory;
import com.belvidor.api.HttpModule_ProvideRetrofitFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings("unchecked")
public final class DaggerAppComponent implements AppComponent {
  /**
   * Holds the OkHttpClient provider. initialize reads this field when building the Retrofit
   * provider, so it must be assigned first.
   */
  private Provider<OkHttpClient> provideHttpLoggingProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  /**
   * The single source of the ApiService handed to every injected screen of this component.
   */
  private Provider<ApiService> provideApiServiceProvider;

  private DaggerAppComponent(HttpModule httpModule) {
    initialize(httpModule);
  }

  /**
   * Use this when a custom HttpModule is needed; create() covers the default case.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Equivalent to builder().build(), so it always uses a fresh default HttpModule.
   */
  public static AppComponent create() {
    return builder().build();
  }

  /**
   * Order matters here: each provider is built from the field assigned just before it, so swapping
   * these statements would hand a still-null field to the next factory.
   */
  @SuppressWarnings("rawtypes")
  private void initialize(final HttpModule httpModule) {
    // DoubleCheck memoizes the first result under thread-safe double-checked locking, so every
    // later get() returns the same client.
    this.provideHttpLoggingProvider =
        DoubleCheck.provider(HttpModule_ProvideHttpLoggingFactory.create(httpModule));

    this.provideRetrofitProvider =
        DoubleCheck.provider(
            HttpModule_ProvideRetrofitFactory.create(
                httpModule, provideHttpLoggingProvider));

    // The ApiService is created lazily on the first get(), which happens during the first inject
    // call. That same get() also causes the Retrofit instance and the client to be built.
    this.provideApiServiceProvider =
        DoubleCheck.provider(
            HttpModule_ProvideApiServiceFactory.create(
                httpModule, provideRetrofitProvider));
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public void inject(SignInScreen activity) {
    injectSignInScreen(activity);
  }

  @Override
  public void inject(SignUpScreen activity) {
    injectSignUpScreen(activity);
  }

  @Override
  public void inject(OrderDetailFrag fragment) {
    // No members to inject.
  }

  @Override
  public void inject(AstrologersLstForChat fragment) {
    injectAstrologersLstForChat(fragment);
  }

  @Override
  public void inject(AstrologyProfile fragment) {
    injectAstrologyProfile(fragment);
  }

  @Override
  public void inject(AstrologersLstForCall fragment) {
    injectAstrologersLstForCall(fragment);
  }

  @Override
  public void inject(P2PChatDetailJava activity) {
    // No members to inject.
  }

  @Override
  public void inject(ChatCallHistory frag) {
    injectChatCallHistory(frag);
  }

  @Override
  public void inject(WalletTransactions frag) {
    injectWalletTransactions(frag);
  }

  @Override
  public void inject(RechargePaymentFrag frag) {
    injectRechargePaymentFrag(frag);
  }

  @Override
  public void inject(ProfileFrag frag) {
    injectProfileFrag(frag);
  }

  @Override
  public void inject(FragmentThankYou frag) {
    injectFragmentThankYou(frag);
  }

  @Override
  public void inject(SupportFrag frag) {
    injectSupportFrag(frag);
  }

  @Override
  public void inject(AboutUs frag) {
    injectAboutUs(frag);
  }

  @Override
  public void inject(OldChatFragment frag) {
    injectOldChatFragment(frag);
  }

  @Override
  public void inject(OtpViewActivity act) {
    injectOtpViewActivity(act);
  }

  /**
   * Each helper resolves the ApiService and assigns it through the screen's members injector. The
   * instance it returns is the same object passed in, and callers ignore it.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  private SignInScreen injectSignInScreen(SignInScreen instance) {
    SignInScreen_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  private SignUpScreen injectSignUpScreen(SignUpScreen instance) {
    SignUpScreen_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  private AstrologersLstForChat injectAstrologersLstForChat(AstrologersLstForChat instance) {
    AstrologersLstForChat_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  private AstrologyProfile injectAstrologyProfile(AstrologyProfile instance) {
    AstrologyProfile_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  private AstrologersLstForCall injectAstrologersLstForCall(AstrologersLstForCall instance) {
    AstrologersLstForCall_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  private ChatCallHistory injectChatCallHistory(ChatCallHistory instance) {
    ChatCallHistory_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  private WalletTransactions injectWalletTransactions(WalletTransactions instance) {
    WalletTransactions_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  private RechargePaymentFrag injectRechargePaymentFrag(RechargePaymentFrag instance) {
    RechargePaymentFrag_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  private ProfileFrag injectProfileFrag(ProfileFrag instance) {
    ProfileFrag_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  private FragmentThankYou injectFragmentThankYou(FragmentThankYou instance) {
    FragmentThankYou_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  private SupportFrag injectSupportFrag(SupportFrag instance) {
    SupportFrag_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  private AboutUs injectAboutUs(AboutUs instance) {
    AboutUs_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  private OldChatFragment injectOldChatFragment(OldChatFragment instance) {
    OldChatFragment_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  private OtpViewActivity injectOtpViewActivity(OtpViewActivity instance) {
    OtpViewActivity_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  /**
   * Collects the HttpModule before build(); each setter returns this so calls can be chained.
   */
  public static final class Builder {
    private HttpModule httpModule;

    private Builder() {
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method
     *     is a no-op.
     */
    @Deprecated
    public Builder applicationModule(ApplicationModule applicationModule) {
      // The argument is only checked for null and then dropped, so its sole effect is a
      // NullPointerException when null is passed.
      Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder httpModule(HttpModule httpModule) {
      // Rejects null at once with a NullPointerException, so a null module never reaches build().
      this.httpModule = Preconditions.checkNotNull(httpModule);
      return this;
    }

    public AppComponent build() {
      // Falls back to a default HttpModule so that create() and a bare builder().build() still
      // work; a module set earlier is used as given.
      if (httpModule == null) {
        this.httpModule = new HttpModule();
      }
      return new DaggerAppComponent(httpModule);
    }
  }
}
