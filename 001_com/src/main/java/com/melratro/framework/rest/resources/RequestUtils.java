/*
 * Copies servlet request parameters into a JAX-RS multivalued map, re-decoding each name and value
 * from ISO-8859-1 bytes as UTF-8 and dropping any josso_assertion_id parameter.
 */
package com.melratro.framework.rest.resources;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

public class RequestUtils {
	
	@SuppressWarnings("unchecked")
	public static MultivaluedMap<String, String> getQueryParameters(HttpServletRequest request) throws UnsupportedEncodingException {
		MultivaluedMap<String, String> map = new MultivaluedHashMap<String, String>();
		Map<String, String[]> parameterMap = request.getParameterMap();
		for (String queryKey : parameterMap.keySet()) {
			String[] queryValues = parameterMap.get(queryKey);
			// Repairs text the container decoded as ISO-8859-1 when the client sent UTF-8, e.g.
			// "Ã©" becomes "é"; the filter below then checks the repaired name.
			queryKey = new String(queryKey.getBytes("ISO-8859-1"), "UTF-8");
			for (String valueQuery : queryValues) {
				valueQuery = new String(valueQuery.getBytes("ISO-8859-1"), "UTF-8");
				// The match ignores case, so JOSSO_ASSERTION_ID is dropped too, with every value
				// it carries.
				if(!queryKey.equalsIgnoreCase("josso_assertion_id")) {
					map.add(queryKey,valueQuery);
				}
			}
		}
		return map;
	}
	
}
