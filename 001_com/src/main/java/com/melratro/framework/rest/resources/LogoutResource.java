/*
 * Ends the single sign-on session on GET /logout by forwarding the current request and response to
 * the logout handler of the /josso web application in the same container.
 */
package com.melratro.framework.rest.resources;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

@Path("/")
public class LogoutResource {

	@Context private HttpServletRequest request;
	@Context private HttpServletResponse response;

	/***
	 * Desconecta do SSO Josso
	 * 
	 * @throws Exception
	 */
	@GET
	@Path("logout")
	public void logout() throws Exception {
		// getContext returns null when the container does not expose the /josso context to this
		// application.
		ServletContext josso = request.getSession().getServletContext().getContext("/josso");
		RequestDispatcher disp = josso.getRequestDispatcher("/signon/logoutrest.do");
		disp.forward(request, response);
	}

}
