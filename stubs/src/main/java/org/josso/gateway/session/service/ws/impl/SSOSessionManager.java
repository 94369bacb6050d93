/* Stand-in for the JOSSO single sign-on client (not served by any registry): own code that reaches the /josso
 * sign-in stand-in (standin.josso.SignOnServlet) over HTTP. */
package org.josso.gateway.session.service.ws.impl;

/** The web service form of the session manager. */
public interface SSOSessionManager extends org.josso.gateway.session.service.SSOSessionManager {
}
