/*
 * Application subclass that builds the Dagger component once in onCreate, from an
 * ApplicationModule bound to this application and a new HttpModule. getComponent returns null if
 * called before onCreate has run.
 */
package com.belvidor.api;

import android.app.Application;

import com.belvidor.api.interfaces.AppComponent;
import com.belvidor.api.interfaces.DaggerAppComponent;

public class AppController extends Application {

    private AppComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        component = DaggerAppComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .httpModule(new HttpModule())
                .build();
    }

    public AppComponent getComponent() {
        return component;
    }
}
