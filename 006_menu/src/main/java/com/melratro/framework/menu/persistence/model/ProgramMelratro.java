/*
 * Mutable ValueObject for one program: its codes, display name, type, three EPC flags, category,
 * execute flag and procedure. MenuService program lookups return it, and generateMenuToMDForm
 * takes it to create a menu entry.
 */
package com.melratro.framework.menu.persistence.model;

import com.melratro.framework.dcl.persistence.ValueObject;

/**
 * Programa do ERP com seus indicadores de EPC.
 */
public class ProgramMelratro implements ValueObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Program code, the value that findProgramByCodProgDtsul, findProgramCategory and
	 * isExecuteProgram take as their program argument.
	 */
	private String codProgDtsul;
	/**
	 * External name, which findProgramByNomProgExt looks up; the tests also pass it to
	 * verifyMDMenu to check a generated form.
	 */
	private String nomProgExt;
	private String codModulDtsul;
	private String verbalizedName;
	/**
	 * Boxed program type, matching the idiTipProg filter of the paged menu searches.
	 */
	private Integer idiTipProg;
	/**
	 * The three EPC flags are boxed, so each can be null. The EPC servlet test expects the text
	 * null for every flag when the program is unknown.
	 */
	private Boolean appc;
	private Boolean dpc;
	private Boolean upc;
	/**
	 * Boxed category number; the tests expect 2 for cd0102.
	 */
	private Integer category;
	private Boolean execute;
	/**
	 * Held by reference, not copied.
	 */
	private Procedimento procedimento;

	public String getCodProgDtsul() {
		return codProgDtsul;
	}

	public void setCodProgDtsul(String codProgDtsul) {
		this.codProgDtsul = codProgDtsul;
	}

	public String getNomProgExt() {
		return nomProgExt;
	}

	public void setNomProgExt(String nomProgExt) {
		this.nomProgExt = nomProgExt;
	}

	public String getCodModulDtsul() {
		return codModulDtsul;
	}

	public void setCodModulDtsul(String codModulDtsul) {
		this.codModulDtsul = codModulDtsul;
	}

	public String getVerbalizedName() {
		return verbalizedName;
	}

	public void setVerbalizedName(String verbalizedName) {
		this.verbalizedName = verbalizedName;
	}

	public Integer getIdiTipProg() {
		return idiTipProg;
	}

	public void setIdiTipProg(Integer idiTipProg) {
		this.idiTipProg = idiTipProg;
	}

	public Boolean getAppc() {
		return appc;
	}

	public void setAppc(Boolean appc) {
		this.appc = appc;
	}

	public Boolean getDpc() {
		return dpc;
	}

	public void setDpc(Boolean dpc) {
		this.dpc = dpc;
	}

	public Boolean getUpc() {
		return upc;
	}

	public void setUpc(Boolean upc) {
		this.upc = upc;
	}

	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	public Boolean getExecute() {
		return execute;
	}

	public void setExecute(Boolean execute) {
		this.execute = execute;
	}

	public Procedimento getProcedimento() {
		return procedimento;
	}

	public void setProcedimento(Procedimento procedimento) {
		this.procedimento = procedimento;
	}
}
