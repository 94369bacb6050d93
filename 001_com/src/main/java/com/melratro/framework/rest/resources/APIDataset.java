/*
 * Holds a dataset description as two arrays, table names and APIRelation entries, which the
 * accessors store and return by reference without copying.
 */
package com.melratro.framework.rest.resources;

public class APIDataset {

    private String[]    dsTables;	
    private APIRelation[] dsRels;

    public String[] getDsTables() {
        return dsTables;
    }

    public void setDsTables(String[] dsTables) {
        this.dsTables = dsTables;
    }

    public APIRelation[] getDsRels() {
        return dsRels;
    }

    public void setDsRels(APIRelation[] dsRels) {
        this.dsRels = dsRels;
    }
}
