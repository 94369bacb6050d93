/*
 * Servlet filter that limits concurrent portal requests to the licence count. init builds the
 * shared token pool through RequestsControl, and each request must borrow a token before the rest
 * of the chain runs, giving it back afterwards. If the pool could not be built, pool stays null
 * and every request is refused.
 */
package com.melratro.framework.rest.portal;

import com.totvs.license.exception.LicenseServerException;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class PortalLicenseFilter implements Filter {
	
	GenericObjectPool<Object> pool = null;
	
	private Date expirationDate = null;
    private Boolean emergencialKey = null;

	private static transient Logger log = Logger.getLogger(PortalLicenseFilter.class);
	
    public void destroy() {

    }

    public void init(FilterConfig filterConfig) throws ServletException {
		try {
			pool = RequestsControl.createPool();
		} catch (LicenseServerException e) {
			log.error("Licencas do portal indisponiveis: " + e.getMessage());
		}
    }

    /**
     * Admits the request only with a licence token from the pool, given back after the chain;
     * without one it answers 503.
     */
    public void doFilter(ServletRequest sRequest, ServletResponse sResponse, FilterChain chain) throws IOException, ServletException {
		Object license = null;
		try {
			// The pool is built not to block, so when all tokens are out, borrowObject throws at
			// once and the request is refused instead of waiting.
			license = pool == null ? null : pool.borrowObject();
		} catch (Exception e) {
			log.warn("Nenhuma licenca do portal disponivel: " + e.getMessage());
		}
		if (license == null) {
			((HttpServletResponse) sResponse).sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			return;
		}
		try {
			chain.doFilter(sRequest, sResponse);
		} finally {
			// Returning the token in finally frees it even when a later filter or the servlet
			// throws; otherwise each failure would shrink capacity for good.
			pool.returnObject(license);
		}
    }


}
