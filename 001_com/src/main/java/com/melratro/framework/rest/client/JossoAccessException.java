package com.melratro.framework.rest.client;

/**
 * Exception lancada quando a sessao do usuario nao pode ser validada no Josso
 *
 */
public class JossoAccessException extends Exception {
	private static final long serialVersionUID = -9199156237071409953L;
	public static String MESSAGE = "Problemas para validar a sess&atilde;o do usu&aacute;rio, saia e entre novamente";
}
