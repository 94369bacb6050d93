/*
 * Serializable bean for one condition; ReportBuilder prints it as id = value, so a null value
 * prints as null.
 */
package com.melratro.framework.ui.component.search;

import java.io.Serializable;

/**
 * Condicao de um filtro de relatorio: campo e valor.
 */
public class ConditionValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
