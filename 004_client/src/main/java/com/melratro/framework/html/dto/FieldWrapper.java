package com.melratro.framework.html.dto;

import java.io.Serializable;

/**
 * Parametros de uma pesquisa por parametro: a clausula where a aplicar.
 */
public class FieldWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private String whereClause;

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}
}
