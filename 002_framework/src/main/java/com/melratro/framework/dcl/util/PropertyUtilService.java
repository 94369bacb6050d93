package com.melratro.framework.dcl.util;

import java.util.Map;

/**
 * Instance facade over the PropertyUtil singleton. Each call reads the current in-memory set, so
 * reloads are visible.
 */
public class PropertyUtilService {

    public Map<String, String> getAllProperties() {
        Map<String, String> propFrwk = PropertyUtil.getInstance().getAllProperties();
        return propFrwk;
    }

    public String getProperty(String propertyName) {
        String property = PropertyUtil.getInstance().getProperty(propertyName);
        return property;
    }

    public String getProperty(String propertyName, String defaultValue) {
        String property = PropertyUtil.getInstance().getProperty(propertyName, defaultValue);
        return property;
    }
}
