package com.melratro.framework.dcl.i18n.translateliteral;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Traduz literais pelo bundle "literals" do classpath; um literal sem traducao volta como veio.
 */
public class InternationalizationServiceDelegate {

    public String getTranslation(String stringId) {
        try {
            return ResourceBundle.getBundle("literals").getString(stringId);
        } catch (MissingResourceException e) {
            return stringId;
        }
    }
}
