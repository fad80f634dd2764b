/*
 * Declares the Dagger component that builds its bindings from HttpModule and ApplicationModule and
 * field-injects the listed screens. @Singleton makes scoped bindings be created once per component
 * instance. Each inject overload takes one concrete screen type, and a screen must call it before
 * touching any injected member.
 */
package com.belvidor.api.interfaces;

import com.belvidor.Fragments.AboutUs;
import com.belvidor.Fragments.AstrologersLstForCall;
import com.belvidor.Fragments.AstrologersLstForChat;
import com.belvidor.Fragments.AstrologyProfile;
import com.belvidor.Fragments.ChatCallHistory;
import com.belvidor.Fragments.FragmentThankYou;
import com.belvidor.Fragments.OldChatFragment;
import com.belvidor.Fragments.OrderDetailFrag;
import com.belvidor.Fragments.ProfileFrag;
import com.belvidor.Fragments.RechargePaymentFrag;
import com.belvidor.Fragments.SupportFrag;
import com.belvidor.Fragments.WalletTransactions;
import com.belvidor.MainActivity;
import com.belvidor.OtpViewActivity;
import com.belvidor.P2PChatDetailJava;
import com.belvidor.SignInScreen;
import com.belvidor.SignUpScreen;
import com.belvidor.api.ApplicationModule;
import com.belvidor.api.HttpModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {HttpModule.class, ApplicationModule.class})
public interface AppComponent {
  // Dagger needs one overload per concrete class, so a new screen with injected fields needs its
  // own method here. A subclass passed through its superclass's overload gets only the
  // superclass's fields.
  void inject(MainActivity activity);

  void inject(SignInScreen activity);

  void inject(SignUpScreen activity);

  void inject(OrderDetailFrag fragment);

  void inject(AstrologersLstForChat fragment);

  void inject(AstrologyProfile fragment);

  void inject(AstrologersLstForCall fragment);

  void inject(P2PChatDetailJava activity);

  void inject(ChatCallHistory frag);

  void inject(WalletTransactions frag);

  void inject(RechargePaymentFrag frag);

  void inject(ProfileFrag frag);

  void inject(FragmentThankYou frag);

  void inject(SupportFrag frag);

  void inject(AboutUs frag);

  void inject(OldChatFragment frag);

  void inject(OtpViewActivity act);
}
