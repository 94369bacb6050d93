/*
 * Overrides the Progress name used for a temp-table class or field.
 */
package com.melratro.framework.html.rest.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ProgressName {
    String name();
}
