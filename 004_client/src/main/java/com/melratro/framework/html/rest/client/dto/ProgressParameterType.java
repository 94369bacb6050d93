/*
 * Lists parameter directions, written to JSON as lowercase names ("input-output" for
 * INPUT_OUTPUT). getFromName maps them back regardless of letter case and gives null for unknown
 * names.
 */
package com.melratro.framework.html.rest.client.dto;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonValue;

public enum ProgressParameterType {
	
	INPUT("input"), OUTPUT("output"), INPUT_OUTPUT("input-output");
	
	private String name;
	
	private ProgressParameterType(String name) {
		this.name = name;
	}

	@JsonValue
	@JsonProperty
	public String getName() {
		return name;
	}
	
	public static ProgressParameterType getFromName(String name) {
		if (name.equalsIgnoreCase("input")) {
			return INPUT;
		}else if (name.equalsIgnoreCase("output")) {
			return OUTPUT;
		}else if (name.equalsIgnoreCase("input-output")) {
			return INPUT_OUTPUT;
		}
		return null;
	}  

}
