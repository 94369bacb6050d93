package com.melratro.framework.html.resource;

import javax.ws.rs.ApplicationPath;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.wadl.WadlFeature;

/**
 * Esta é a aplciação inicial de qualquer aplicação que utilizar o framework HTML.
 * 
 * Todas as aplicações devem fazer um extend nesta classe.
 * 
 *
 */
@ApplicationPath("/")
public class GenericRESTApplication extends ResourceConfig {

	public GenericRESTApplication() {
		register(WadlFeature.class);

        register(JacksonFeature.class);

		// Send/receive multipart data.
		register(MultiPartFeature.class);

	    // Auto-discovery is turned off, so only features and resources registered explicitly, here
	    // or in a subclass, are enabled.
	    property("jersey.config.disableAutoDiscovery", true);
	}

}
