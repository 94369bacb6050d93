/*
 * Holds the description of one DBO program: its names, type and table, its key parameters, regular
 * and extra field lists, a map of named parameter arrays and an open4gl dataset schema. The list
 * and map fields are final, and their setters clear them and refill them from the argument, so the
 * getters always hand out the same live collections. The array and schema setters store the given
 * reference as is. The schema field carries Jackson's ignore annotation.
 */
package com.melratro.framework.rest.resources;

import com.progress.open4gl.ProDataGraphMetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.annotate.JsonIgnore;

public class DBODefinition {

    private String                                 programName;

    private String                                 dboName;

    private String                                 type;

    private String                                 tableName;

    private Boolean                                getRowObjectExtraMethod;

    private APIParameters[]                        keyparameters;

    private final List<APIFields>                  fieldsarray       = new ArrayList<APIFields>();

    private final List<APIFields>                  extrafieldsarray  = new ArrayList<APIFields>();

    /**
     * TreeMap, so entry names iterate in sorted order; putAll copies the entries, but each stored
     * array is the caller's own object, not a copy.
     */
    private final Map<String, APIParameters[]>     gotomethods       = new TreeMap<String, APIParameters[]>();

    @JsonIgnore
    private ProDataGraphMetaData                   schema;

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<APIFields> getFieldsarray() {
        return fieldsarray;
    }

    /**
     * Copies the elements, so later changes to the argument list do not reach this definition; a
     * null argument makes addAll throw NullPointerException after the old contents have already
     * been cleared.
     */
    public void setFieldsarray(List<APIFields> fieldsarray) {
        this.fieldsarray.clear();
        this.fieldsarray.addAll(fieldsarray);
    }

    public List<APIFields> getExtraFieldsarray() {
        return extrafieldsarray;
    }

    /**
     * Same clear-and-copy rule as setFieldsarray, applied to the extra field list.
     */
    public void setExtraFieldsarray(List<APIFields> fieldsarray) {
        this.extrafieldsarray.clear();
        this.extrafieldsarray.addAll(fieldsarray);
    }

    public String getDboName() {
        return dboName;
    }

    public void setDboName(String dboName) {
        this.dboName = dboName;
    }

    public APIParameters[] getKeyparameters() {
        return keyparameters;
    }

    public void setKeyparameters(APIParameters[] keyparameters) {
        this.keyparameters = keyparameters;
    }

    public void setSchema(ProDataGraphMetaData schema) {
        this.schema = schema;
    }

    public ProDataGraphMetaData getSchema() {
        return schema;
    }

    /**
     * Reports an unset flag as false, so callers see true only after an explicit
     * setGetRowObjectExtraMethod(true).
     */
    public Boolean getGetRowObjectExtraMethod() {
        if (getRowObjectExtraMethod == null) {
            return false;
        }
        return getRowObjectExtraMethod;
    }

    public void setGetRowObjectExtraMethod(Boolean getRowObjectExtraMethod) {
        this.getRowObjectExtraMethod = getRowObjectExtraMethod;
    }

    public void setGotomethods(Map<String, APIParameters[]> gotomethods) {
        this.gotomethods.clear();
        this.gotomethods.putAll(gotomethods);
    }

    public Map<String, APIParameters[]> getGotomethods() {
        return gotomethods;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
