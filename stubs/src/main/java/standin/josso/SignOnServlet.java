/* Stand-in for the JOSSO sign-in server (a sign-in service that can't be had here), served as the /josso context:
 * signon/auth.do (Basic credentials), signon/login.do (form), signon/logoutrest.do and
 * services/SSOSessionManager?accessSession=id (a blank id is a bad request), over one in-memory session store. Users and passwords come from the
 * file named by the setting josso.users.file (lines user=password); a password is accepted as stored or as the
 * Base64 SHA-1 of its lower case. */
package standin.josso;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import standin.Settings;

public class SignOnServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    /**
     * Sessions stay in this map until logoutrest.do removes them and never time out, unlike JOSSO,
     * whose sessions expire after a maximum inactive interval.
     */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

    private static boolean valid(String user, String password) throws IOException {
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(Settings.file("josso.users.file"))) {
            users.load(in);
        }
        String stored = user == null ? null : users.getProperty(user);
        if (stored == null || password == null) {
            return false;
        }
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(stored.toLowerCase().getBytes(StandardCharsets.UTF_8));
            return password.equals(stored) || password.equals(Base64.getEncoder().encodeToString(sha1));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String open(String user) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        SESSIONS.put(id, user);
        return id;
    }

    private static String cookie(HttpServletRequest request) {
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (cookie.getName().equalsIgnoreCase("JOSSO_SESSIONID")) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getServletPath() + String.valueOf(request.getPathInfo());
        response.setCharacterEncoding("UTF-8");
        if (path.endsWith("/auth.do")) {
            String header = String.valueOf(request.getHeader("Authorization"));
            String[] credentials = header.startsWith("Basic ")
                    ? new String(Base64.getMimeDecoder().decode(header.substring(6)), StandardCharsets.ISO_8859_1).split(":", 2)
                    : new String[0];
            if (credentials.length < 2 || !valid(URLDecoder.decode(credentials[0], "ISO-8859-1"),
                    URLDecoder.decode(credentials[1], "ISO-8859-1"))) {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
            response.setContentType("application/json");
            response.getWriter().print("{\"JOSSO_SESSIONID\": \"" + open(URLDecoder.decode(credentials[0], "ISO-8859-1")) + "\"}");
        } else if (path.endsWith("/login.do")) {
            String backTo = request.getParameter("josso_back_to");
            if ("POST".equals(request.getMethod())) {
                String user = request.getParameter("josso_username");
                if (!valid(user, request.getParameter("josso_password"))) {
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }
                Cookie session = new Cookie("JOSSO_SESSIONID", open(user));
                session.setPath("/");
                response.addCookie(session);
                response.sendRedirect(backTo == null ? request.getContextPath() + "/signon/login.do" : backTo);
                return;
            }
            response.setContentType("text/html");
            response.getWriter().print("<html><body><form method=\"post\">"
                    + "<input name=\"josso_username\"/><input type=\"password\" name=\"josso_password\"/>"
                    + "<input type=\"hidden\" name=\"josso_back_to\" value=\"" + String.valueOf(backTo).replace("\"", "&quot;")
                    + "\"/><input type=\"submit\"/></form></body></html>");
        } else if (path.endsWith("/logoutrest.do")) {
            String id = cookie(request);
            response.setContentType("application/json");
            response.getWriter().print("{\"logout\": " + (id != null && SESSIONS.remove(id) != null) + "}");
        } else if (path.endsWith("/SSOSessionManager")) {
            String id = request.getParameter("accessSession");
            if (id == null || id.isEmpty()) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            } else if (!SESSIONS.containsKey(id)) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
