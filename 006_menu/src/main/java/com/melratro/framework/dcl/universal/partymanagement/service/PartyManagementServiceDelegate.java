/*
 * Implements PartyManagementService by forwarding each call to the session bean. The bean is
 * looked up again through ServiceLocator on every call, so no reference is cached between calls.
 */
package com.melratro.framework.dcl.universal.partymanagement.service;

import com.melratro.framework.dcl.exception.Layer;
import com.melratro.framework.dcl.exception.MelratroRuntimeException;
import com.melratro.framework.dcl.persistence.GenericDelegate;
import com.melratro.framework.dcl.persistence.ServiceLocator;
import com.melratro.framework.dcl.universal.user.Config;
import com.melratro.framework.dcl.universal.user.User;

/**
 * Encaminha as chamadas ao session bean PartyManagementService.
 */
public class PartyManagementServiceDelegate extends GenericDelegate implements PartyManagementService {

	private static final long serialVersionUID = 1L;

	public PartyManagementServiceDelegate() {
		super(true);
	}

	/**
	 * Any failure, including a NamingException or a failed cast, is rethrown as the unchecked
	 * MelratroRuntimeException at the persistence layer, so the forwarding methods declare no
	 * checked exceptions.
	 */
	private PartyManagementService getBean() {
		try {
			return (PartyManagementService) ServiceLocator.getJavaInstance().getLocalSession(PartyManagementService.class,
					"melratro.framework.PartyManagementService");
		} catch (Exception e) {
			throw new MelratroRuntimeException(Layer.PERSISTENCE, e);
		}
	}

	@Override
	public User findByUserName(String userName) {
		return getBean().findByUserName(userName);
	}

	@Override
	public void saveConfig(Config config) {
		getBean().saveConfig(config);
	}
}
