/*
 * Two-part key of UserUniversal; like ParamExtEMSId it declares no equals or hashCode, so equal
 * keys match only part by part.
 */
package com.melratro.framework.menu.persistence.model.key;

import java.io.Serializable;

/**
 * Chave de um usuario universal: usuario e empresa.
 */
public class UserUniversalId implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codUser;
	private String codCompany;

	public String getCodUser() {
		return codUser;
	}

	public void setCodUser(String codUser) {
		this.codUser = codUser;
	}

	public String getCodCompany() {
		return codCompany;
	}

	public void setCodCompany(String codCompany) {
		this.codCompany = codCompany;
	}
}
