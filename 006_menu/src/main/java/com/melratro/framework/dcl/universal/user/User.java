/*
 * Serializable bean returned by PartyManagementService.findByUserName, exposing only the numeric
 * dtsuid, which stays null until set.
 */
package com.melratro.framework.dcl.universal.user;

import java.io.Serializable;

/**
 * Usuario da gestao de pessoas.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long dtsuid;

	public Long getDtsuid() {
		return dtsuid;
	}

	public void setDtsuid(Long dtsuid) {
		this.dtsuid = dtsuid;
	}
}
