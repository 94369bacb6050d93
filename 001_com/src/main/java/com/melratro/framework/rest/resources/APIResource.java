/*
 * Maps GET, POST, PUT and DELETE on any sub-path under /api to the matching method of one
 * APIConnector. Each call passes the servlet request, the captured path, the UriInfo and, where
 * present, the raw body text or the parsed multipart form. No handler checks or transforms
 * anything itself, and any exception thrown by the connector propagates to the JAX-RS runtime.
 */
package com.melratro.framework.rest.resources;

import com.melratro.framework.rest.connector.APIConnector;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.media.multipart.FormDataMultiPart;

@Path("/api")
public class APIResource {

    private APIConnector connector;

    @Context
    private HttpServletRequest request;

    public APIResource() {
        connector = new APIConnector();
    }

    /**
     * For callers that build the resource directly instead of through JAX-RS injection; every
     * handler then uses the given request exactly as it would an injected one.
     */
    public APIResource(HttpServletRequest request) {
        this.request = request;
        this.connector = new APIConnector();
    }

    @GET
    @Path("/{params:.+}")
    public Response get(@PathParam("params") String params, @Context UriInfo uriInfo) throws Exception {
        return connector.getProcessRequest(request, params, uriInfo);
    }

    /**
     * JSON, plain text or HTML bodies arrive here as the unparsed string jsonstr; multipart POSTs
     * on the same path go to postUpload because its Consumes differs.
     */
    @POST
    @Produces({ "application/json; charset=UTF-8" })
    @Consumes({ "application/json", "text/plain", "text/html" })
    @Path("/{params:.+}")
    public Response post(@PathParam("params") String params, @Context UriInfo uriInfo, String jsonstr) throws Exception {
        return connector.postProcessRequest(request, params, uriInfo, jsonstr);
    }

    @POST
    @Produces({ "application/json; charset=UTF-8" })
    @Consumes({ MediaType.MULTIPART_FORM_DATA })
    @Path("/{params:.+}")
    public Response postUpload(@PathParam("params") String params, FormDataMultiPart form, @Context UriInfo uriInfo) throws Exception {
        return connector.postUploadProcessRequest(request, params, form, uriInfo);
    }

    @PUT
    @Produces({ "application/json; charset=UTF-8" })
    @Consumes({ "application/json" })
    @Path("/{params:.+}")
    public Response put(@PathParam("params") String params, @Context UriInfo uriInfo, String jsonstr) throws Exception {
        return connector.putProcessRequest(request, params, uriInfo, jsonstr);
    }

    /**
     * Reads a JSON body even on DELETE and forwards it unparsed to deleteProcessRequest.
     */
    @DELETE
    @Produces({ "application/json; charset=UTF-8" })
    @Consumes({ "application/json" })
    @Path("/{params:.+}")
    public Response delete(@PathParam("params") String params, @Context UriInfo uriInfo, String jsonstr) throws Exception {
        return connector.deleteProcessRequest(request, params, uriInfo, jsonstr);
    }

}
