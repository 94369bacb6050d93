/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl.dynamicapi;

import com.progress.open4gl.ProDataGraphMetaData;

import java.util.HashMap;
import java.util.Map;

/** Schemas of a call's temp-table and dataset parameters, by 1-based position. */
public class ResultSetSchema {
    private final Map<Integer, ProDataGraphMetaData> schemas = new HashMap<>();

    protected void put(int position, ProDataGraphMetaData schema) {
        schemas.put(position, schema);
    }

    public ProDataGraphMetaData getSchema(int position) {
        return schemas.get(position);
    }
}
