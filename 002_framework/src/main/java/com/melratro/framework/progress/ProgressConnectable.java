/*
 * Gives subclasses the Progress connection bound to the current thread, and a translation helper
 * that bypasses the internationalization service in test mode.
 */
package com.melratro.framework.progress;

import com.melratro.framework.dcl.i18n.translateliteral.InternationalizationServiceDelegate;
import com.melratro.framework.dcl.util.PropertyUtil;
import com.melratro.framework.progress.connection.ProgressConnection;
import com.melratro.framework.progress.interceptor.ProgressMethodInterceptor;

/**
 * Classe base que fornece a conexão ao Progress da thread corrente.
 * 
 */
public abstract class ProgressConnectable {

    public ProgressConnection getConnection() {
        return ProgressMethodInterceptor.getCurrentThreadConnection();
    }


    protected String getTranslation(String stringId) {
        PropertyUtil propertyUtil = PropertyUtil.getInstance();

        String progressTest = propertyUtil.getProperty("progress.test");

        // Only a progress.test value of exactly "true" after trimming returns the id unchanged. A
        // missing value, or any other, "TRUE" included, goes through the translation service.
        if (!"true".equals(progressTest)) {

            InternationalizationServiceDelegate i18n = new InternationalizationServiceDelegate();
            return i18n.getTranslation(stringId);

        } else {
            return stringId;
        }
    }
}
