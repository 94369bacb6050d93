/*
 * Exposes GET, PUT, POST and DELETE on any sub-path under /dbo, each delegating to one
 * DBOConnector. Each call passes the injected request, the captured path and the UriInfo, plus the
 * JSON body as a string for PUT and POST. All four handlers declare JSON responses.
 */
package com.melratro.framework.rest.resources;

import com.melratro.framework.rest.connector.DBOConnector;

import java.util.Map;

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
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/dbo")
public class DBOResource {

    private DBOConnector           connector;

    @Context
    private HttpServletRequest     request;

    /**
     * Static and public, so one map is shared across all instances; it starts as null.
     */
    public static Map<String, DBODefinition> progressDBOS = null;

    /**
     * JAX-RS field injection happens after construction, so the connector receives the field's
     * value from before injection; each handler also passes the injected request on every call.
     */
    public DBOResource() {
        this.connector = new DBOConnector(this.request);
    }

    @GET
    @Produces({ "application/json; charset=UTF-8" })
    @Path("/{params:.+}")
    public Response get(@PathParam("params") String params, @Context UriInfo uriInfo) {
        return connector.getProcessRequest(request, params, uriInfo);
    }

    @PUT
    @Produces({ "application/json; charset=UTF-8" })
    @Consumes({ "application/json" })
    @Path("/{params:.+}")
    public Response put(@PathParam("params") String params, @Context UriInfo uriInfo, String row) {
        return connector.putProcessRequest(request, params, uriInfo, row);
    }

    @POST
    @Produces({ "application/json; charset=UTF-8" })
    @Consumes({ "application/json" })
    @Path("/{params:.+}")
    public Response post(@PathParam("params") String params, @Context UriInfo uriInfo, String row) {
        return connector.postProcessRequest(request, params, uriInfo, row);
    }

    @DELETE
    @Produces({ "application/json; charset=UTF-8" })
    @Path("/{params:.+}")
    public Response del(@PathParam("params") String params, @Context UriInfo uriInfo) {
        return connector.deleteProcessRequest(request, params, uriInfo);
    }
}
