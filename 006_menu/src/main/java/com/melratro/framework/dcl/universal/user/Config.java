/*
 * Plain mutable serializable bean handed to PartyManagementService.saveConfig; the setters store
 * values exactly as given, with no checks.
 */
package com.melratro.framework.dcl.universal.user;

import java.io.Serializable;

/**
 * Configuracao de um usuario: nome, local, descricao e valor.
 */
public class Config implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Long, so it stays null until set; nothing here checks that it is filled before a save.
	 */
	private Long userDtsuid;
	private String name;
	private String location;
	private String description;
	private String value;

	public Long getUserDtsuid() {
		return userDtsuid;
	}

	public void setUserDtsuid(Long userDtsuid) {
		this.userDtsuid = userDtsuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
