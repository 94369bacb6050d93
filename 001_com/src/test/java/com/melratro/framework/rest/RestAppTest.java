/*
 * JUnit tests that drive the REST app over real HTTP through RestTestServer. The @BeforeClass
 * method starts the server once and signs in as super; the shared cookie-keeping client and that
 * session id serve every test. The tests cover ping, access-key tokens, sign-in and sign-out
 * cookies, the sign-in filter, report runs and downloads, the licence filter on its own,
 * MelratroRESTClient against the running app, and JossoService directly. Tests that need another
 * user or no session build their own client, so the shared cookies stay as they are.
 */
package com.melratro.framework.rest;

import static com.melratro.framework.rest.RestTestServer.basic;
import static com.melratro.framework.rest.RestTestServer.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melratro.framework.jwt.util.JWTUtil;
import com.melratro.framework.rest.client.JossoAccessException;
import com.melratro.framework.rest.client.JossoService;
import com.melratro.framework.rest.client.MelratroRESTClient;
import com.melratro.framework.rest.portal.PortalLicenseFilter;
import com.melratro.framework.rest.resources.Return;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.StreamDataBodyPart;
import org.junit.BeforeClass;
import org.junit.Test;

public class RestAppTest {

    /**
     * Holds the cookies from the super sign-in, so every request made through send carries that
     * session.
     */
    private static HttpClient client;
    /**
     * Body of the super sign-in response, used as the session id when building MelratroRESTClient
     * instances.
     */
    private static String session;

    @BeforeClass
    public static void start() throws Exception {
        RestTestServer.start();
        client = RestTestServer.client();
        // Must come after start, since signing in needs the running server.
        session = RestTestServer.login(client);
    }

    private static HttpResponse<String> send(java.net.http.HttpRequest request) throws Exception {
        return client.send(request, BodyHandlers.ofString());
    }

    @Test
    public void pingAnswersWithoutSession() throws Exception {
        // A fresh client with no cookies, so the 200 shows that ping needs no session.
        assertEquals(200, RestTestServer.client().send(request("/prg/ping").build(), BodyHandlers.ofString()).statusCode());
    }

    @Test
    public void accessKeyIsATokenForTheSignedInUser() throws Exception {
        // Claims sent in the body; the token's subject must come from the Basic credentials, and
        // the app claims come back unchanged.
        String body = "{\"issuer\":\"melratro\",\"nome-app\":\"crm\",\"x-totvs-app\":\"app1\"}";
        HttpResponse<String> key = send(request("/prg/accesskey").header("Authorization", basic("super", "super"))
                .header("Content-Type", "application/json").POST(BodyPublishers.ofString(body)).build());
        assertEquals(200, key.statusCode());
        assertEquals("super", JWTUtil.getSubject(key.body()));
        assertEquals("app1", JWTUtil.getXTotvsApp(key.body()));
        assertEquals("crm", JWTUtil.getClaimValue("nome-app", key.body()));
        // The same body with a wrong password must be refused with 401.
        assertEquals(401, send(request("/prg/accesskey").header("Authorization", basic("super", "wrong"))
                .POST(BodyPublishers.ofString(body)).build()).statusCode());
    }

    @Test
    public void loginGivesSessionAndCookiesThatLogoutEnds() throws Exception {
        // A separate client, so joao's cookies do not replace super's on the shared client.
        HttpResponse<String> login = RestTestServer.client().send(RestTestServer.login("joao", "secret").build(),
                BodyHandlers.ofString());
        assertEquals(200, login.statusCode());
        List<String> cookies = login.headers().allValues("Set-Cookie");
        // The session cookie must begin with the very id that the response body returned.
        assertTrue(cookies.stream().anyMatch(c -> c.startsWith("JOSSO_SESSIONID=" + login.body())));
        assertTrue(cookies.stream().anyMatch(c -> c.startsWith("JSESSIONID=")));
        // At this endpoint a bad password answers 500, not 401.
        assertEquals(500, send(RestTestServer.login("joao", "bad").build()).statusCode());

        // joao's session id goes in the path while the request goes through the super client; a
        // known id answers 204, and the unknown id further down answers 500.
        assertEquals(204, send(request("/login/access/" + login.body()).PUT(BodyPublishers.noBody()).build()).statusCode());
        HttpClient joao = RestTestServer.client();
        joao.send(RestTestServer.login("joao", "secret").build(), BodyHandlers.ofString());
        // After logout, the same client's next call to a protected resource is redirected with
        // 302, which shows the session ended.
        HttpResponse<String> logout = joao.send(request("/logout").build(), BodyHandlers.ofString());
        assertEquals("{\"logout\": true}", logout.body());
        assertEquals(302, joao.send(request("/dbo/crm/items").build(), BodyHandlers.ofString()).statusCode());
        assertEquals(500, send(request("/login/access/UNKNOWN").PUT(BodyPublishers.noBody()).build()).statusCode());
    }

    @Test
    public void signInFilterRedirectsUnknownSessionsAndRefusesOtherFailures() throws Exception {
        // A client with no cookies of its own; the explicit cookie names a session that the server
        // does not know.
        HttpClient stranger = RestTestServer.client();
        HttpResponse<String> unknown = stranger.send(request("/dbo/crm/items?a=1").header("Cookie", "JOSSO_SESSIONID=NOSUCH").build(),
                BodyHandlers.ofString());
        assertEquals(302, unknown.statusCode());
        // The redirect carries the full original request URL, query string included, URL-encoded
        // as the back-to parameter.
        assertTrue(unknown.headers().firstValue("Location").get().startsWith("http://localhost:8080/josso/signon/login.do?josso_back_to="
                + "http%3A%2F%2Flocalhost%3A8080%2Fdts%2Fmelratro-rest%2Fresources%2Fdbo%2Fcrm%2Fitems%3Fa%3D1"));
        // With no session cookie at all, the filter refuses with 401 instead of redirecting, and
        // this holds for /prg/pingback too.
        assertEquals(401, stranger.send(request("/dbo/crm/items").build(), BodyHandlers.ofString()).statusCode());
        assertEquals(401, stranger.send(request("/prg/pingback").build(), BodyHandlers.ofString()).statusCode());
    }

    @Test
    public void reportRunsForTheUserAndDownloadsFromTheUsersFolderOnly() throws Exception {
        // One group with two conditions, expected in the rendered file as city = Recife and state
        // = PE.
        String filters = "[[{\"id\":\"city\",\"value\":\"Recife\"},{\"id\":\"state\",\"value\":\"PE\"}]]";
        HttpResponse<String> run = send(request("/birt/sales?filename=sales.pdf").header("Authorization", basic("super", "super"))
                .POST(BodyPublishers.ofString(filters)).build());
        assertEquals(200, run.statusCode());
        assertTrue(run.body().contains("\"reportName\":\"sales.pdf\""));
        // Reads the rendered file back from super's folder to check that the filter line made it
        // in.
        assertTrue(new String(Files.readAllBytes(new File("target/reports/users/super/sales.pdf").toPath()))
                .contains("city = Recife and state = PE"));
        // A report with no design answers 404.
        assertEquals(404, send(request("/birt/nodesign").header("Authorization", basic("super", "super"))
                .POST(BodyPublishers.ofString("[[{\"id\":\"a\",\"value\":\"b\"}]]")).build()).statusCode());

        // The download names only the file; the folder comes from the signed-in user, here super.
        HttpResponse<String> download = send(request("/birt/sales.pdf").header("Authorization", basic("super", "super")).build());
        assertEquals("application/pdf", download.headers().firstValue("Content-Type").get());
        assertEquals("attachment; filename=\"sales.pdf\"", download.headers().firstValue("Content-Disposition").get());
        // Plants a file in joao's folder: super asking for it by an encoded ../joao/ name must get
        // 404, while joao gets it by plain name.
        new File("target/reports/users/joao").mkdirs();
        Files.write(new File("target/reports/users/joao/secret.html").toPath(), "x".getBytes());
        assertEquals(404, send(request("/birt/..%2Fjoao%2Fsecret.html").header("Authorization", basic("super", "super")).build())
                .statusCode());
        assertEquals(200, send(request("/birt/secret.html").header("Authorization", basic("joao", "secret")).build()).statusCode());
    }

    @Test
    public void licenceFilterRefusesWithoutLicence() throws Exception {
        PortalLicenseFilter filter = new PortalLicenseFilter();
        filter.init(null);
        // A one-element array, so the lambda below can record the status passed to sendError.
        int[] status = {0};
        // A dynamic proxy implements the response; only sendError is recorded, and every other
        // call returns null.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
                    if (m.getName().equals("sendError")) {
                        status[0] = (Integer) a[0];
                    }
                    return null;
                });
        FilterChain chain = (req, res) -> fail("admitted without licence");
        // With a null request, the test fails if the filter reads the request or calls the chain
        // before refusing with 503.
        filter.doFilter((ServletRequest) null, response, chain);
        assertEquals(503, status[0]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void restClientCallsTheAppAndShapesTheAnswers() throws Exception {
        // The client keeps its settings between calls, so each block below resets the service,
        // template and query params it changed.
        MelratroRESTClient api = new MelratroRESTClient(session);
        api.setHeader("birt", "true");
        api.setService("/crm/customers/byCity");
        // Template params fill the path placeholders in order; here Recife fills {city} of
        // byCity/{city}.
        api.setTemplateParams(new String[] {"Recife"});
        api.setQueryParams("name", "Ana");
        Return customers = api.get();
        assertEquals("Recife", ((List<Map<String, Object>>) customers.getData()).get(0).get("city"));

        api.setService("/crm/customers/orders");
        // The empty array drops Recife from the last call and clearQueryParams drops name, so
        // orders gets only the payload.
        api.setTemplateParams(new String[] {});
        api.clearQueryParams();
        api.setPayload("{\"ttOrder\":[{\"orderNum\":3,\"customer\":\"Bia\"}]}");
        Return posted = api.post();
        // After the POST, the client must hold a JSESSIONID handed back by the server.
        assertNotNull(api.getJsessionid());
        assertEquals("Bia", ((List<Map<String, Object>>) posted.getData()).get(0).get("customer"));

        FormDataMultiPart form = new FormDataMultiPart();
        form.bodyPart(new StreamDataBodyPart("doc", new java.io.ByteArrayInputStream("hello".getBytes()), "note.txt"));
        api.setService("/crm/customers/doc");
        Map<String, Object> upload = (Map<String, Object>) api.post(form).getData();
        // Multipart answers come back as a map keyed by a prefix plus the part name; FN_ holds the
        // file name.
        assertEquals("note.txt", upload.get("FN_doc"));
        FormDataMultiPart pair = new FormDataMultiPart();
        pair.bodyPart(new StreamDataBodyPart("a", new java.io.ByteArrayInputStream("one".getBytes()), "a.txt"));
        pair.bodyPart(new StreamDataBodyPart("b", new java.io.ByteArrayInputStream("two".getBytes()), "b.txt"));
        api.setService("/crm/customers/pair");
        Map<String, Object> both = (Map<String, Object>) api.post(pair).getData();
        // With two parts, each comes back under DN_ plus its part name as Base64 text.
        assertEquals(Base64.getEncoder().encodeToString("one".getBytes()), both.get("DN_a"));
        assertEquals(Base64.getEncoder().encodeToString("two".getBytes()), both.get("DN_b"));

        api.setService("/crm/customers/file");
        // Query params persist across setService calls, so content, filename and mediatype are all
        // sent to the file service.
        api.setQueryParams("content", "hello");
        api.setQueryParams("filename", "a.txt");
        api.setQueryParams("mediatype", "text/plain");
        Map<String, Object> bytes = (Map<String, Object>) api.get().getData();
        // Here DN_ holds raw bytes rather than Base64 text, MT_ the media type, and FN_ the whole
        // Content-Disposition value.
        assertEquals("hello", new String((byte[]) bytes.get("DN_bytes")));
        assertEquals("text/plain", bytes.get("MT_bytes"));
        assertEquals("attachment; filename=\"a.txt\"", bytes.get("FN_bytes"));

        // DBO mode targets the /dbo resources; the template param 41 then acts as the record key
        // for put, get and delete.
        MelratroRESTClient dbo = new MelratroRESTClient(session, MelratroRESTClient.DBO);
        dbo.setHeader("birt", "true");
        dbo.setService("/crm/items");
        dbo.setPayload("{\"code\":\"41\",\"name\":\"Ink\",\"price\":\"2\"}");
        dbo.post();
        dbo.setTemplateParams(new String[] {"41"});
        dbo.setPayload("{\"name\":\"Blue ink\"}");
        dbo.put();
        assertEquals("Blue ink", ((Map<String, Object>) dbo.get().getData()).get("name"));
        dbo.delete();
        // After the delete, get returns a Return whose first message carries the not-found detail
        // rather than throwing.
        assertEquals("Record not Found!", dbo.get().getMessages().get(0).getDetail());

        // BIRT mode posts filter groups to run a report and then gets the file by name; the
        // Authorization header picks the user, and with it the folder.
        MelratroRESTClient birt = new MelratroRESTClient(session, MelratroRESTClient.BIRT);
        birt.setHeader("Authorization", basic("super", "super"));
        birt.setService("/sales");
        birt.setQueryParams("filename", "q1.xls");
        birt.setPayload("[[{\"id\":\"quarter\",\"value\":\"Q1\"}]]");
        assertTrue(birt.post().getMessages().isEmpty());
        birt.clearQueryParams();
        birt.setService("/q1.xls");
        // The downloaded bytes must contain the filter line quarter = Q1.
        assertTrue(new String((byte[]) ((Map<String, Object>) birt.get().getData()).get("DN_bytes")).contains("quarter = Q1"));

        MelratroRESTClient missing = new MelratroRESTClient(session);
        missing.setService("/crm/nosuch");
        missing.setHeader("birt", "true");
        // An unknown service comes back as an error message inside the Return, not as an
        // exception.
        Return error = missing.get();
        assertEquals("error", error.getMessages().get(0).getType());
        assertTrue(error.getMessages().get(0).getDetail().startsWith("Service not found"));
        try {
            // An unknown session id makes the client throw JossoAccessException.
            new MelratroRESTClient("NOSUCH").get();
            fail();
        } catch (JossoAccessException expected) {
        }
    }

    @Test
    public void jossoServiceLogsInAndValidatesSessions() throws Exception {
        // Calls the sign-in service directly; the password SECRET is upper case, unlike the secret
        // used over HTTP, and must still give an id.
        String id = JossoService.getJossoId("joao", "SECRET");
        JossoService.accessSession(id);
        try {
            JossoService.getJossoId("joao", "wrong");
            fail();
        } catch (Exception expected) {
        }
        try {
            JossoService.accessSession("NOSUCH");
            fail();
        } catch (Exception expected) {
        }
        assertFalse(id.isEmpty());
    }
}
