/*
 * Guards REST requests with a JOSSO single sign-on check. init points a gateway web-service
 * locator at the host taken from the portal.java.naming.security.datasulurl property. For any path
 * not listed in the josso.exclude.paths init parameter, doFilter then validates the
 * JOSSO_SESSIONID cookie through the locator's session manager. A valid session lets the request
 * continue down the chain, an unknown session redirects to the login page with a return URL, and
 * any other failure answers 401. init must run before doFilter, because doFilter uses both the
 * locator and the stored filter config.
 */
package com.melratro.framework.rest.filter;

import com.melratro.framework.dcl.util.PropertyUtil;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.josso.gateway.WebserviceGatewayServiceLocator;
import org.josso.gateway.session.exceptions.NoSuchSessionException;
import org.josso.gateway.session.service.SSOSessionManager;

public class JossoLoginFilter implements Filter {

	/**
	 * Name of the init parameter holding a comma-separated list of paths that skip the session
	 * check.
	 */
	private static final String JOSSO_EXCLUDE_PATHS = "josso.exclude.paths";

	private FilterConfig config;

	private WebserviceGatewayServiceLocator webServiceLocator = null;

	public void init(FilterConfig config) throws ServletException {
		this.config = config;
		String melratroUrl;

		System.out.println("[JOSSOLOGINFILTER(melratro-rest)] WEBSERVICELOCATOR CALLED");

		melratroUrl = PropertyUtil.getInstance().getProperty("portal.java.naming.security.datasulurl", "localhost");

		this.webServiceLocator = new WebserviceGatewayServiceLocator();

		if (melratroUrl.startsWith("http"))
			melratroUrl = melratroUrl.substring(melratroUrl.lastIndexOf("://") + 3);

		System.out
		.println("[JOSSOLOGINFILTER(melratro-rest)] setEndpoint FROM PROPERTY portal.java.naming.security.datasulurl WHITOUT SCHEMA (http|https): "
				+ melratroUrl);

		this.webServiceLocator.setEndpoint(melratroUrl);
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws java.io.IOException,
	ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;

		// The path checked is the servlet path plus the path info, so "/api" with "/users/1" is
		// tested as "/api/users/1"; excluded paths go straight to the chain.
		if (!isExcludePath(new StringBuffer(req.getServletPath()).append(req.getPathInfo() == null ? "" : req.getPathInfo()))) {
			// With no cookie, the empty id is still passed to accessSession instead of the check
			// being skipped.
			String jossoSessionId = "";
			SSOSessionManager sm;

			try {
				System.out.println("[JOSSOLOGINFILTER(melratro-rest)] getSSOSessionMenager");

				sm = getSessionManager();

				Cookie cookieJossoSessionID = getCookie("JOSSO_SESSIONID", req);

				if (cookieJossoSessionID != null) {
					jossoSessionId = cookieJossoSessionID.getValue();
					System.out.println("[JOSSOLOGINFILTER(melratro-rest)] JOSSO_SESSIONID FOUNDED!");
				} else
					System.out.println("[JOSSOLOGINFILTER(melratro-rest)] JOSSO_SESSIONID NOT FOUNDED!");

				System.out.println("[JOSSOLOGINFILTER(melratro-rest)] VALIDATING ACCESS JOSSO_SESSIONID");
				sm.accessSession(jossoSessionId);
				System.out.println("[JOSSOLOGINFILTER(melratro-rest)] GRANT ACCESS JOSSO_SESSIONID");
			} catch (NoSuchSessionException e) {
				// An unknown session redirects to the JOSSO login page under the full property
				// value, scheme included, with the original URL and query string encoded as
				// josso_back_to.
				String melratroUrl = PropertyUtil.getInstance().getProperty("portal.java.naming.security.datasulurl");
				StringBuffer sb = new StringBuffer();

				sb.append(melratroUrl);
				sb.append("/josso/signon/login.do");
				sb.append("?josso_back_to=");

				String urlBackTo = req.getRequestURL().toString();

				if (req.getQueryString() != null)
					urlBackTo = urlBackTo + "?" + req.getQueryString();

				sb.append(URLEncoder.encode(urlBackTo));

				String xJwtAssertion = req.getHeader("X-JWT-Assertion");

				// A non-empty X-JWT-Assertion header is forwarded to the login page as
				// xJWTAssertion.
				if (xJwtAssertion != null && xJwtAssertion.length() > 0) {
					sb.append("&xJWTAssertion=");
					sb.append(xJwtAssertion);
				}

				resp.sendRedirect(sb.toString());
				return;
			} catch (Exception e) {
				// Any other exception ends the request with 401, and the chain is not called.
				e.printStackTrace();
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
		}

		chain.doFilter(request, response);
	}

	public void destroy() {
		this.config = null;
	}

	private Cookie getCookie(String cookieName, HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();

		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// Cookie names match case-insensitively, and the first match wins.
				if (cookie.getName().equalsIgnoreCase(cookieName))
					return cookie;
			}

			return null;
		}

		return null;
	}

	/**
	 * The path within the app must be an excluded path or lie under one.
	 */
	private boolean isExcludePath(StringBuffer requestUrl) {
		boolean result = false;

		String p = this.config.getInitParameter(JOSSO_EXCLUDE_PATHS);
		String[] paths = p.split(",");

		for (int i = 0; i < paths.length; i++)
			if (requestUrl.toString().equals(paths[i]) || requestUrl.toString().startsWith(paths[i] + "/")) {
				result = true;
				break;
			}

		return result;
	}

	private SSOSessionManager getSessionManager() throws Exception {
		return this.webServiceLocator.getSSOSessionManager();
	}
}
