/* Stand-in for the JOSSO single sign-on client (not served by any registry): own code that reaches the /josso
 * sign-in stand-in (standin.josso.SignOnServlet) over HTTP. */
package org.josso.gateway.session.exceptions;

public class NoSuchSessionException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoSuchSessionException(String sessionId) {
        super("No such session: " + sessionId);
    }
}
