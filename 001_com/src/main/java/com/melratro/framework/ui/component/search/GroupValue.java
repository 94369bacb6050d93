/*
 * Serializable bean around a raw collection; ReportBuilder casts each element to ConditionValue
 * and joins them into one line.
 */
package com.melratro.framework.ui.component.search;

import java.io.Serializable;
import java.util.Collection;

/**
 * Grupo de condicoes de um filtro de relatorio.
 */
public class GroupValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private Collection conditions;

	public Collection getConditions() {
		return conditions;
	}

	public void setConditions(Collection conditions) {
		this.conditions = conditions;
	}
}
