/*
 * Wraps an Open4GL proxy connection in an EmsflexImpl and keeps every result set it hands out, so
 * that closeResultSets can close them all at once. Callers create holders or bean result sets,
 * make their calls, then call closeResultSets, which closes and forgets everything tracked. The
 * last company id and the request counter are only stored here, for other code to read and update.
 */
package com.melratro.ems.progress;

import com.melratro.framework.progress.EmsflexImpl;
import com.melratro.framework.progress.connection.ProgressConnection;
import com.progress.open4gl.Open4GLException;
import com.progress.open4gl.ProResultSet;
import com.progress.open4gl.ResultSetHolder;
import com.progress.open4gl.javaproxy.Connection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pooled connection to the ERP's AppServer: the proxy, the result sets opened on it, the company of
 * its last login and how often it went back to the pool.
 */
public class Emsflex implements ProgressConnection {

    private final EmsflexImpl impl;

    /**
     * Holders whose result set may still be unset; closeResultSets skips those that have no value.
     */
    private final List<ResultSetHolder> holders = new ArrayList<ResultSetHolder>();

    private final List<ProgressBeanResultSet> beanResultSets = new ArrayList<ProgressBeanResultSet>();

    /**
     * Atomic so the count can be bumped from several threads; this class only hands it out and
     * never changes it.
     */
    private final AtomicInteger reqsCount = new AtomicInteger();

    /**
     * An empty string, not null, until setCompanyId is first called.
     */
    private String lastCompanyId = "";

    public Emsflex(Connection connection) throws Open4GLException {
        this.impl = new EmsflexImpl(connection);
    }

    @Override
    public ResultSetHolder createResultSetHolder() {
        ResultSetHolder holder = new ResultSetHolder();
        holders.add(holder);
        return holder;
    }

    @Override
    public void closeResultSets() {
        for (ResultSetHolder holder : holders) {
            ProResultSet resultSet = holder.getResultSetValue();
            if (resultSet != null) {
                resultSet.close();
            }
        }
        for (ProgressBeanResultSet resultSet : beanResultSets) {
            resultSet.close();
        }
        // Clearing after closing means a second call finds nothing and closes nothing twice.
        holders.clear();
        beanResultSets.clear();
    }

    @Override
    public ProgressBeanResultSet createProgressBeanResultSet(ArrayList<ProgressBean> progressBeans) {
        ProgressBeanResultSet resultSet = new ProgressBeanResultSet(progressBeans);
        beanResultSets.add(resultSet);
        return resultSet;
    }

    @Override
    public ProgressBeanResultSet createProgressBeanResultSet(ProgressBean progressBean) {
        ArrayList<ProgressBean> beans = new ArrayList<ProgressBean>();
        beans.add(progressBean);
        // A single bean goes through the list overload, so it is tracked the same way.
        return createProgressBeanResultSet(beans);
    }

    @Override
    public EmsflexImpl getImpl() {
        return impl;
    }

    /**
     * Releases the proxy through impl only; result sets still tracked here are not closed by this
     * call.
     */
    public void _release() {
        impl._release();
    }

    public String getLastCompanyId() {
        return lastCompanyId;
    }

    public void setCompanyId(String companyId) {
        this.lastCompanyId = companyId;
    }

    public AtomicInteger getReqsCount() {
        return reqsCount;
    }
}
