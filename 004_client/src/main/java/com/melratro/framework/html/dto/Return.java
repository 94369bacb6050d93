/*
 * Wraps a REST reply: data carries any payload, length a total count, and messages a list of
 * Message entries. The list starts empty, so addMessage works on the result of every constructor.
 */
package com.melratro.framework.html.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Retorno padrao das chamadas REST: os dados, o total de registros e as mensagens.
 */
public class Return implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object data;
	private Integer length;
	private List<Message> messages = new ArrayList<Message>();

	public Return() {
	}

	public Return(Object data) {
		this.data = data;
	}

	/**
	 * For paged lists, length is the total match count and can exceed the size of data. For
	 * example, a one-record page can report two matches.
	 */
	public Return(List<?> data, Integer length) {
		this.data = data;
		this.length = length;
	}

	/**
	 * Retorno sem dados, com uma mensagem do tipo informado.
	 */
	public Return(String detail, String type) {
		// The field initialiser has already created messages, so this adds one message with a null
		// code and leaves data null.
		addMessage(new Message(null, type, detail));
	}

	public void addMessage(Message message) {
		this.messages.add(message);
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public List<Message> getMessages() {
		return messages;
	}

	/**
	 * Replaces the list; after setMessages(null), addMessage throws NullPointerException.
	 */
	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	@Override
	public String toString() {
		return new StringBuilder("Return [data=").append(data).append(", length=").append(length).append(", messages=")
				.append(messages).append("]").toString();
	}
}
