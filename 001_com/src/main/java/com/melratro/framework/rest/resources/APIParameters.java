package com.melratro.framework.rest.resources;

import com.progress.open4gl.ProDataGraphMetaData;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Parametro de uma procedure: nome, origem do valor (query, template ou representation), tipo de
 * dado Progress, extent (-1 sem extent, 0 indeterminado) e modo (1 entrada, 2 saida, 3 entrada e
 * saida). O schema das temp-tables e datasets e montado na chamada e nao vai para o JSON.
 */
public class APIParameters {

	private String name;
	private String origin;
	private int datatype;
	private int extent;
	private int type;
	private ProDataGraphMetaData schema;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@JsonIgnore
	public ProDataGraphMetaData getSchema() {
		return schema;
	}

	@JsonIgnore
	public void setSchema(ProDataGraphMetaData schema) {
		this.schema = schema;
	}
}
