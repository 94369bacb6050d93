/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Rows of a dataset or temp-table, kept by table in schema order. */
public class ProDataGraph {
    private final ProDataGraphMetaData metaData;
    private final Map<String, List<ProDataObject>> rows = new LinkedHashMap<>();

    public ProDataGraph(ProDataGraphMetaData metaData) {
        this.metaData = metaData;
        for (ProDataObjectMetaData table : metaData.getTables()) {
            rows.put(table.getTableName().toLowerCase(), new ArrayList<>());
        }
    }

    public ProDataGraphMetaData getMetaData() {
        return metaData;
    }

    public ProDataObject createProDataObject(String tableName) throws ProDataException {
        ProDataObjectMetaData table = metaData.getTable(tableName);
        if (table == null) {
            throw new ProDataException("No table " + tableName + " in " + metaData.getName());
        }
        return new ProDataObject(table);
    }

    public void addProDataObject(ProDataObject row) {
        rows.get(row.getMetaData().getTableName().toLowerCase()).add(row);
    }

    public List<ProDataObject> getProDataObjects(int tableIndex) {
        return getProDataObjects(metaData.getTables().get(tableIndex).getTableName());
    }

    public List<ProDataObject> getProDataObjects(String tableName) {
        List<ProDataObject> list = rows.get(tableName.toLowerCase());
        return list == null ? new ArrayList<>() : list;
    }
}
