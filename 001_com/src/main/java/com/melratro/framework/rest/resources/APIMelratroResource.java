/*
 * Routes every request under /prg, on any sub-path and for GET, POST, PUT, PATCH or DELETE, to one
 * APIMelratroConnector after logging the full request URL at INFO. The handlers pass the captured
 * path and the injected servlet request to processRequest, with the multipart form for multipart
 * POSTs and null otherwise. The one exception, POST accesskey, goes to generateAccessKey instead.
 */
package com.melratro.framework.rest.resources;

import com.melratro.framework.rest.connector.APIMelratroConnector;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PATCH;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

@Path("/prg")
public class APIMelratroResource {

    private APIMelratroConnector connector;

    private static Logger logger = Logger.getLogger(APIMelratroResource.class.getName());

    /**
     * Injected by the JAX-RS runtime; every handler logs its URL and passes it on.
     */
    @Context
    private HttpServletRequest request;

    public APIMelratroResource() {
        connector = new APIMelratroConnector();
    }

    @GET
    @Path("{params:.+}")
    public Response doGet(@PathParam("params") String params) {
        logger.log(Level.INFO, "TOTVS-REST (API-MELRATRO GET): " + request.getRequestURL().toString());

        return connector.processRequest(params, request, null);
    }

    /**
     * The literal path accesskey outranks the {params:.+} template in JAX-RS matching, so this
     * POST never reaches processRequest; no body parameter is bound.
     */
    @POST
    @Produces({ "application/json; charset=UTF-8" })
    @Consumes({ "application/json", "text/plain", "text/html" })
    @Path("accesskey")
    public Response accessKey() throws Exception {
        logger.log(Level.INFO, "TOTVS-REST (API-MELRATRO POST): " + request.getRequestURL().toString());
        return connector.generateAccessKey(request);
    }

    /**
     * Picked over doPostUpload by Content-Type; the body is not bound to a parameter and stays in
     * the request handed on, with a null form.
     */
    @POST
    @Produces({ "application/json; charset=UTF-8" })
    @Consumes({ "application/json", "text/plain", "text/html" })
    @Path("{params:.+}")
    public Response doPost(@PathParam("params") String params) {
        logger.log(Level.INFO, "TOTVS-REST (API-MELRATRO POST): " + request.getRequestURL().toString());
        return connector.processRequest(params, request, null);
    }

    /**
     * Jersey parses multipart bodies into form, the only non-null third argument processRequest
     * gets in this class.
     */
    @POST
    @Produces({ "application/json; charset=UTF-8" })
    @Consumes({ MediaType.MULTIPART_FORM_DATA })
    @Path("{params:.+}")
    public Response doPostUpload(@PathParam("params") String params, FormDataMultiPart form) {
        logger.log(Level.INFO, "TOTVS-REST (API-MELRATRO POST MULTIPART): " + request.getRequestURL().toString());
        return connector.processRequest(params, request, form);
    }

    /**
     * Unlike the POST handlers, PUT, PATCH and DELETE declare no Consumes or Produces, so they
     * accept any body type.
     */
    @PUT
    @Path("{params:.+}")
    public Response doPut(@PathParam("params") String params) {
        logger.log(Level.INFO, "TOTVS-REST (API-MELRATRO PUT): " + request.getRequestURL().toString());
        return connector.processRequest(params, request, null);
    }

    @PATCH
    @Path("{params:.+}")
    public Response doPatch(@PathParam("params") String params) {
        logger.log(Level.INFO, "TOTVS-REST (API-MELRATRO PATCH): " + request.getRequestURL().toString());
        return connector.processRequest(params, request, null);
    }

    @DELETE
    @Path("{params:.+}")
    public Response doDelete(@PathParam("params") String params) {
        logger.log(Level.INFO, "TOTVS-REST (API-MELRATRO DELETE): " + request.getRequestURL().toString());
        return connector.processRequest(params, request, null);
    }

}
