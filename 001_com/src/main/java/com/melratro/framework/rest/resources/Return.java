/*
 * Builds the JSON envelope a REST response sends: a list of Message entries plus optional data and
 * a count, rendered by jsonReturn in one of two layouts. The layout is fixed at construction:
 * version 1 wraps everything under messages, length and data keys; version 2 returns the data
 * itself, puts lists under items with totvs_length, and adds totvs_messages only when messages
 * exist. Data is first serialized with Jackson and then reparsed with Gson to get a tree.
 */
package com.melratro.framework.rest.resources;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Return implements Serializable { // NOSONAR

	private static final long serialVersionUID = 3366623396574596830L;

	private static Logger log = Logger.getLogger(Return.class);

	private final List<Message> messages = new ArrayList<Message>();
	private Integer length;
	private Object data;

	/**
	 * Selects the jsonReturn layout: 2 picks the flat layout, any other value the wrapped one.
	 */
	private Integer returnVersion;

	public Return() {
		this.returnVersion = 1;
	}

	public Return(HttpServletRequest request) {
		String returnFormatVersion = request.getHeader("returnformatversion");

		// URIs containing /prg/ or starting with /api/ force version 2 regardless of the header,
		// e.g. /api/x with header 1 still yields 2.
		if (request.getRequestURI().contains("/prg/") || request.getRequestURI().startsWith("/api/")) {
			returnFormatVersion = "2";
		}

		if (returnFormatVersion != null) {
			// Integer.valueOf throws NumberFormatException on a non-numeric header value.
			this.returnVersion = Integer.valueOf(returnFormatVersion);
		}
		else {
			this.returnVersion = 1;
		}
	}

	public void addMessage(String msg, String type) {
		// The text goes in detail, with an empty code.
		this.messages.add(new Message("", type, msg));
	}

	public void addMessage(Message msg) {
		this.messages.add(msg);
	}

	public void addMessage(List<Message> msg) {
		this.messages.addAll(msg);
	}

	public List<Message> getMessages() {
		return messages;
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

	public Boolean hasMessages() {
		if (this.messages.size() > 0) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public Boolean hasData() {
		if (data != null) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public JsonObject jsonReturn() {
		JsonObject outputJson = new JsonObject();
		JsonArray messagesJson = new JsonArray();
		JsonParser parser = new JsonParser();
		JsonArray items = new JsonArray();

		Iterator<Message> itMessages = messages.iterator();

		while (itMessages.hasNext()) {
			Message msg = itMessages.next();
			JsonObject msgJSON = new JsonObject();
			msgJSON.addProperty("code", msg.getCode());
			msgJSON.addProperty("detail", msg.getDetail());
			msgJSON.addProperty("type", msg.getType());
			messagesJson.add(msgJSON);
		}

		try {
			// An empty string comes back when Jackson fails; null data serializes as the text
			// null.
			String valueStringReturn = convertObjectToJSONString(data);
			switch (returnVersion) {
				case 2:
					// Data that is not an object or array, such as a plain string or number, is
					// left out in this layout.
					if ((data != null) && (valueStringReturn.startsWith("{") || valueStringReturn.startsWith("["))) {
						if (valueStringReturn.startsWith("[")) {
							items = (JsonArray) parser.parse(valueStringReturn);
							outputJson.add("items", items);
							outputJson.addProperty("totvs_length", items.size());
						}
						else {
							// An object replaces the envelope, so its own fields become the top
							// level and totvs_messages is added beside them.
							outputJson = (JsonObject) parser.parse(valueStringReturn);
						}
					}
					if (messagesJson.size() > 0) {
						outputJson.add("totvs_messages", messagesJson);
					}
					break;

				default:
					outputJson.add("messages", messagesJson);
					outputJson.addProperty("length", length);
					if (data != null) {
						if (valueStringReturn.startsWith("{") || valueStringReturn.startsWith("[")) {
							if (valueStringReturn.startsWith("[")) {
								outputJson.add("data", (JsonArray) parser.parse(valueStringReturn));
							}
							else {
								outputJson.add("data", (JsonObject) parser.parse(valueStringReturn));
							}

						}
						else {
							// A string, number or boolean is given as it is.
							outputJson.add("data", parser.parse(valueStringReturn));
						}
					}
					else {
						// data is null here, which adds a JSON null under data.
						outputJson.add("data", (JsonElement) data);
					}
					break;
			}
		}
		catch (JsonSyntaxException e) {
			// On a parse failure the partly built object is returned, e.g. messages and length
			// without data.
			log.error("ERROR ParseException", e);
		}
		return outputJson;
	}

	@Override
	public String toString() {
		return "Return [messages=" + messages + ", length=" + length + ", data=" + data + "]";
	}

	private String convertObjectToJSONString(Object data) {
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.writeValueAsString(data);
		} catch (Exception e) {
			log.error("TOTVS-REST (Return): " + e.getMessage());
			return "";
		}
	}
}
