/*
 * Holds one reply message as code, type and detail, with ERROR as the type string for failures.
 * Return collects these messages in its list.
 */
package com.melratro.framework.html.dto;

import java.io.Serializable;

/**
 * Mensagem de retorno de uma chamada REST: codigo, tipo e detalhe.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ERROR = "error";

	private String code;
	private String type;
	private String detail;

	public Message() {
	}

	/**
	 * Return's message-only constructor passes a null code here.
	 */
	public Message(String code, String type, String detail) {
		this.code = code;
		this.type = type;
		this.detail = detail;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	@Override
	public String toString() {
		// Prints Message [code=..., type=..., detail=...], with null shown for unset fields.
		return new StringBuilder("Message [code=").append(code).append(", type=").append(type).append(", detail=")
				.append(detail).append("]").toString();
	}
}
