/*
 * Describes one temp-table column by name, display label and data type. The two-argument
 * constructor leaves label null.
 */
package com.melratro.framework.html.rest.client.dto;

import java.io.Serializable;

/**
 * One column of a temp-table: its name, label and Progress data type.
 */
public class TTProgressFieldDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String label;
	private ProgressDataType type;

	public TTProgressFieldDTO() {
	}

	public TTProgressFieldDTO(String name, ProgressDataType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ProgressDataType getType() {
		return type;
	}

	public void setType(ProgressDataType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// The label is left out of this text, so fields that differ only by label print the same.
		return new StringBuilder("TTProgressFieldDTO [name=").append(name).append(", type=").append(type).append("]").toString();
	}
}
