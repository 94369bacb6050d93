/*
 * Serves reports under /birt in two steps: a POST runs a report with filter groups taken from the
 * JSON body and answers with the builder's result map as JSON, and a GET downloads a produced file
 * by name. Both steps look under the configured report.dir, in users/ followed by the remote user
 * name. Both answer a missing or unreadable file with a plain-text 404.
 */
package com.melratro.framework.rest.resources;

import com.melratro.framework.dcl.reporting.ReportBuilder;
import com.melratro.framework.dcl.util.PropertyUtil;
import com.melratro.framework.ui.component.search.ConditionValue;
import com.melratro.framework.ui.component.search.GroupValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

@Path("/birt")
public class BIRTResource {

    @Context
    private HttpServletRequest request;

    /*
     * Runs the report with the given filter groups (a JSON array of condition arrays, or a single JSON object)
     * and returns the report builder result when the generated file is readable.
     */
    @POST
    @Path("/{report:.+}")
    public Response birt(@PathParam("report") String report, @QueryParam("filename") String nomeArquivo, String filter) throws Exception {

        JSONArray array = null;

        if (filter.trim().startsWith("["))
            array = new JSONArray(filter);

        if (filter.trim().startsWith("{"))
            array = new JSONArray().put(new JSONObject(filter));

        Collection filters = new ArrayList();

        // The outer array holds groups, and each group must be an array of objects with string
        // fields id and value; e.g.
        // [[{"id":"a","value":"1"},{"id":"b","value":"2"}],[{"id":"c","value":"3"}]] yields two
        // GroupValues, holding two conditions and one condition, kept in array order.
        for (int i = 0; i < array.length(); i++) {

            Collection conditions = new ArrayList();

            JSONArray conds = array.getJSONArray(i);

            for (int j = 0; j < conds.length(); j++) {

                JSONObject jo = conds.getJSONObject(j);

                ConditionValue cv = new ConditionValue();
                cv.setId(jo.getString("id"));
                cv.setValue(jo.getString("value"));

                conditions.add(cv);

            }

            GroupValue gp = new GroupValue();

            gp.setConditions(conditions);

            filters.add(gp);

        }

        ReportBuilder rb = new ReportBuilder();

        // Runs as the servlet's remote user with the fixed string Portal, an empty map and the
        // filename query value, which is null when the query omits it.
        Map ret = rb.executeReport(report, request.getRemoteUser(), filters, "Portal", new HashMap(), nomeArquivo);

        // The result map must contain reportName; its string value names the file checked next.
        String reportName = ret.get("reportName").toString();

        String filename = PropertyUtil.getInstance().getProperty("report.dir") + "/users/" + request.getRemoteUser() + "/" + reportName;

        File file = new File(filename);

        if (file.exists() && file.canRead()) {

            ResponseBuilder response = Response.ok(ret, MediaType.APPLICATION_JSON);

            return response.build();

        }

        return Response.status(Response.Status.NOT_FOUND).entity("Arquivo nao encontrado!").type(MediaType.TEXT_PLAIN).build();

    }

    /*
     * Downloads a generated report file from the current user's report folder.
     */
    @GET
    @Path("/{report:.+}")
    public Response birt(@PathParam("report") String reportName) throws Exception {

        File userDir = new File(PropertyUtil.getInstance().getProperty("report.dir") + "/users/" + request.getRemoteUser());

        String filename = PropertyUtil.getInstance().getProperty("report.dir") + "/users/" + request.getRemoteUser() + "/" + reportName;

        // reportName may contain slashes because the template matches .+, so the canonical-path
        // check resolves .. and links first and refuses a name such as ../x.pdf; the separator
        // suffix also keeps a sibling folder such as users/a2 from passing for user a.
        File file = new File(filename);

        // Only files inside the user's own report folder may be downloaded
        if (!file.getCanonicalPath().startsWith(userDir.getCanonicalPath() + File.separator))
            return Response.status(Response.Status.NOT_FOUND).entity("Arquivo nao encontrado!").type(MediaType.TEXT_PLAIN).build();

        if (file.exists() && file.canRead()) {

            String mt = "";

            // Matching on the lower-cased name lets report.PDF serve as application/pdf; at most
            // one of the three checks can match, and any other extension leaves mt empty.
            if (reportName.toLowerCase().endsWith(".pdf"))
                mt = "application/pdf";

            if (reportName.toLowerCase().endsWith(".xls"))
                mt = "application/vnd.ms-excel";

            if (reportName.toLowerCase().endsWith(".html"))
                mt = MediaType.TEXT_HTML;

            ResponseBuilder response = Response.ok(file, mt);

            response.header("Content-Disposition", "attachment; filename=\"" + reportName + "\"");

            return response.build();

        }

        return Response.status(Response.Status.NOT_FOUND).entity("Arquivo nao encontrado!").type(MediaType.TEXT_PLAIN).build();

    }
}
