/*
 * Serializable bean for one application group of a user's menu; it is passed back to MenuService
 * to load that group's functionalities.
 */
package com.melratro.framework.menu.persistence.helper;

import java.io.Serializable;
import java.util.List;

/**
 * Grupo de aplicacao do menu de um usuario e seus modulos.
 */
public class EIPFlexGroupHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codUser;
	private String name;
	/**
	 * Module codes of the group. The setter keeps the given list itself, so later changes to that
	 * list show through the getter.
	 */
	private List<String> modules;

	public String getCodUser() {
		return codUser;
	}

	public void setCodUser(String codUser) {
		this.codUser = codUser;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getModules() {
		return modules;
	}

	public void setModules(List<String> modules) {
		this.modules = modules;
	}
}
