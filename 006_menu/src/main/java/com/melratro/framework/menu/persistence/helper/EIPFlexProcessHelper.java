/*
 * Serializable bean for one entry of the process menu, as returned by
 * ProcessMenuService.loadProcessMenu.
 */
package com.melratro.framework.menu.persistence.helper;

import java.io.Serializable;
import java.util.List;

/**
 * Processo do menu de processos e seus programas.
 */
public class EIPFlexProcessHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed id, null until set; this is the value passed as idiProcess to the ProcessMenuService
	 * functionality calls.
	 */
	private Integer idiProcess;
	private String name;
	/**
	 * Program codes of the process, kept as the caller's list without a copy.
	 */
	private List<String> programs;

	public Integer getIdiProcess() {
		return idiProcess;
	}

	public void setIdiProcess(Integer idiProcess) {
		this.idiProcess = idiProcess;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getPrograms() {
		return programs;
	}

	public void setPrograms(List<String> programs) {
		this.programs = programs;
	}
}
