/*
 * Implements the process-menu service on the client side by forwarding each call to a
 * ProcessMenuService bean obtained through ServiceLocator. Every public method first calls getBean
 * for a fresh lookup. It then returns the bean's result unchanged, with no LazyToNull pass applied
 * to the returned helpers. Whether the lookup is remote or local, and which properties it uses, is
 * inherited GenericDelegate state fixed by the constructor chosen.
 */
package com.melratro.framework.menu.service;

import com.melratro.framework.dcl.exception.MelratroRuntimeException;
import com.melratro.framework.dcl.exception.Layer;
import com.melratro.framework.dcl.persistence.GenericDelegate;
import com.melratro.framework.dcl.persistence.ServiceLocator;
import com.melratro.framework.menu.persistence.helper.EIPFlexMenuSearchHelper;
import com.melratro.framework.menu.persistence.helper.EIPFlexProcessHelper;

import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ProcessMenuServiceDelegate extends GenericDelegate implements ProcessMenuService {

	private static final long serialVersionUID = 1L;

	private static transient Logger log = Logger.getLogger(ProcessMenuServiceDelegate.class);

	/**
	 * Enables lazyToNull and leaves the remote flag and properties to whatever the one-argument
	 * GenericDelegate constructor sets.
	 */
	public ProcessMenuServiceDelegate() {
		this(true);
	}

	public ProcessMenuServiceDelegate(boolean lazyToNull) {
		super(lazyToNull);
	}

	public ProcessMenuServiceDelegate(boolean lazyToNull, boolean remote) {
		super(lazyToNull, remote);
	}

	public ProcessMenuServiceDelegate(boolean lazyToNull, boolean remote, Properties props) {
		super(lazyToNull, remote, props);
	}

	/**
	 * Looks the bean up again on every call, remote or local according to the flag fixed at
	 * construction, and passes the configured properties to the locator. Any lookup failure is
	 * logged and rethrown as an unchecked persistence-layer MelratroRuntimeException, so callers
	 * never handle a checked exception.
	 */
	private ProcessMenuService getBean() {
		ProcessMenuService service = null;

		try {
			// The remote flag and properties are inherited from GenericDelegate, so switching
			// between remote and local means building a new delegate.
			if (this.remote) {
				service = (ProcessMenuService) ServiceLocator.getJavaInstance().getRemoteSession(ProcessMenuService.class, this.properties, "melratro.framework.menu.ProcessMenuService");
			} else {
				service = (ProcessMenuService) ServiceLocator.getJavaInstance().getLocalSession(ProcessMenuService.class, this.properties, "melratro.framework.menu.ProcessMenuService");
			}
		} catch (Exception e) {
			log.error(e);
			throw new MelratroRuntimeException(Layer.PERSISTENCE, e);
		}
		return service;

	}

	@Override
	public List<EIPFlexProcessHelper> loadProcessMenu(String codUser) {
		// A lookup failure is thrown as MelratroRuntimeException before the bean is reached;
		// otherwise the list is returned exactly as the bean produced it.
		return this.getBean().loadProcessMenu(codUser);
	}

	@Override
	public EIPFlexMenuSearchHelper getFunctionalityByUserAndProcess(String codUser, Integer idiProcess) {
		// Both arguments go straight to the bean, so any validation of codUser or idiProcess
		// happens there.
		return this.getBean().getFunctionalityByUserAndProcess(codUser, idiProcess);
	}

	@Override
	public EIPFlexMenuSearchHelper getFunctionalityByUserAndProcessMenuHTML(String codUser, Integer idiProcess) {
		return this.getBean().getFunctionalityByUserAndProcessMenuHTML(codUser, idiProcess);
	}

}
