/*
 * Lists the data types a parameter or table column can have, each carried as a lowercase name in
 * JSON. getFromJavaType maps Java field types to them for building table schemas, and getFromName
 * maps the JSON names back.
 */
package com.melratro.framework.html.rest.client.dto;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonValue;

public enum ProgressDataType {
	
	TEMPTABLE("temptable"), LOGICAL("logical"), INTEGER("integer"),
	CHARACTER("character"), DECIMAL("decimal"), DATE("date");
	
	private String name;
	
	private ProgressDataType(String name) {
		this.name = name;
	}

	@JsonValue
	@JsonProperty
	public String getName() {
		return name;
	}
	
	/**
	 * Primitive and wrapper types map to the same constant (int and Integer both give INTEGER);
	 * any other class, such as Long or BigDecimal, gives null.
	 */
	public static ProgressDataType getFromJavaType(Class<?> clazz) {
		if (clazz.equals(String.class)) {
			return CHARACTER;
		}else if (clazz.equals(Boolean.class)) {
			return LOGICAL;
		}else if (clazz.equals(boolean.class)) {
			return LOGICAL;
		}else if (clazz.equals(Integer.class)) {
			return INTEGER;
		}else if (clazz.equals(int.class)) {
			return INTEGER;
		}else if (clazz.equals(Double.class)) {
			return DECIMAL;
		}else if (clazz.equals(double.class)) {
			return DECIMAL;
		}else if (clazz.equals(Date.class)) {
			return DATE;
		}
		return null;
	}
	
	/**
	 * Matches regardless of letter case; an unknown name gives null, and a null name throws.
	 */
	public static ProgressDataType getFromName(String name) {
		if (name.equalsIgnoreCase("temptable")) {
			return TEMPTABLE;
		}else if (name.equalsIgnoreCase("logical")) {
			return LOGICAL;
		}else if (name.equalsIgnoreCase("integer")) {
			return INTEGER;
		}else if (name.equalsIgnoreCase("character")) {
			return CHARACTER;
		}else if (name.equalsIgnoreCase("decimal")) {
			return DECIMAL;
		}else if (name.equalsIgnoreCase("date")) {
			return DATE;
		}
		return null;
	}

}
