/*
 * Exposes the shared PropertyUtil instance's whole-map and single-value lookups through an
 * instantiable object, each call reading the set current at that moment.
 */
package com.melratro.framework.dcl.util;

import java.util.Map;

public class PropertyUtilService {

    public Map<String, String> getAllProperties() {
        return PropertyUtil.getInstance().getAllProperties();
    }

    public String getProperty(String propertyName) {
        return PropertyUtil.getInstance().getProperty(propertyName);
    }

    public String getProperty(String propertyName, String defaultValue) {
        return PropertyUtil.getInstance().getProperty(propertyName, defaultValue);
    }
}
