package com.melratro.framework.rest.client;

import com.melratro.framework.dcl.util.PropertyUtil;
import com.melratro.framework.rest.resources.Return;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.glassfish.jersey.client.JerseyClient;
import org.glassfish.jersey.client.JerseyClientBuilder;
import org.glassfish.jersey.client.JerseyInvocation.Builder;
import org.glassfish.jersey.client.JerseyWebTarget;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

/**
 * Classe usada para chamar os servicos REST do Melratro
 * <br><br>
 * Manual
 * <p>
 * Primeiro deve-se criar o client com o jossoId (ou com o HttpServletRequest)
 * <p>
 * Pode-se setar se o servico será chamado na api, dbo ou birt<br>
 * <code>MelratroRESTClient(jossoId, purpose)</code><br>
 * a api é a opção default<br>
 * purpose:MelratroRESTClient.DBO|MelratroRESTClient.API|MelratroRESTClient.BIRT
 * <p>
 * No caso de POST e PUT deve-se setar o payload<br>
 * <code>setPayload(...)</code>
 * <p>
 * Depois deve-se setar a uri assim<br>
 * No accnt/contacts/2 a uri é accnt(service), contacts(params[0]),2(params[1])<br>
 * <code>setService(...)</code><br>
 * <code>setTemplateParams(String[]...)</code>
 * <p>
 * Por fim seta o resto da query<br>
 * <code>setQueryParams(...)</code>
 * <p>
 * Os metodos correspondem ao POST|GET|DELETE|PUT<br>
 * Eles sempre devolvem um objeto Return com a mensagem ou com o resultado<br>
 */
public class MelratroRESTClient {
	public static int API = 1;
	public static int DBO = 2;
	public static int BIRT = 3;
	/**
	 * log
	 */
	private static Logger log = Logger.getLogger(MelratroRESTClient.class);
	/**
	 * chave de acesso (JOSSO_SESSIONID) enviada nas chamadas ao Melratro
	 */
	private String jossoId;
	/**
	 * id da sessao Http (JSESSIONID) devolvido pelo servidor e reenviado
	 * nas chamadas seguintes
	 */
	private Cookie jsessionid;

	// One client serves every call here and in JossoService; Jersey clients are safe to share
	// between threads.
	static final JerseyClient CLIENT = new JerseyClientBuilder()
			.build()
			.register(JacksonFeature.class)
			.register(MultiPartFeature.class)
			.property("jersey.config.disableAutoDiscovery", true);
	/**
	 * nome do servico a ser chamado
	 */
	private String service;
	/**
	 * tipo de chamada, API, DBO, BIRT, default é API
	 */
	private int purpose = API;
	/**
	 * parametros template do servico, adicionados na uri separados por /
	 */
	private String[] templateParams = new String[] {};
	/**
	 * query dos servicos, sempre no formato chave e valor
	 */
	private Map<String, Object> queryParams = new HashMap<String, Object>();
	/**
	 * custom headers para passar para o REST
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	/**
	 * payload da chamada, eh usado no post e no put
	 */
	private String payload;

	/**
	 * construtor que recebe o HttpServletRequest pois eh onde se encontra o jossoid
	 * @param req HttpServletRequest
	 */
	public MelratroRESTClient(HttpServletRequest req) {
		String sessionID = null;
		javax.servlet.http.Cookie[] cookies = req.getCookies();
		if (cookies != null) {
			for (javax.servlet.http.Cookie cookie : cookies) {
				if (cookie.getName().equalsIgnoreCase("JOSSO_SESSIONID")) {
					sessionID = cookie.getValue();
					break;
				}
			}
		}
		this.jossoId = sessionID;
		log.info("MelratroRESTClient: created with jossoId: " + jossoId);
	}

	/**
	 * construtor que recebe a chave do usuario (jossoId)
	 * @param jossoId
	 */
	public MelratroRESTClient(String jossoId) {
		this.jossoId = jossoId;
		log.info("MelratroRESTClient: created with jossoId: " + jossoId);
	}

	/**
	 * construtor que recebe o jossoid e o purpose (DBO, API, BIRT)
	 * @param jossoId
	 * @param purpose
	 */
	public MelratroRESTClient(String jossoId, int purpose) {
		this.jossoId = jossoId;
		this.purpose = purpose;
		log.info("MelratroRESTClient: created with jossoId: " + jossoId);
	}

	/**
	 * @return the jsessionid
	 */
	public Cookie getJsessionid() {
		return jsessionid;
	}

	/**
	 * @param jsessionid the jsessionid to set
	 */
	public void setJsessionid(Cookie jsessionid) {
		this.jsessionid = jsessionid;
	}

	/**
	 * seta o nome do servico
	 * @param service
	 */
	public void setService(String service) {
		this.service = service;
	}

	/**
	 * seta os parametros template do servico
	 * @param templateParams
	 */
	public void setTemplateParams(String[] templateParams) {
		this.templateParams = templateParams;
	}

	/**
	 * seta a query do servico; se o valor for um array, cada item
	 * eh enviado como um parametro com o mesmo nome
	 * @param name nome do campo da query
	 * @param value valor do campo da query
	 */
	public void setQueryParams(String name, Object value) {
		this.queryParams.put(name, value);
	}

	/**
	 * zera os queryParams
	 */
	public void clearQueryParams() {
		this.queryParams.clear();
	}

	/**
	 * seta um header para ser enviado na chamada. ATENCAO: o header nao é similar a query.
	 * @param name nome do campo do header
	 * @param value valor do campo do header
	 */
	public void setHeader(String name, String value) {
		this.headers.put(name, value);
	}

	/**
	 * zera os headers
	 */
	public void clearHeaders() {
		this.headers.clear();
	}

	/**
	 * seta a payload (usado para post e put)
	 * @param payload
	 */
	public void setPayload(String payload) {
		this.payload = payload;
	}

	/**
	 * valida a sessao do usuario no Josso
	 * @throws Exception erro devolvido pelo servico de acesso
	 */
	public void acessSession() throws Exception {
		JossoService.accessSession(this.jossoId);
		log.info("MelratroRESTClient: accessSession with jossoId: " + this.jossoId);
	}

	/**
	 * prepara a execucao da chamada, validando a sessao no Josso e usando o
	 * client da jersey compartilhado, com as features necessarias.
	 * @return JerseyInvocation.Builder builder da jersey
	 * @throws Exception
	 */
	public Builder run() throws Exception {
		try {
			JossoService.accessSession(this.jossoId);
		} catch (Exception e) {
			throw new JossoAccessException();
		}

		String melratroUrl = PropertyUtil.getInstance().getProperty("portal.java.naming.security.datasulurl");

		String url = "/dts/melratro-rest/resources/api";

		if (this.purpose == DBO)
			url = "/dts/melratro-rest/resources/dbo";
		if (this.purpose == BIRT)
			url = "/dts/melratro-rest/resources/birt";

		JerseyWebTarget target = CLIENT
				.target(melratroUrl + url + this.service
						+ this.getTemplateParams());

		for (String name : queryParams.keySet()) {
			Object par = queryParams.get(name);
			if (par.getClass().isArray()) {
				Object[] oa = (Object[]) par;
				for (int i = 0; i < oa.length; i++)
					target = target.queryParam(name, oa[i]);
			} else
				target = target.queryParam(name, par);
		}

		Builder builder = target.request("application/json");

		builder.cookie("JOSSO_SESSIONID", this.jossoId);
		if (this.jsessionid != null) {
			builder.cookie(this.jsessionid);
			log.info("MelratroRESTClient: access jsessionid: ");
			log.info(this.jsessionid);
		}

		for (String key : headers.keySet()) {
			String value = headers.get(key);
			builder.header(key, value);
		}

		return builder;
	}

	/**
	 * constroi o template de parametros
	 * @return os parametros template, cada um precedido de /
	 */
	private String getTemplateParams() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < templateParams.length; i++) {
			sb.append("/");
			sb.append(templateParams[i]);
		}
		return sb.toString();
	}

	/**
	 * transforma o response da jersey em um Return do melratro
	 * @param response response da jersey
	 * @return Return com a mensagem de erro, o json devolvido ou os bytes do conteudo
	 */
	private Return getReturnFromResponse(Response response) {
		Return ret;

		log.info("MelratroRESTClient: build Return from Response: " + this.jossoId + " " + this.service);

		// A reply without a new session cookie keeps the session already held.
		if (response.getCookies().containsKey("JSESSIONID"))
			this.jsessionid = response.getCookies().get("JSESSIONID");
		log.info("MelratroRESTClient: returned jsessionid: ");
		log.info(this.jsessionid);

		if (response.getStatus() >= 400) {
			ret = new Return();
			ret.addMessage(response.readEntity(String.class), "error");
		} else if (response.getMediaType() == null) {
			// A reply with no body, such as 204 No Content, has no media type.
			ret = new Return();
		} else {
			if (response.getMediaType().toString().startsWith(MediaType.APPLICATION_JSON)) {
				ret = response.readEntity(Return.class);
			} else {
				byte[] bytes = response.readEntity(byte[].class);

				Map<String, Object> data = new HashMap<String, Object>();
				data.put("DN_bytes", bytes);
				data.put("MT_bytes", response.getMediaType().toString());
				data.put("FN_bytes", response.getHeaderString("Content-Disposition"));

				ret = new Return();
				ret.setData(data);
			}
		}

		return ret;
	}

	/**
	 * faz chamada GET<br>
	 * prepara a chamada e chama a jersey
	 *
	 * @return retorno da chamada encapsulado em um objeto Return
	 * @throws Exception exception de chamada da jersey
	 */
	public Return get() throws Exception {
		Builder builder = this.run();
		Response response = builder.get();
		return getReturnFromResponse(response);
	}

	/**
	 * faz chamada DELETE<br>
	 * prepara a chamada e chama a jersey
	 *
	 * @return retorno da chamada encapsulado em um objeto Return
	 * @throws Exception exception de chamada da jersey
	 */
	public Return delete() throws Exception {
		Builder builder = this.run();
		Response response = builder.delete();
		return getReturnFromResponse(response);
	}

	/**
	 * faz chamada POST<br>
	 * prepara a chamada e chama a jersey
	 *
	 * @return retorno da chamada encapsulado em um objeto Return
	 * @throws Exception exception de chamada da jersey
	 */
	public Return post() throws Exception {
		Builder builder = this.run();
		Response response = builder.post(Entity.entity(payload, MediaType.APPLICATION_JSON));
		return getReturnFromResponse(response);
	}

	/**
	 * faz chamada POST<br>
	 * prepara a chamada e chama a jersey
	 *
	 * @return retorno da chamada encapsulado em um objeto Return
	 * @throws Exception exception de chamada da jersey
	 */
	public Return post(MultiPart mp) throws Exception {
		Builder builder = this.run();
		Response response = builder.post(Entity.entity(mp, mp.getMediaType()));
		return getReturnFromResponse(response);
	}

	/**
	 * faz chamada PUT<br>
	 * prepara a chamada e chama a jersey
	 *
	 * @return retorno da chamada encapsulado em um objeto Return
	 * @throws Exception exception de chamada da jersey
	 */
	public Return put() throws Exception {
		Builder builder = this.run();
		Response response = builder.put(Entity.entity(payload, MediaType.APPLICATION_JSON));
		return getReturnFromResponse(response);
	}

}
