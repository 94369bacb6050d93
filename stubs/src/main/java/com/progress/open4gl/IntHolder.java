/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl;

public class IntHolder {
    private Integer value;

    public void setIntValue(int value) {
        this.value = value;
    }

    public void setValue(Object value) {
        this.value = (Integer) value;
    }

    public int getIntValue() {
        return value == null ? 0 : value;
    }
}
