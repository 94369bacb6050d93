/*
 * Mutable bean with no logic: each getter returns what its setter last stored, or null until set.
 */
package com.melratro.framework.rest.resources;

/**
 * Relacionamento de um dataset: tabela pai, tabela filha e os pares de campos "pai,filho".
 */
public class APIRelation {

	private String id;
	private String parentTable;
	private String childTable;
	/**
	 * The array is stored and returned as the same reference, so a caller's changes to it show in
	 * the relation.
	 */
	private String[] fields;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentTable() {
		return parentTable;
	}

	public void setParentTable(String parentTable) {
		this.parentTable = parentTable;
	}

	public String getChildTable() {
		return childTable;
	}

	public void setChildTable(String childTable) {
		this.childTable = childTable;
	}

	public String[] getFields() {
		return fields;
	}

	public void setFields(String[] fields) {
		this.fields = fields;
	}
}
