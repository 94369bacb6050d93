/*
 * Declares the two calls of the party management session bean: reading a User by user name and
 * storing one user Config.
 */
package com.melratro.framework.dcl.universal.partymanagement.service;

import com.melratro.framework.dcl.universal.user.Config;
import com.melratro.framework.dcl.universal.user.User;

/**
 * Session bean da gestao de pessoas.
 */
public interface PartyManagementService {

	User findByUserName(String userName);

	void saveConfig(Config config);
}
