/*
 * Describes an API program by program name, service name and type, plus keyed collections of
 * methods, datasets and per-table field lists. The three collection fields are final and never
 * replaced: each setter clears the current map and copies in the given entries. A getter therefore
 * returns the same live map for the whole life of the definition, and changes made through it are
 * seen by every holder.
 */
package com.melratro.framework.rest.resources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class APIDefinition {

    private String                         programName;

    private String                         serviceName;

    private String                         type;

    /**
     * Sorted map, so methods iterate in key order; getMethods exposes it with its TreeMap type.
     */
    private final TreeMap<String, APIMethod> methods    = new TreeMap<String, APIMethod>();

    private final Map<String, APIDataset>  datasets     = new TreeMap<String, APIDataset>();

    /**
     * HashMap, so table names come back in no defined order, unlike the two sorted maps above.
     */
    private final Map<String, List<APIFields>> tables      = new HashMap<String, List<APIFields>>();

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public TreeMap<String, APIMethod> getMethods() {
        return methods;
    }

    public void setMethods(Map<String, APIMethod> methods) {
        this.methods.clear();
        this.methods.putAll(methods);
    }

    public Map<String, List<APIFields>> getTables() {
        return tables;
    }

    public void setTables(Map<String, List<APIFields>> tables) {
        this.tables.clear();
        this.tables.putAll(tables);
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, APIDataset> getDatasets() {
        return datasets;
    }

    public void setDataset(Map<String, APIDataset> datasets) {
        this.datasets.clear();
        this.datasets.putAll(datasets);
    }
}
