/*
 * Holds the subject plus the issuer, nomeApp and xTotvsApp values that JWTUtil.generateToken
 * copies into a new token, the last three under the ISSUER, NOME_APP and X_TOTVS_APP claim keys;
 * it is Serializable, so instances can be written out as a whole.
 */
package com.melratro.framework.jwt.util;

import java.io.Serializable;

public class JWTPayload implements Serializable {

	private static final long serialVersionUID = -63489486159964482L;

	private String issuer;
	private String nomeApp;
	private String subject;
	private String xTotvsApp;

	public JWTPayload(){}

	/**
	 * Leaves issuer, nomeApp and xTotvsApp null until their setters are called.
	 */
	public JWTPayload(String subject) {
		this.subject = subject;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getNomeApp() {
		return nomeApp;
	}

	public void setNomeApp(String nomeApp) {
		this.nomeApp = nomeApp;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getXTotvsApp() {
		return xTotvsApp;
	}

	public void setXTotvsApp(String xTotvsApp) {
		this.xTotvsApp = xTotvsApp;
	}

}
