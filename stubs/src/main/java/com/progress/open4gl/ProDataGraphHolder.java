/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl;

public class ProDataGraphHolder {
    private ProDataGraph value;

    public ProDataGraph getProDataGraphValue() {
        return value;
    }

    public Object getValue() {
        return value;
    }

    public void setProDataGraphValue(ProDataGraph value) {
        this.value = value;
    }
}
