/*
 * Supplies the Application object to the dependency graph as the single Context carrying the
 * ApplicationContext qualifier.
 */
package com.belvidor.api;

import android.app.Application;
import android.content.Context;

import com.belvidor.api.interfaces.ApplicationContext;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class ApplicationModule {

    private Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    /**
     * Returns the instance passed to the constructor, so this context lives as long as the app.
     */
    @Provides
    @ApplicationContext
    @Singleton
    public Context provideContext() {
        return application;
    }
}
