/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl.dynamicapi;

import com.progress.open4gl.ProDataGraph;

/** Positional (1-based) typed parameters of one call; the AppServer writes OUTPUT values back. */
public class ParameterSet {
    public static final int INPUT = 1;
    public static final int OUTPUT = 2;
    public static final int INPUT_OUTPUT = 3;

    private final Object[] values;
    private final int[] modes;
    private final int[] types;
    private final boolean[] extents;

    public ParameterSet(int count) {
        values = new Object[count];
        modes = new int[count];
        types = new int[count];
        extents = new boolean[count];
    }

    /**
     * The extentSize argument is ignored and not kept in this stub, unlike the Open Client class,
     * which records it as the parameter's extent.
     */
    public void setParameter(int position, Object value, int mode, int type, boolean isExtent, int extentSize) {
        values[position - 1] = value;
        modes[position - 1] = mode;
        types[position - 1] = type;
        extents[position - 1] = isExtent;
    }

    public void setStringParameter(int position, String value, int mode) {
        setParameter(position, value, mode, 1, false, 0);
    }

    public void setIntegerParameter(int position, Integer value, int mode) {
        setParameter(position, value, mode, 4, false, 0);
    }

    public void setBooleanParameter(int position, boolean value, int mode) {
        setParameter(position, value, mode, 3, false, 0);
    }

    public void setRowidParameter(int position, String value, int mode) {
        setParameter(position, value, mode, 13, false, 0);
    }

    public void setDataGraphParameter(int position, ProDataGraph value, int mode, boolean isDataset) {
        setParameter(position, value, mode, isDataset ? 37 : 36, false, 0);
    }

    public Object getOutputParameter(int position) {
        return values[position - 1];
    }

    public int size() {
        return values.length;
    }

    public Object getValue(int position) {
        return values[position - 1];
    }

    public int getMode(int position) {
        return modes[position - 1];
    }

    public int getType(int position) {
        return types[position - 1];
    }

    public boolean isExtent(int position) {
        return extents[position - 1];
    }

    public void setOutput(int position, Object value) {
        values[position - 1] = value;
    }
}
