package com.melratro.framework.rest.resources;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Mensagem que pode ser enviada de volta para a requisição no atributo com chave <i>messages</i>.
 */
@XmlRootElement(name = "Message")
public class Message implements Serializable { // NOSONAR

	private static final long serialVersionUID = -2333473090724414122L;
	public static String SUCCESS = "success";
	public static String QUESTION = "question";
	public static String ERROR = "error";
	public static String WARNING = "warning";
	public static String INFO = "info";
	private String code;
	private String type;
	private String detail;

	public Message() {
		super();
	}

	/***
	 * Mensagem com tipo fixo. O parâmetro informado poderá ser o code ou description
	 * 
	 * @param code
	 */
	public Message(String code) {
		this.code = code;
		this.type = INFO;
	}

	/***
	 * Mensagem com tipo customizável. Pode ser uma mensagem informativa, erro, warning ou sucesso. O parâmetro informado poderá ser o code ou
	 * description
	 * 
	 * @param code
	 * @param type
	 */
	public Message(String code, String type) {
		this.code = code;
		this.type = type;
	}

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
		return "Message [code=" + code + ", type=" + type + ", detail=" + detail + "]";
	}

	public static String parseRowErrorType(String type) {
		type = type.trim().toLowerCase();
		if (type.startsWith("success")) {
			return SUCCESS;
		}
		else if (type.startsWith("info")) {
			return INFO;
		}
		else if (type.startsWith("erro")) {
			return ERROR;
		}
		else if (type.equals("pergunta") || type.equals("pregunta") || type.equals("question")) {
			return QUESTION;
		}
		else {
			return WARNING;
		}
	}

}
