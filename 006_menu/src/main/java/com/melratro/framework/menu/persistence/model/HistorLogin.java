/*
 * ValueObject for one access record, returned in lists by MenuService.getTwoLatestAccessUsuar.
 */
package com.melratro.framework.menu.persistence.model;

import com.melratro.framework.dcl.persistence.ValueObject;

/**
 * Registro de um acesso de usuario.
 */
public class HistorLogin implements ValueObject {

	private static final long serialVersionUID = 1L;

	private String codUsuario;
	/**
	 * Access time is kept as text; callers that need a date must parse it themselves.
	 */
	private String datAcesso;

	public String getCodUsuario() {
		return codUsuario;
	}

	public void setCodUsuario(String codUsuario) {
		this.codUsuario = codUsuario;
	}

	public String getDatAcesso() {
		return datAcesso;
	}

	public void setDatAcesso(String datAcesso) {
		this.datAcesso = datAcesso;
	}
}
