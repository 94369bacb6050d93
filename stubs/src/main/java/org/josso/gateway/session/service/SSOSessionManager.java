/* Stand-in for the JOSSO single sign-on client (not served by any registry): own code that reaches the /josso
 * sign-in stand-in (standin.josso.SignOnServlet) over HTTP. */
package org.josso.gateway.session.service;

import org.josso.gateway.session.exceptions.NoSuchSessionException;

public interface SSOSessionManager {

    /** Marks the session as used; an unknown id fails with NoSuchSessionException. */
    void accessSession(String sessionId) throws NoSuchSessionException, java.io.IOException;
}
