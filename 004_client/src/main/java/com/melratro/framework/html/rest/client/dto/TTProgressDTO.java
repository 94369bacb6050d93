/*
 * Holds a table parameter: its name, its column definitions and its rows, each row a map from
 * column name to value. Both collections are created lazily by the add methods and keep insertion
 * order. Because rows sit in a set, two rows with equal column maps count as one.
 */
package com.melratro.framework.html.rest.client.dto;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TTProgressDTO implements Serializable{

	private static final long serialVersionUID = -2545569187934939949L;
	
	private String name;
	
	private Set<TTProgressFieldDTO> fields;
	
	/**
	 * A set of maps compares rows by content, so adding a row equal to one already held leaves the
	 * count unchanged.
	 */
	private Set<Map<String, Object>> records;
	
	public TTProgressDTO() {
		
	}
	
	public TTProgressDTO(String name) {
		this.name = name;
	}
	
	public TTProgressDTO(String name, Set<TTProgressFieldDTO> fields) {
		this(name);
		this.fields = fields;
	}
	
	public TTProgressDTO(String name, Set<TTProgressFieldDTO> fields, Set<Map<String, Object>> records) {
		this(name, fields);
		this.records = records;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set<TTProgressFieldDTO> getFields() {
		return fields;
	}

	public void setFields(Set<TTProgressFieldDTO> fields) {
		this.fields = fields;
	}

	public Set<Map<String, Object>> getRecords() {
		return records;
	}

	public void setRecords(Set<Map<String, Object>> records) {
		this.records = records;
	}
	
	/**
	 * Creates the set on first use, so fields built by the no-arg constructor stay null until
	 * something is added.
	 */
	public void addField(TTProgressFieldDTO field) {
		if (this.fields == null) {
			this.fields = new LinkedHashSet<TTProgressFieldDTO>();
		}
		this.fields.add(field);
	}
	
	/**
	 * Does nothing when the set is null or lacks the field.
	 */
	public void removeField(TTProgressFieldDTO field) {
		if (this.fields != null && this.fields.contains(field)) {
			this.fields.remove(field);
		}
	}
	
	/**
	 * Creates the set on first use; a table that never gets a record keeps records null.
	 */
	public void addRecord(Map<String, Object> record) {
		if (this.records == null) {
			this.records = new LinkedHashSet<Map<String, Object>>();
		}
		records.add(record);
	}
	
	public void removeRecord(Map<String, Object> record) {
		if (this.records != null && this.records.contains(record)) {
			this.records.remove(record);
		}
	}

	@Override
	public String toString() {
		return "TTProgressDTO [name=" + name + ", fields=" + fields + ", records=" + records + "]";
	}

}
