package com.melratro.framework.model;

import java.io.Serializable;

/**
 * Rowid de um registro Progress no formato hexadecimal "0x...".
 */
public class RowId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;

    public RowId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
