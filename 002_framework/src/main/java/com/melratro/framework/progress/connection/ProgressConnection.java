/*
 * Declares what a pooled Progress connection offers: it creates result-set holders and bean result
 * sets, closes its result sets, and exposes its EmsflexImpl.
 */
package com.melratro.framework.progress.connection;

import com.melratro.ems.progress.ProgressBean;
import com.melratro.ems.progress.ProgressBeanResultSet;
import com.melratro.framework.progress.EmsflexImpl;
import com.progress.open4gl.ResultSetHolder;

import java.util.ArrayList;

public interface ProgressConnection {

	ResultSetHolder createResultSetHolder();

	void closeResultSets();

	ProgressBeanResultSet createProgressBeanResultSet(ArrayList<ProgressBean> progressBeans);

	ProgressBeanResultSet createProgressBeanResultSet(ProgressBean progressBean);

	EmsflexImpl getImpl();

}
