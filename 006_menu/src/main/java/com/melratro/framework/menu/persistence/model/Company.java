/*
 * Serializable ValueObject for one company, as returned by the menu and universal-user services.
 */
package com.melratro.framework.menu.persistence.model;

import com.melratro.framework.dcl.persistence.ValueObject;

/**
 * Empresa do ERP.
 */
public class Company implements ValueObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Company code; UserUniversalService.findCompanyFederalIdByCodEmpresa takes this code to reach
	 * the federal id.
	 */
	private String codEmpresa;
	private String nomEmpresa;
	/**
	 * Held as text, so leading zeros of the id are kept.
	 */
	private String federalId;

	public String getCodEmpresa() {
		return codEmpresa;
	}

	public void setCodEmpresa(String codEmpresa) {
		this.codEmpresa = codEmpresa;
	}

	public String getNomEmpresa() {
		return nomEmpresa;
	}

	public void setNomEmpresa(String nomEmpresa) {
		this.nomEmpresa = nomEmpresa;
	}

	public String getFederalId() {
		return federalId;
	}

	public void setFederalId(String federalId) {
		this.federalId = federalId;
	}
}
