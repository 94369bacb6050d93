package com.melratro.ems.progress;

import java.util.ArrayList;
import java.util.List;

/**
 * Beans sent as a temp-table; built and closed only through Emsflex.
 */
public class ProgressBeanResultSet {

    private final List<ProgressBean> beans;

    public ProgressBeanResultSet(List<ProgressBean> beans) {
        this.beans = new ArrayList<ProgressBean>(beans);
    }

    public List<ProgressBean> getBeans() {
        return beans;
    }

    /** Releases the beans. */
    public void close() {
        beans.clear();
    }
}
