/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl;

import java.util.ArrayList;
import java.util.List;

/** Schema of one temp-table: its fields with their extents and data type codes. */
public class ProDataObjectMetaData {
    private final String tableName;
    private final String[] names;
    private final int[] extents;
    private final int[] types;

    public ProDataObjectMetaData(String tableName, int fieldCount, boolean bimage, int numIndexes, String indexes,
            String xmlns, String xmlPrefix) {
        this.tableName = tableName;
        this.names = new String[fieldCount];
        this.extents = new int[fieldCount];
        this.types = new int[fieldCount];
    }

    public void setFieldMetaData(int position, String name, int extent, int type, int index, int flags) {
        names[position - 1] = name;
        extents[position - 1] = extent;
        types[position - 1] = type;
    }

    public void setFieldDesc(int position, String name, int extent, int type, int index, int flags) {
        setFieldMetaData(position, name, extent, type, index, flags);
    }

    public String getTableName() {
        return tableName;
    }

    public List<String> getFieldNames() {
        List<String> result = new ArrayList<>();
        for (String name : names) {
            result.add(name);
        }
        return result;
    }

    public int getExtent(String field) {
        return extents[getFieldNames().indexOf(field)];
    }

    public int getType(String field) {
        return types[getFieldNames().indexOf(field)];
    }
}
