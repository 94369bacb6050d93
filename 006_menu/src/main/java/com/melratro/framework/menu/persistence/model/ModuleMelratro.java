/*
 * ValueObject for one module, as listed by MenuService.findAllModules.
 */
package com.melratro.framework.menu.persistence.model;

import com.melratro.framework.dcl.persistence.ValueObject;

/**
 * Modulo do ERP e o grupo de aplicacao a que pertence.
 */
public class ModuleMelratro implements ValueObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Module code; EIPFlexFunctionalityHelper and ProgramMelratro carry a field of the same name
	 * for the module of a program.
	 */
	private String codModulDtsul;
	private String nomModul;
	/**
	 * Group name held as text, the same kind of value that
	 * MenuService.findApplicationGroupByModuleId returns.
	 */
	private String applicationGroup;

	public String getCodModulDtsul() {
		return codModulDtsul;
	}

	public void setCodModulDtsul(String codModulDtsul) {
		this.codModulDtsul = codModulDtsul;
	}

	public String getNomModul() {
		return nomModul;
	}

	public void setNomModul(String nomModul) {
		this.nomModul = nomModul;
	}

	public String getApplicationGroup() {
		return applicationGroup;
	}

	public void setApplicationGroup(String applicationGroup) {
		this.applicationGroup = applicationGroup;
	}
}
