package com.melratro.framework.rest.resources;

/**
 * Campo de uma temp-table de um servico: nome, tipo de dado Progress e extent (-1 sem extent).
 */
public class APIFields {

	private String name;
	private int datatype;
	private int extent;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public int getExtent() {
		return extent;
	}

	public void setExtent(int extent) {
		this.extent = extent;
	}
}
