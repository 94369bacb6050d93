/*
 * ValueObject pairing a user with a company through the two-part UserUniversalId, as returned by
 * UserUniversalService.
 */
package com.melratro.framework.menu.persistence.model;

import com.melratro.framework.dcl.persistence.ValueObject;
import com.melratro.framework.menu.persistence.model.key.UserUniversalId;

/**
 * Usuario universal e a empresa em que esta.
 */
public class UserUniversal implements ValueObject {

	private static final long serialVersionUID = 1L;

	private UserUniversalId userUniversalId;
	private String name;
	/**
	 * May be null even when the key names a company. The tests expect null from the default
	 * delegate and a filled company from one built with false.
	 */
	private Company company;

	public UserUniversalId getUserUniversalId() {
		return userUniversalId;
	}

	public void setUserUniversalId(UserUniversalId userUniversalId) {
		this.userUniversalId = userUniversalId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}
}
