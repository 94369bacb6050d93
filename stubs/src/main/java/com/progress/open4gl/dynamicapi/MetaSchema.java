/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl.dynamicapi;

import com.progress.open4gl.ProDataGraphMetaData;

public class MetaSchema extends ResultSetSchema {

    public void addProDataGraphSchema(ProDataGraphMetaData schema, int position, int mode, boolean isTable) {
        put(position, schema);
    }
}
