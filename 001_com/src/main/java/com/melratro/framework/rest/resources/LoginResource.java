package com.melratro.framework.rest.resources;

import com.melratro.framework.dcl.util.PropertyUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.josso.gateway.session.service.ws.impl.SSOSessionManager;
import org.josso.gateway.session.service.ws.impl.SSOSessionManagerServiceLocator;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;


@Path("/login")
public class LoginResource { // NOSONAR
	private static SSOSessionManager sessionManager = null;
	@Context private HttpServletRequest request;

	/**
	 * Realiza o login com base nas credenciais de usu&aacute;rio e senha informadas, usando para autenticar o JOSSO. Ao efetuar o login, dois
	 * <i>Cookies</i> s&atilde;o adicionados &agrave; resposta. O primeiro cookie &eacute; referente ao JOSSO_SESSIONID. O segundo
	 * cookie coresponde ao JSESSIONID da sess&atilde;o.
	 * 
	 * @param username Usu&aacute;rio.
	 * @param password Senha.
	 * @return Retorna a resposta com o valor do JOSSO_SESSIONID e dois cookies (JOSSO_SESSIONID e JSESSIONID). JOSSO_SESSIONID setado no primeiro
	 *         cookie e no corpo da resposta. Cookie JSESSIONID - valor do JSESSIONID da sess&atilde;o.
	 * @throws Exception
	 */
	@POST
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response login(@FormParam("username") String username, @FormParam("password") String password) throws Exception { // NOSONAR
		String token = "";
		String js = "";
		BufferedInputStream in = null;
		username = URLEncoder.encode(username, "ISO-8859-1");
		password = URLEncoder.encode(password, "ISO-8859-1");
		// HTTP Basic Auth
		String basicAuthValue = java.util.Base64.getEncoder().encodeToString((username + ":" + password).getBytes());

		String urlJosso = getJossoServer() + "/josso/signon/auth.do";
		URL url = new URL(urlJosso);

		try {
			URLConnection conn;
			if (urlJosso.startsWith("https")) {
				conn = url.openConnection();
				((HttpsURLConnection) conn).setRequestMethod("GET");
			}
			else {
				conn = url.openConnection();
				((HttpURLConnection) conn).setRequestMethod("GET");
			}
			conn.setRequestProperty("Authorization", "Basic " + basicAuthValue);
			conn.setRequestProperty("LoginInternalRest", "true");
			conn.connect();

			in = new BufferedInputStream(conn.getInputStream());

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}

			js = new String(out.toByteArray()).replaceAll("\\n", "");
		}
		catch (Exception e) {
			throw new Exception("Login invalido!");
		}
		finally {
			if (in != null) {
				in.close();
			}
		}

		JSONParser parser = new JSONParser();
		JSONObject json = (JSONObject) parser.parse(js);

		if ((json.get("JOSSO_SESSIONID") == null) || json.get("JOSSO_SESSIONID").toString().isEmpty()) {
			throw new Exception("Login invalido!");
		}
		else {
			token = json.get("JOSSO_SESSIONID").toString();
			NewCookie jossoCookie = new NewCookie("JOSSO_SESSIONID", token, "/", null, 1, null, -1, null, request.isSecure(), false);
			NewCookie jSessionIdCookie = new NewCookie("JSESSIONID", request.getSession().getId(), "/", null, 1, null, -1, null, request.isSecure(),
					false);

			ResponseBuilder response = Response.ok(token, MediaType.TEXT_PLAIN).cookie(jossoCookie).cookie(jSessionIdCookie);
			return response.build();
		}
	}

	/**
	 * Acessa a sess&atilde;o do JOSSO identificada pelo JOSSO_SESSIONID gerado ao realizar o login com sucesso.
	 * 
	 * @param jossoSessionId Valor que foi gerado ao realizar o login com sucesso.
	 * @throws Exception
	 */
	@PUT
	@Path("/access/{jossoSessionId:.+}")
	public void accessSession(@PathParam("jossoSessionId") String jossoSessionId) throws Exception {
		SSOSessionManager sm = getSessionManager();
		sm.accessSession(jossoSessionId);
	}

	private SSOSessionManager getSessionManager() throws Exception {
		if (sessionManager == null) {
			SSOSessionManagerServiceLocator locator = new SSOSessionManagerServiceLocator();
			String jossoServer = getJossoServer();
			String jossoUrl = jossoServer + "/josso/services/SSOSessionManager";
			sessionManager = locator.getSSOSessionManager(new URL(jossoUrl));
		}

		return sessionManager;
	}

	private String getJossoServer() {
		return PropertyUtil.getInstance().getProperty("portal.java.naming.security.datasulurl", "http://localhost");
	}

}
