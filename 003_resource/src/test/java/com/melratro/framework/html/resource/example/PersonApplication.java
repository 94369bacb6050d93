package com.melratro.framework.html.resource.example;

import com.melratro.framework.html.resource.GenericRESTApplication;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.servlet.ServletContainer;

/** Example application: one generic CRUD resource, served by Jersey in Jetty on localhost. */
public class PersonApplication extends GenericRESTApplication {

    public PersonApplication() {
        register(PersonResource.class);
    }

    public static Server start(int port) throws Exception {
        Server server = new Server(new java.net.InetSocketAddress("localhost", port));
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder jersey = context.addServlet(ServletContainer.class, "/resources/*");
        jersey.setInitParameter("javax.ws.rs.Application", PersonApplication.class.getName());
        server.setHandler(context);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        // Reads the bound port back from the server, so a requested port of 0 prints the port
        // actually chosen.
        System.out.println("Serving http://localhost:" + server.getURI().getPort() + "/resources/persons");
        server.join();
    }
}
