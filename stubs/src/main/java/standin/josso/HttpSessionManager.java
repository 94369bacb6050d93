/* Stand-in for the JOSSO single sign-on client (not served by any registry): own code that reaches the /josso
 * sign-in stand-in (standin.josso.SignOnServlet) over HTTP. */
package standin.josso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.josso.gateway.session.exceptions.NoSuchSessionException;
import org.josso.gateway.session.service.ws.impl.SSOSessionManager;

public class HttpSessionManager implements SSOSessionManager {
    private final String serviceUrl;

    public HttpSessionManager(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    @Override
    public void accessSession(String sessionId) throws NoSuchSessionException, IOException {
        // This sends a plain GET with the session id as a query parameter, where JOSSO's web
        // service client sends a SOAP request.
        URL url = new URL(serviceUrl + "?accessSession=" + URLEncoder.encode(String.valueOf(sessionId), StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        int status = connection.getResponseCode();
        connection.disconnect();
        if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new NoSuchSessionException(sessionId);
        }
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("Session service answered " + status);
        }
    }
}
