/*
 * Declares the type a method's generated procedure returns as an output parameter.
 */
package com.melratro.framework.html.rest.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ProgressReturn {
    Class<?> returnType();
}
