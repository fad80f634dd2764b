/*
 * Defines a marker annotation, ApplicationContext, retained at runtime.
 */
package com.belvidor.api.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@ApplicationContext
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationContext {

}
