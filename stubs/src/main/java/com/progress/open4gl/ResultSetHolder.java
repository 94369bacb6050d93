/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl;

public class ResultSetHolder {
    private ProResultSet value;

    public ProResultSet getResultSetValue() {
        return value;
    }

    public void setResultSetValue(ProResultSet value) {
        this.value = value;
    }
}
