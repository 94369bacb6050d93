/* Stand-in for the JOSSO single sign-on client (not served by any registry): own code that reaches the /josso
 * sign-in stand-in (standin.josso.SignOnServlet) over HTTP. */
package org.josso.gateway.session.service.ws.impl;

import java.net.URL;

import standin.josso.HttpSessionManager;

public class SSOSessionManagerServiceLocator {

    /** The session manager at the service URL, e.g. http://localhost:8080/josso/services/SSOSessionManager. */
    public SSOSessionManager getSSOSessionManager(URL url) {
        return new HttpSessionManager(url.toString());
    }
}
