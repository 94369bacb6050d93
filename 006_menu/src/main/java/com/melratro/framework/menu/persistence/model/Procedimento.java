/*
 * ValueObject for the procedure that a ProgramMelratro refers to. MenuService.generateMenuToMDForm
 * receives one together with the program and its security.
 */
package com.melratro.framework.menu.persistence.model;

import com.melratro.framework.dcl.persistence.ValueObject;

/**
 * Procedimento do menu a que um programa pertence.
 */
public class Procedimento implements ValueObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Both fields stay null until set; the tests pass a procedure with neither one filled.
	 */
	private String codProcedimento;
	private String desProcedimento;

	public String getCodProcedimento() {
		return codProcedimento;
	}

	public void setCodProcedimento(String codProcedimento) {
		this.codProcedimento = codProcedimento;
	}

	public String getDesProcedimento() {
		return desProcedimento;
	}

	public void setDesProcedimento(String desProcedimento) {
		this.desProcedimento = desProcedimento;
	}
}
