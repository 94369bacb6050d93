/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl;

import commonj.sdo.Property;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One row of a temp-table; extent fields hold lists. */
public class ProDataObject {
    private final ProDataObjectMetaData metaData;
    private final Map<String, Object> values = new HashMap<>();

    public ProDataObject(ProDataObjectMetaData metaData) {
        this.metaData = metaData;
    }

    public ProDataObjectMetaData getMetaData() {
        return metaData;
    }

    public Object get(String field) {
        return values.get(field.toLowerCase());
    }

    public void set(String field, Object value) {
        values.put(field.toLowerCase(), value);
    }

    @SuppressWarnings("rawtypes")
    public void setList(String field, List values) {
        set(field, values);
    }

    public boolean isSet(String field) {
        return values.containsKey(field.toLowerCase());
    }

    @SuppressWarnings("rawtypes")
    public List getList(String field) {
        Object value = get(field);
        return value instanceof List ? (List) value : new ArrayList<>();
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }

    public int getInt(String field) {
        Object value = get(field);
        return value == null ? 0 : ((Number) value).intValue();
    }

    /** The row's fields as SDO properties; only their names are read here. */
    public List<Property> getInstanceProperties() {
        List<Property> properties = new ArrayList<>();
        for (String name : metaData.getFieldNames()) {
            properties.add((Property) Proxy.newProxyInstance(Property.class.getClassLoader(), new Class<?>[] {Property.class},
                    (proxy, method, args) -> "getName".equals(method.getName()) ? name : null));
        }
        return properties;
    }
}
