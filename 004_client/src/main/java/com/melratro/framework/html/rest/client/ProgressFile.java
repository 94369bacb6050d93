/*
 * Gives the Progress file path for a class, read by reflection at runtime.
 */
package com.melratro.framework.html.rest.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ProgressFile {
    String name();
}
