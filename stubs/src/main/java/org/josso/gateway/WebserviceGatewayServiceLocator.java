/* Stand-in for the JOSSO single sign-on client (not served by any registry): own code that reaches the /josso
 * sign-in stand-in (standin.josso.SignOnServlet) over HTTP. */
package org.josso.gateway;

import org.josso.gateway.session.service.SSOSessionManager;

import standin.josso.HttpSessionManager;

public class WebserviceGatewayServiceLocator {
    private String endpoint;

    /** The gateway as host:port. */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public SSOSessionManager getSSOSessionManager() {
        return new HttpSessionManager("http://" + endpoint + "/josso/services/SSOSessionManager");
    }
}
