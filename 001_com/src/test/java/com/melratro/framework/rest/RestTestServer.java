package com.melratro.framework.rest;

import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.Base64;

import org.eclipse.jetty.http.CookieCompliance;
import org.eclipse.jetty.jaas.JAASLoginService;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.FilterMapping;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The REST app as its web.xml joins it, with the sign-in stand-in at /josso beside it, on localhost:8080 (the port the
 * settings name), reading cookies as the Jetty start does. The tests run behind PortalLicenseFilter: its mapping is dropped once the app has started.
 */
public class RestTestServer {

    public static final String BASE = "http://localhost:8080/dts/melratro-rest/resources";

    private static Server server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = new Server(new InetSocketAddress("localhost", 8080));
        // the REST client sends the session cookie back with its attributes ($Version, $Path)
        server.getConnectors()[0].getConnectionFactory(HttpConnectionFactory.class).getHttpConfiguration()
                .setRequestCookieCompliance(CookieCompliance.RFC2965);
        WebAppContext app = new WebAppContext("src/main/webapp", "/dts/melratro-rest");
        app.setParentLoaderPriority(true);
        JAASLoginService login = new JAASLoginService("melratro");
        login.setLoginModuleName("melratro");
        app.getSecurityHandler().setLoginService(login);
        WebAppContext josso = new WebAppContext("../stubs/josso-webapp", "/josso");
        josso.setParentLoaderPriority(true);
        server.setHandler(new ContextHandlerCollection(app, josso));
        server.start();
        ServletHandler handler = app.getServletHandler();
        handler.setFilterMappings(Arrays.stream(handler.getFilterMappings())
                .filter(mapping -> !mapping.getFilterName().equals("PortalLicenseFilter")).toArray(FilterMapping[]::new));
    }

    /** A client that keeps cookies and does not follow redirects. */
    public static HttpClient client() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    public static HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create(BASE + path));
    }

    public static String basic(String user, String password) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
    }

    /** The sign-in request, with user and password in a POST form. */
    public static HttpRequest.Builder login(String user, String password) {
        return request("/login").header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("username=" + user + "&password=" + password));
    }

    /** Signs in at the sign-in stand-in and answers the session id; the client keeps the cookies. */
    public static String login(HttpClient client) throws Exception {
        return client.send(login("super", "super").build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
