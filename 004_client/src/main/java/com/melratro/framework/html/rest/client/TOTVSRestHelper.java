/*
 * Helpers for reading remote procedure results: one pulls the record list of a named table
 * parameter into a Jettison JSONArray, the other parses a raw JSON reply into ParameterProgressDTO
 * objects using a custom deserializer.
 */
package com.melratro.framework.html.rest.client;

import com.melratro.framework.html.rest.client.dto.ParameterProgressDTO;
import com.melratro.framework.html.rest.client.dto.ParameterProgressDeserializer;
import com.melratro.framework.html.rest.client.dto.ProgressProcedureDTO;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;
import org.codehaus.jackson.type.TypeReference;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class TOTVSRestHelper {

	/**
	 * The parameter value must be a Map holding a "value" entry. That entry is either an
	 * already-parsed Map, whose "records" list of maps is copied record by record, or something
	 * whose toString is JSON object text. Either way, a missing or null "records" yields an empty
	 * array.
	 */
	public static JSONArray getTTRecords(ProgressProcedureDTO dto, String ttName) throws JSONException {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Map<?, ?> value = (Map) dto.getParameter(ttName).getValue();
		Object paramValue = value.get("value");

		if (paramValue instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<?, ?> ttMap = (Map<?, ?>) paramValue;

			if (!ttMap.containsKey("records"))
				return new JSONArray();

			@SuppressWarnings("unchecked")
			List<?> recordsList = (List<Object>) ttMap.get("records");

			if (recordsList == null)
				return new JSONArray();

			JSONArray array = new JSONArray();
			for (Object record : recordsList)
				array.put(new JSONObject((Map<?, ?>) record));

			return array;
		} else {
			JSONObject jsonObject = new JSONObject(paramValue.toString());

			if (jsonObject.has("records") && !jsonObject.isNull("records"))
				return jsonObject.getJSONArray("records");
			else
				return new JSONArray();
		}
	}

	@SuppressWarnings("deprecation")
	public static List<ParameterProgressDTO> parseAPIOutput(String json) throws Exception {
		// JSON objects that were serialized as escaped strings are unwrapped by the deserializer
		json = json.trim();
		ObjectMapper mapper = new ObjectMapper();

		// Lets a single top-level object be read as a one-element list.
		mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);

		SimpleModule module = new SimpleModule("APIOutputModule", new Version(0, 0, 0, "Alpha"));
		module.addDeserializer(ParameterProgressDTO.class, new ParameterProgressDeserializer());
		mapper.registerModule(module);
		
		try {
			return mapper.readValue(json, new TypeReference<List<ParameterProgressDTO>>() {
			});
		} catch (Exception e) {
			e.printStackTrace();
			return mapper.readValue(json.replace("\\", ""), new TypeReference<List<ParameterProgressDTO>>() {
			});
		}
	}
}
