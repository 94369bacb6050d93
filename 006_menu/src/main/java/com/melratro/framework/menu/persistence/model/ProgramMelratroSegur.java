/*
 * ValueObject listing the user codes allowed to run one program; it is passed to
 * generateMenuToMDForm with that program.
 */
package com.melratro.framework.menu.persistence.model;

import com.melratro.framework.dcl.persistence.ValueObject;
import java.util.List;

/**
 * Seguranca de um programa: os usuarios que podem executa-lo.
 */
public class ProgramMelratroSegur implements ValueObject {

	private static final long serialVersionUID = 1L;

	private String codProgDtsul;
	/**
	 * Kept as the caller's list. The tests give one user code and then expect
	 * existProgramByIdAndUser to be true for that user.
	 */
	private List<String> users;

	public String getCodProgDtsul() {
		return codProgDtsul;
	}

	public void setCodProgDtsul(String codProgDtsul) {
		this.codProgDtsul = codProgDtsul;
	}

	public List<String> getUsers() {
		return users;
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}
}
