/*
 * Serializable bean for one menu item. The menu services fill it, and EIPFlexMenuSearchHelper
 * pages carry it. The tests build items holding only the program code, and the favorite and recent
 * calls accept them.
 */
package com.melratro.framework.menu.persistence.helper;

import java.io.Serializable;

/**
 * Funcionalidade (programa) apresentada no menu.
 */
public class EIPFlexFunctionalityHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The tests pass items carrying only this code to add, check and remove favorites and recents.
	 */
	private String codProgDtsul;
	private String nomProgExt;
	private String name;
	private String codModulDtsul;
	/**
	 * Boxed, so it stays null unless the loader sets it.
	 */
	private Integer idiTipProg;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCodModulDtsul() {
		return codModulDtsul;
	}

	public void setCodModulDtsul(String codModulDtsul) {
		this.codModulDtsul = codModulDtsul;
	}

	public Integer getIdiTipProg() {
		return idiTipProg;
	}

	public void setIdiTipProg(Integer idiTipProg) {
		this.idiTipProg = idiTipProg;
	}
}
