package com.melratro.framework.rest.client;

import com.melratro.framework.dcl.util.PropertyUtil;

import java.security.MessageDigest;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.glassfish.jersey.client.JerseyWebTarget;


/**
 * Classe que faz o acesso ao jossoId, ou seja, a chave do usuario
 *
 */
public class JossoService {
	/**
	 * log
	 */
	private static Logger log = Logger.getLogger(JossoService.class);

	/**
	 * faz o login no Josso
	 * @param name nome do usuario
	 * @param password senha do usuario
	 * @return devolve a chave de acesso do usuario
	 * @throws Exception exception devolvida pelo jersey ou login invalido
	 */
	public static String getJossoId(String name, String password)
			throws Exception {

		String melratroUrl = PropertyUtil.getInstance().getProperty(
				"portal.java.naming.security.datasulurl");

		String url = "/dts/melratro-rest/resources/login";

		// encoda a senha: SHA-1 da senha em minusculas, em base64
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
		byte[] passwordbytes = messageDigest.digest(password.toLowerCase()
				.getBytes());
		password = java.util.Base64.getEncoder().encodeToString(passwordbytes);

		JerseyWebTarget target = MelratroRESTClient.CLIENT
				.target(melratroUrl + url);

		// The credentials travel in the body of a POST form, not in the URL.
		Response response = target.request().post(Entity.form(new Form().param("username", name).param("password", password)));

		if (response.getStatus() != 200)
			throw new Exception("Login invalido");

		String ret = response.readEntity(String.class);
		
		log.info("JossoService: getJossoId for user " + name);

		// devolve a chave
		return ret;
	}

	/**
	 * valida a sessao do usuario no Josso
	 * @param jossoSessionId chave de acesso do usuario
	 * @throws Exception com o corpo da resposta quando o status eh maior que 400
	 */
	public static void accessSession(String jossoSessionId) throws Exception {

		String melratroUrl = PropertyUtil.getInstance().getProperty(
				"portal.java.naming.security.datasulurl");

		String url = "/dts/melratro-rest/resources/login/access/"
				+ jossoSessionId;

		JerseyWebTarget target = MelratroRESTClient.CLIENT
				.target(melratroUrl + url);

		Response resp = target.request().put(Entity.entity("", MediaType.TEXT_PLAIN));

		if (resp.getStatus() > 400)
			throw new Exception(resp.readEntity(String.class));
		resp.close();
	}
}
