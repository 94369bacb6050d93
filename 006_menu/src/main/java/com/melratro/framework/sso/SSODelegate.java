package com.melratro.framework.sso;

import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.Principal;
import java.util.Base64;
import java.util.Iterator;

import javax.security.auth.Subject;

/**
 * Dados do usuario autenticado na thread corrente: o Subject JAAS do contexto de acesso, com o
 * principal e a senha guardada em Base64 nas credenciais privadas.
 */
public class SSODelegate {

	@SuppressWarnings("removal")
	private Subject getSubject() {
		return Subject.getSubject(AccessController.getContext());
	}

	public String getPrincipalName() {
		Subject subject = getSubject();
		if (subject == null) {
			return null;
		}
		Iterator<Principal> principals = subject.getPrincipals().iterator();
		return principals.hasNext() ? principals.next().getName() : null;
	}

	/**
	 * @param decode devolve a senha decodificada em vez do texto Base64 guardado
	 */
	public String getPrincipalPassword(boolean decode) {
		Subject subject = getSubject();
		if (subject == null) {
			return null;
		}
		Iterator<String> passwords = subject.getPrivateCredentials(String.class).iterator();
		if (!passwords.hasNext()) {
			return null;
		}
		String password = passwords.next();
		return decode ? new String(Base64.getDecoder().decode(password), StandardCharsets.UTF_8) : password;
	}
}
