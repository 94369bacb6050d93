/*
 * Implements user and company lookups on the client side by forwarding each call to a
 * UserUniversalService bean found through ServiceLocator, locally or remotely according to the
 * inherited GenericDelegate flag. Methods returning entities, plus the federal-id lookup, run the
 * result through LazyToNull with the delegate's lazyToNull flag before returning it. The other
 * string, boolean and void calls pass the bean's answer through directly. getFederalIdByUser
 * combines two of these calls, so it performs two separate bean lookups.
 */
package com.melratro.framework.menu.service;

import com.melratro.framework.dcl.exception.MelratroRuntimeException;
import com.melratro.framework.dcl.exception.Layer;
import com.melratro.framework.dcl.persistence.GenericDelegate;
import com.melratro.framework.dcl.persistence.LazyToNull;
import com.melratro.framework.dcl.persistence.ServiceLocator;
import com.melratro.framework.menu.persistence.model.Company;
import com.melratro.framework.menu.persistence.model.UserUniversal;

import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class UserUniversalServiceDelegate extends GenericDelegate implements UserUniversalService {

	private static final long serialVersionUID = -8051881666518349396L;

	private static transient Logger logger = Logger.getLogger(UserUniversalServiceDelegate.class);

	/**
	 * The default constructor turns lazyToNull on, so entity results are processed by LazyToNull
	 * unless a caller passes false.
	 */
	public UserUniversalServiceDelegate() {
		this(true);
	}

	public UserUniversalServiceDelegate(boolean lazyToNull) {
		super(lazyToNull);
	}

	public UserUniversalServiceDelegate(boolean lazyToNull, boolean remote) {
		super(lazyToNull, remote);
	}

	public UserUniversalServiceDelegate(boolean lazyToNull, boolean remote, Properties props) {
		super(lazyToNull, remote, props);
	}

	@Override
	public List<UserUniversal> findAllUserUniversal() {
		List<UserUniversal> result = getBean().findAllUserUniversal();
		// The value returned by execute is ignored and the same list reference goes back to the
		// caller, so whatever LazyToNull does must act on the list itself.
		new LazyToNull(this.lazyToNull).execute(result);
		return result;
	}

	@Override
	public UserUniversal findUserUniversalByUser(String user) {
		UserUniversal result = getBean().findUserUniversalByUser(user);
		new LazyToNull(this.lazyToNull).execute(result);
		return result;
	}

	@Override
	public List<Company> findAllCompany() {
		List<Company> result = getBean().findAllCompany();
		new LazyToNull(this.lazyToNull).execute(result);
		return result;
	}

	/**
	 * Unlike findCompanyFederalIdByCodEmpresa, this string result skips the LazyToNull pass.
	 */
	@Override
	public String findCompanyIdByUser(String user) {
		return getBean().findCompanyIdByUser(user);
	}

	@Override
	public String findCompanyNameByUser(String user) {
		return getBean().findCompanyNameByUser(user);
	}

	@Override
	public String findCompanyFederalIdByCodEmpresa(String company) {
		String result = getBean().findCompanyFederalIdByCodEmpresa(company);
		new LazyToNull(this.lazyToNull).execute(result);
		return result;
	}

	public String getFederalIdByUser(String user) {

		// Stays null when the user is unknown or has no company code; for example, a user whose id
		// has a null codCompany yields null without a second bean call.
		String result = null;
		UserUniversal userVO = this.findUserUniversalByUser(user);

		// The checks short-circuit left to right, so getCodCompany is only called once both the
		// user and its id are known to be non-null.
		if (userVO != null && userVO.getUserUniversalId() != null && userVO.getUserUniversalId().getCodCompany() != null) {
			// Goes through this class's own method, so the result also gets the LazyToNull pass
			// and a second bean lookup.
			result = this.findCompanyFederalIdByCodEmpresa(userVO.getUserUniversalId().getCodCompany());
		}
		return result;

	}

	/**
	 * The properties given to the three-argument constructor reach the locator. Failures become a
	 * persistence-layer MelratroRuntimeException.
	 */
	private UserUniversalService getBean() {
		UserUniversalService service = null;
		try {
			if (this.remote) {
				service = (UserUniversalService) ServiceLocator.getJavaInstance().getRemoteSession(UserUniversalService.class, this.properties, "melratro.framework.UserUniversalService");
			} else {
				service = (UserUniversalService) ServiceLocator.getJavaInstance().getLocalSession(UserUniversalService.class, this.properties, "melratro.framework.UserUniversalService");
			}
			// Returning inside the try means a failed lookup never yields null; it always ends in
			// the thrown MelratroRuntimeException.
			return service;
		} catch (Exception e) {
			logger.error(e);
			throw new MelratroRuntimeException(Layer.PERSISTENCE, e);
		}
	}

	@Override
	public void changeUserCompanyId(String user, String companyId) {
		// A lookup failure surfaces as MelratroRuntimeException; other failures are whatever the
		// bean throws.
		getBean().changeUserCompanyId(user, companyId);
	}

	@Override
	public String findCompanyNameByCompany(String companyId) {
		return getBean().findCompanyNameByCompany(companyId);
	}

	@Override
	public boolean hasCompany(String companyId) {
		return getBean().hasCompany(companyId);
	}

	@Override
	public boolean hasSegurEmpresUsuar(String user, String companyId) {
		return getBean().hasSegurEmpresUsuar(user, companyId);
	}
}
