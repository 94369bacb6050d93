/*
 * JAX-RS contract for GET /zoom and GET /typeahead, which take the same query parameters and
 * answer JSON. Unlike quick search, both take a list of search properties and a list of values.
 */
package com.melratro.framework.html.generic.ejb;

import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Zoom e typeahead de um recurso: varios valores procurados em varias propriedades.
 */
public interface IZoomResource {

	/**
	 * When the query omits them, start defaults to 0 and max to 50.
	 */
	@GET
	@Path("/zoom")
	@Produces(MediaType.APPLICATION_JSON)
	Response zoom(@QueryParam("start") @DefaultValue("0") int start,
			@QueryParam("max") @DefaultValue("50") int max,
			@QueryParam("searchProperties") List<String> searchProperties,
			@QueryParam("values") List<String> values,
			@QueryParam("orderProperties") List<String> orderProperties,
			@QueryParam("orderAsc") List<Boolean> orderAsc) throws Exception;

	/**
	 * Takes the same parameters as zoom; only the path differs.
	 */
	@GET
	@Path("/typeahead")
	@Produces(MediaType.APPLICATION_JSON)
	Response typeahead(@QueryParam("start") @DefaultValue("0") int start,
			@QueryParam("max") @DefaultValue("50") int max,
			@QueryParam("searchProperties") List<String> searchProperties,
			@QueryParam("values") List<String> values,
			@QueryParam("orderProperties") List<String> orderProperties,
			@QueryParam("orderAsc") List<Boolean> orderAsc) throws Exception;
}
