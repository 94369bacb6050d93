/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl;

import java.util.ArrayList;
import java.util.List;

/** Schema of a dataset or temp-table parameter: its tables and relations. */
public class ProDataGraphMetaData {
    private final String name;
    private final List<ProDataObjectMetaData> tables = new ArrayList<>();
    private final List<ProDataRelationMetaData> relations = new ArrayList<>();

    public ProDataGraphMetaData(int flags, String name, int position, int mode) {
        this.name = name;
    }

    public void addTable(ProDataObjectMetaData table) {
        tables.add(table);
    }

    public void addDataRelation(ProDataRelationMetaData relation) {
        relations.add(relation);
    }

    public String getName() {
        return name;
    }

    public List<ProDataObjectMetaData> getTables() {
        return tables;
    }

    public List<ProDataRelationMetaData> getRelations() {
        return relations;
    }

    public ProDataObjectMetaData getTable(String tableName) {
        for (ProDataObjectMetaData table : tables) {
            if (table.getTableName().equalsIgnoreCase(tableName)) {
                return table;
            }
        }
        return null;
    }
}
