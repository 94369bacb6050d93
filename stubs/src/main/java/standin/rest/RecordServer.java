/* Stand-in for the REST server that 004_client's TOTVSRestClient calls under /totvs-rest/resources/ (that server is
 * not part of this code and can't be had). It answers login, the record CRUD, searchByParam and progressCall from an
 * in-memory store, computing every answer from the request: a token for a user of the users file named by the
 * setting appserver.users.file, records it holds, and OUTPUT parameters taken from the INPUT ones. */
package standin.rest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

import com.sun.net.httpserver.HttpServer;

import standin.Settings;

@Path("/totvs-rest/resources")
@Produces(MediaType.APPLICATION_JSON)
public class RecordServer {
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final Map<String, Map<Long, Map<String, Object>>> STORE = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();

    /** Serves the stand-in at the base URI, e.g. http://localhost:8091/. */
    public static HttpServer start(URI base) {
        return JdkHttpServerFactory.createHttpServer(base, new ResourceConfig(RecordServer.class).register(JacksonFeature.class));
    }

    private static Map<String, Object> answer(Object data, Integer length, String error) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", data);
        answer.put("length", length);
        List<Map<String, String>> messages = new ArrayList<>();
        if (error != null) {
            Map<String, String> message = new LinkedHashMap<>();
            message.put("type", "error");
            message.put("detail", error);
            messages.add(message);
        }
        answer.put("messages", messages);
        return answer;
    }

    private static void check(String token) {
        if (!TOKENS.contains(String.valueOf(token))) {
            throw new WebApplicationException(Response.status(401).entity(answer(null, null, "Invalid token")).build());
        }
    }

    private static Map<Long, Map<String, Object>> table(String program) {
        return STORE.computeIfAbsent(String.valueOf(program), p -> new ConcurrentHashMap<>());
    }

    /** A where clause of the form field=value [and field=value ...], values optionally quoted. */
    private static boolean matches(Map<String, Object> record, String where) {
        if (where == null || where.trim().isEmpty()) {
            return true;
        }
        for (String condition : where.split("(?i)\\s+and\\s+")) {
            String[] pair = condition.split("=", 2);
            String value = pair.length < 2 ? "" : pair[1].trim().replaceAll("^['\"]|['\"]$", "");
            if (!value.equals(String.valueOf(record.get(pair[0].trim())))) {
                return false;
            }
        }
        return true;
    }

    @GET
    @Path("login")
    @Produces(MediaType.TEXT_PLAIN)
    public String login(@QueryParam("userName") String user, @QueryParam("password") String password) throws IOException {
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(Settings.file("appserver.users.file"))) {
            users.load(in);
        }
        String entry = users.getProperty(String.valueOf(user), "");
        String plain = password == null ? null : new String(Base64.getDecoder().decode(password));
        if (!entry.split(",")[0].equals(plain)) {
            throw new WebApplicationException(Response.status(401).entity("Invalid user or password").build());
        }
        String token = UUID.randomUUID().toString();
        TOKENS.add(token);
        return token;
    }

    @GET
    public Map<String, Object> list(@QueryParam("token") String token, @QueryParam("programName") String program,
            @QueryParam("fields") String fields, @QueryParam("start") Long start, @QueryParam("limit") Long limit,
            @QueryParam("sortColumns") String sortColumns, @QueryParam("sortOrder") String sortOrder,
            @QueryParam("where") String where) {
        check(token);
        List<Map<String, Object>> rows = table(program).values().stream().filter(r -> matches(r, where))
                .collect(Collectors.toList());
        if (sortColumns != null) {
            Comparator<Map<String, Object>> order = Comparator.comparing(r -> String.valueOf(r.get(sortColumns)));
            rows.sort("desc".equalsIgnoreCase(sortOrder) ? order.reversed() : order);
        }
        List<Map<String, Object>> page = rows.stream().skip(start == null ? 0 : start)
                .limit(limit == null ? Long.MAX_VALUE : limit).map(r -> {
                    Map<String, Object> row = new LinkedHashMap<>(r);
                    if (fields != null) {
                        row.keySet().retainAll(List.of(fields.split("\\s*,\\s*")));
                    }
                    return row;
                }).collect(Collectors.toList());
        return answer(page, rows.size(), null);
    }

    @POST
    public Map<String, Object> create(@QueryParam("token") String token, @QueryParam("programName") String program,
            Map<String, Object> record) {
        check(token);
        long id = IDS.incrementAndGet();
        record.put("id", id);
        table(program).put(id, record);
        return answer(record, 1, null);
    }

    @PUT
    public Map<String, Object> update(@QueryParam("token") String token, @QueryParam("programName") String program,
            Map<String, Object> record) {
        return update(token, program, record, record.get("id") == null ? null : Long.valueOf(record.get("id").toString()));
    }

    @PUT
    @Path("{id}")
    public Map<String, Object> update(@QueryParam("token") String token, @QueryParam("programName") String program,
            Map<String, Object> record, @PathParam("id") Long id) {
        check(token);
        Map<String, Object> stored = table(program).get(id);
        if (stored == null) {
            return answer(null, 0, "Record " + id + " not found");
        }
        stored.putAll(record);
        stored.put("id", id);
        return answer(stored, 1, null);
    }

    @DELETE
    @Path("{id}")
    public Map<String, Object> delete(@QueryParam("token") String token, @QueryParam("programName") String program,
            @PathParam("id") Long id) {
        check(token);
        return table(program).remove(id) == null ? answer(null, 0, "Record " + id + " not found") : answer(null, 0, null);
    }

    @POST
    @Path("searchByParam")
    public Map<String, Object> search(@QueryParam("token") String token, Map<String, Object> fieldWrapper) {
        check(token);
        Object where = fieldWrapper.get("whereClause");
        List<Map<String, Object>> found = STORE.values().stream().flatMap(t -> t.values().stream())
                .filter(r -> matches(r, where == null ? null : where.toString())).collect(Collectors.toList());
        return answer(found, found.size(), null);
    }

    /**
     * Runs a procedure: answers the OUTPUT and INPUT-OUTPUT parameters in order. The n-th OUTPUT parameter takes the
     * value of the n-th INPUT parameter of the same data type (temp-tables: its records); INPUT-OUTPUT ones come back
     * as given.
     */
    @POST
    @Path("progressCall/{procedure}")
    @SuppressWarnings("unchecked")
    public Map<String, Object> call(@QueryParam("token") String token, @QueryParam("programName") String program,
            @PathParam("procedure") String procedure, List<Map<String, Object>> parameters) {
        check(token);
        Map<String, List<Object>> inputs = new LinkedHashMap<>();
        for (Map<String, Object> parameter : parameters) {
            if ("input".equals(parameter.get("type"))) {
                inputs.computeIfAbsent(String.valueOf(parameter.get("dataType")), t -> new ArrayList<>()).add(parameter.get("value"));
            }
        }
        List<Object> outputs = new ArrayList<>();
        for (Map<String, Object> parameter : parameters) {
            if ("output".equals(parameter.get("type"))) {
                List<Object> same = inputs.getOrDefault(String.valueOf(parameter.get("dataType")), new ArrayList<>());
                Object value = same.isEmpty() ? null : same.remove(0);
                if (parameter.get("value") instanceof Map) {
                    Map<String, Object> table = new LinkedHashMap<>((Map<String, Object>) parameter.get("value"));
                    table.put("records", value instanceof Map ? ((Map<String, Object>) value).get("records") : null);
                    value = table;
                }
                parameter.put("value", value);
                outputs.add(parameter);
            } else if ("input-output".equals(parameter.get("type"))) {
                outputs.add(parameter);
            }
        }
        return answer(outputs, outputs.size(), null);
    }
}
