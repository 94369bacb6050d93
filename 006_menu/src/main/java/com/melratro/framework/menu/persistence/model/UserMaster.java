/*
 * ValueObject for one master user, returned by MenuService.findUserMasterByCodUsuario.
 */
package com.melratro.framework.menu.persistence.model;

import com.melratro.framework.dcl.persistence.ValueObject;

/**
 * Usuario mestre do ERP.
 */
public class UserMaster implements ValueObject {

	private static final long serialVersionUID = 1L;

	private String codUsuario;
	private String nomUsuario;
	/**
	 * Boxed flag, null until set; it holds the same kind of answer that
	 * isUserInTimeoutExceptionGroup gives for a user code.
	 */
	private Boolean timeoutException;

	public String getCodUsuario() {
		return codUsuario;
	}

	public void setCodUsuario(String codUsuario) {
		this.codUsuario = codUsuario;
	}

	public String getNomUsuario() {
		return nomUsuario;
	}

	public void setNomUsuario(String nomUsuario) {
		this.nomUsuario = nomUsuario;
	}

	public Boolean getTimeoutException() {
		return timeoutException;
	}

	public void setTimeoutException(Boolean timeoutException) {
		this.timeoutException = timeoutException;
	}
}
