/*
 * Declares universal-user and company lookups by user code or company id, a check that a company
 * exists, a check of a user's company permission, and a call that moves a user to another company.
 */
package com.melratro.framework.menu.service;

import com.melratro.framework.menu.persistence.model.Company;
import com.melratro.framework.menu.persistence.model.UserUniversal;

import java.util.List;

/**
 * Session bean dos usuarios universais e das empresas.
 */
public interface UserUniversalService {

	List<UserUniversal> findAllUserUniversal();

	UserUniversal findUserUniversalByUser(String user);

	List<Company> findAllCompany();

	String findCompanyIdByUser(String user);

	String findCompanyNameByUser(String user);

	String findCompanyFederalIdByCodEmpresa(String company);

	/**
	 * The tests read the new id back through findCompanyIdByUser.
	 */
	void changeUserCompanyId(String user, String companyId);

	String findCompanyNameByCompany(String companyId);

	boolean hasCompany(String companyId);

	boolean hasSegurEmpresUsuar(String user, String companyId);
}
