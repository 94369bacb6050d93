package com.melratro.framework.html.generic.i18n;

import java.util.ResourceBundle;

/**
 * Traducoes das mensagens do framework HTML, lidas do bundle i18n/messages.
 */
public class I18NUtils {

	private static final String BUNDLE = "i18n/messages";

	public static String getTranslation(String key) {
		return ResourceBundle.getBundle(BUNDLE).getString(key);
	}
}
