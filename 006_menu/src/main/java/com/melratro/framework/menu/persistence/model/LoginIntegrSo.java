/*
 * ValueObject returned by MenuService.findIntegratedLogin, carrying the enabled flag and the
 * domain.
 */
package com.melratro.framework.menu.persistence.model;

import com.melratro.framework.dcl.persistence.ValueObject;

/**
 * Configuracao do login integrado ao sistema operacional.
 */
public class LoginIntegrSo implements ValueObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Boolean with three states; unboxing it while it is null throws NullPointerException.
	 */
	private Boolean enabled;
	private String domain;

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
