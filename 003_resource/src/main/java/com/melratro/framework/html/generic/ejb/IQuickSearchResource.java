/*
 * JAX-RS contract for GET /quickSearch, answering JSON. searchProperties arrives as one string,
 * while the order properties and directions come as repeated query parameters.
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
 * Pesquisa rapida de um recurso: um valor procurado numa lista de propriedades.
 */
public interface IQuickSearchResource {

	/**
	 * When the query omits them, paging defaults to the first 50 rows.
	 */
	@GET
	@Path("/quickSearch")
	@Produces(MediaType.APPLICATION_JSON)
	Response quickSearch(@QueryParam("start") @DefaultValue("0") int start,
			@QueryParam("max") @DefaultValue("50") int max,
			@QueryParam("searchProperties") String searchProperties,
			@QueryParam("value") String value,
			@QueryParam("orderProperties") List<String> orderProperties,
			@QueryParam("orderAsc") List<Boolean> orderAsc) throws Exception;
}
