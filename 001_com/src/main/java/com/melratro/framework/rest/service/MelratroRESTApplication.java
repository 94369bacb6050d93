package com.melratro.framework.rest.service;

import javax.ws.rs.ApplicationPath;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.wadl.WadlFeature;

/**
 * Resources are served from the context root, with no extra path segment.
 */
@ApplicationPath("/")
public class MelratroRESTApplication extends ResourceConfig {
	
    /**
     * Auto-discovery is off, so any feature this application needs must be registered here
     * explicitly.
     */
    public MelratroRESTApplication() {
    	// Gera o WADL
    	register(WadlFeature.class);
    	// Modelo o retorno do REST como JSON
    	register(JacksonFeature.class);    	
    	// Suporte a multipart (upload)
    	register(MultiPartFeature.class);
    	
    	// Desativa o auto discovery do Jersey
    	property("jersey.config.disableAutoDiscovery", true);
    }
}
