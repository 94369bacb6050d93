/*
 * A liveness endpoint: GET /prg/ping logs the full request URL at INFO level and answers 200 with
 * an empty body, touching no other state.
 */
package com.melratro.framework.rest.resources;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

@Path("/prg")
public class PingResource {
    
	private static Logger logger = Logger.getLogger(PingResource.class.getName());	
	
	@Context
	private HttpServletRequest request;
	
	@GET
	@Path("/ping")
	public Response ping() throws Exception {	    	    
		// getRequestURL rebuilds scheme, host, port and path, without the query string.
		logger.log(Level.INFO,"TOTVS-REST (API-MELRATRO PING): " + request.getRequestURL().toString());
        return Response.ok().build();
    }
	
}
