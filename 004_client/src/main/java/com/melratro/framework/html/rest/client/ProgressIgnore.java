/*
 * Marks a method or field for the facade generator to skip.
 */
package com.melratro.framework.html.rest.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ProgressIgnore {
}
