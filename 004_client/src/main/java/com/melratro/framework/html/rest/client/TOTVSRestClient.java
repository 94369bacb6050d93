/*
 * Sends JSON requests to a REST service through Jersey to create, read, update, delete and search
 * records and to call remote procedures, and reads each reply into a Return. Every request starts
 * at getService, which builds a base URL from serverURL and a new client, then adds the token that
 * getToken fetches once and caches in the instance. Request bodies are turned into JSON strings by
 * the shared Jackson ObjectMapper. All callProgressAPI overloads end in the (target, dto) variant,
 * which also writes returned values back into the DTO's output parameters. serverURL must be set
 * before any request, or getURLBase throws.
 */
package com.melratro.framework.html.rest.client;

import com.melratro.framework.dcl.exception.MelratroRuntimeException;
import com.melratro.framework.html.dto.FieldWrapper;
import com.melratro.framework.html.dto.Return;
import com.melratro.framework.html.generic.i18n.I18NUtils;
import com.melratro.framework.html.rest.client.dto.ParameterProgressDTO;
import com.melratro.framework.html.rest.client.dto.ProgressParameterType;
import com.melratro.framework.html.rest.client.dto.ProgressProcedureDTO;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.glassfish.jersey.client.JerseyClient;
import org.glassfish.jersey.client.JerseyClientBuilder;
import org.glassfish.jersey.client.JerseyWebTarget;
import org.glassfish.jersey.jackson.JacksonFeature;

public class TOTVSRestClient {

	private static final Logger LOG = Logger.getLogger(TOTVSRestClient.class);

	/**
	 * Query parameter names used to build every request URL; they are public, static and not
	 * final, so reassigning one changes the requests of every instance.
	 */
	public transient static String P_USERNAME = "userName";
	public transient static String P_PASSWORD = "password";
	public transient static String P_PROGRAM = "programName";
	public transient static String P_START = "start";
	public transient static String P_LIMIT = "limit";
	public transient static String P_FIELD_LIST = "fields";
	public transient static String P_ONLY_KEY = "onlyKey";
	public transient static String P_SORT_COLUMNS = "sortColumns";
	public transient static String P_SORT_ORDER = "sortOrder";
	public transient static String P_WHERE = "where";
	public transient static String P_FIRST = "first";
	public transient static String P_TOKEN = "token";
	public transient static String P_PK = "pkName";

	/**
	 * Record and login endpoints hang off SERVICE_PATH; procedure calls use SERVICE_API_PATH.
	 */
	private transient static String SERVICE_PATH = "/totvs-rest/resources/";
	private transient static String SERVICE_API_PATH = SERVICE_PATH + "progressCall";
	private ObjectMapper jsonMapper = new ObjectMapper();

	/**
	 * Cached session token; once non-empty it is reused for every request until setToken replaces
	 * it.
	 */
	private String token;
	private String login;
	private String password;
	private String serverURL;

	public TOTVSRestClient() {
	}

	/**
	 * A null password leaves the password field null; any other value is stored Base64-encoded
	 * through setPlainPassword.
	 */
	public TOTVSRestClient(String login, String password) {
		this.login = login;
		if (password != null)
			setPlainPassword(password);
	}

	public TOTVSRestClient(String login, String password, String serverURL) {
		this(login, password);
		this.serverURL = serverURL;
	}

	/**
	 * Strips one trailing slash and appends the service path, then collapses a doubled service
	 * path, so a server URL that already ends in the service path still works. Example:
	 * X/totvs-rest/resources/ becomes X/totvs-rest/resources, then
	 * X/totvs-rest/resources/totvs-rest/resources/progressCall, and the replace leaves
	 * X/totvs-rest/resources/progressCall.
	 */
	protected String getURLBase(boolean apiCall) {
		String serverURL = this.getServerURL();

		if (serverURL == null) {
			throw new IllegalStateException(I18NUtils.getTranslation("rest-client-url-mandator"));
		}

		if (serverURL.endsWith("/")) {
			serverURL = serverURL.substring(0, serverURL.length() - 1);
		}

		String returnURL = serverURL + (apiCall ? SERVICE_API_PATH : SERVICE_PATH);
		// collapse a duplicated service path into a single one
		returnURL = returnURL.replaceAll(
				"(" + (SERVICE_PATH + SERVICE_PATH).replace("//", "/") + "+)", SERVICE_PATH);

		return returnURL;
	}

	/**
	 * A new client is built on each call, so nothing is shared between requests. Auto-discovery is
	 * off, so JSON support comes only from the explicit JacksonFeature registration.
	 */
	protected JerseyClient getClient() {
		JerseyClient client = new JerseyClientBuilder().build();

		client.register(JacksonFeature.class);
		client.property("jersey.config.disableAutoDiscovery", true);

		return client;
	}

	protected JerseyWebTarget getService(boolean apiCall) {
		return getClient().target(this.getURLBase(apiCall));
	}

	protected JerseyWebTarget getService() {
		return getService(false);
	}

	/**
	 * Logs in with a GET to the login endpoint only when no token is cached. Changing login or
	 * password later does not trigger a new login while a token is held.
	 */
	public String getToken() {
		if (this.token == null || this.token.isEmpty()) {
			JerseyWebTarget target = getService()
					.path("login")
					.queryParam(P_USERNAME, this.login)
					.queryParam(P_PASSWORD, this.password);

			LOG.info("Getting token with URL: " + target.getUri().getPath());

			this.token = target.request(MediaType.TEXT_PLAIN_TYPE).get(String.class);

			LOG.info("Got token");
		}

		return this.token;
	}

	protected String convertToJSON(Object object) throws JsonGenerationException, JsonMappingException, IOException {
		return this.jsonMapper.writeValueAsString(object);

	}

	public String getServerURL() {
		return serverURL;
	}

	/**
	 * The typed delete(Return.class) throws a JAX-RS exception on a non-success status, whereas
	 * the other record methods read the Return from the Response whatever the status. A null id
	 * fails with a NullPointerException before any request.
	 */
	public Return deleteRecord(String program, Long id) throws Exception {
		return getService()
				.path(id.toString())
				.queryParam(P_TOKEN, this.getToken())
				.queryParam(P_PROGRAM, program)
				.request("application/json")
				.delete(Return.class);
	}

	/**
	 * Posts the map, serialized to JSON, to the service root; the program name travels as a query
	 * parameter.
	 */
	public Return createRecord(String program, Map<String, Object> tempTable) throws Exception {
		Response jsonResponse = getService()
				.queryParam(P_TOKEN, getToken())
				.queryParam(P_PROGRAM, program)
				.request("application/json")
				.post(Entity.entity(this.convertToJSON(tempTable), "application/json"));

		return jsonResponse.readEntity(Return.class);
	}

	public Return updateRecord(String program, Map<String, Object> tempTable) throws Exception {
		Response jsonResponse = getService()
				.queryParam(P_TOKEN, getToken())
				.queryParam(P_PROGRAM, program)
				.request("application/json")
				.put(Entity.entity(this.convertToJSON(tempTable), "application/json"));

		return jsonResponse.readEntity(Return.class);
	}
	
	/**
	 * Same as the two-argument update, but targets the record path built from id.
	 */
	public Return updateRecord(String program, Map<String, Object> tempTable, Long id) throws Exception {
		Response jsonResponse = getService()
				.path(id.toString())
				.queryParam(P_TOKEN, getToken())
				.queryParam(P_PROGRAM, program)
				.request("application/json")
				.put(Entity.entity(this.convertToJSON(tempTable), "application/json"));

		return jsonResponse.readEntity(Return.class);
	}

	public Return searchByParam(FieldWrapper fw) throws Exception {
		Response jsonResponse = getService()
				.path("/searchByParam")
				.queryParam(P_TOKEN, this.getToken())
				.request("application/json")
				.post(Entity.entity(this.convertToJSON(fw), "application/json"));

		return jsonResponse.readEntity(Return.class);
	}

	/**
	 * Only the arguments that are non-null become query parameters, so a null leaves the server
	 * default in place. Example: start=0, limit=20 and all else null sends just token,
	 * programName, start and limit.
	 */
	public Return getRecords(String program, String onlyKey, String fieldList, Long start, Long limit, String sortColumns, String sortOrder, String whereClause, Boolean first) throws Exception {
		JerseyWebTarget target = getService()
				.queryParam(P_TOKEN, this.getToken())
				.queryParam(P_PROGRAM, program);

		if (onlyKey != null)
			target = target.queryParam(P_ONLY_KEY, onlyKey);

		if (fieldList != null)
			target = target.queryParam(P_FIELD_LIST, fieldList);

		if (start != null)
			target = target.queryParam(P_START, start);

		if (limit != null)
			target = target.queryParam(P_LIMIT, limit);

		if (sortColumns != null)
			target = target.queryParam(P_SORT_COLUMNS, sortColumns);

		if (sortOrder != null)
			target = target.queryParam(P_SORT_ORDER, sortOrder);

		if (whereClause != null)
			target = target.queryParam(P_WHERE, whereClause);

		if (first != null)
			target = target.queryParam(P_FIRST, first);

		Response jsonResponse = target.request("application/json").get();
		return jsonResponse.readEntity(Return.class);
	}

	public Return callProgressAPI(ProgressProcedureDTO dto) throws JsonGenerationException, JsonMappingException, IOException {
		return this.callProgressAPI(this.getService(true), dto);
	}

	public Return callProgressAPI(String program, String procedure, List<ParameterProgressDTO> parameters) throws JsonGenerationException,
																		   JsonMappingException, IOException {
		return this.callProgressAPI(this.getService(true), program, procedure, parameters);
	}

	public Return callProgressAPI(String target, String program, String procedure, List<ParameterProgressDTO> parameters) throws JsonGenerationException,
																						  JsonMappingException, IOException {
		return this.callProgressAPI(this.getClient().target(target), program, procedure, parameters);
	}

	public Return callProgressAPI(JerseyWebTarget target, String program, String procedure, List<ParameterProgressDTO> parameters) throws JsonGenerationException,
																									JsonMappingException, IOException {
		return callProgressAPI(target, new ProgressProcedureDTO(program, procedure, parameters));
	}

	/**
	 * Appends the DTO's name as a path segment and posts only its parameter list as the JSON body.
	 * The returned data is then written into the DTO's own parameter objects, so callers read
	 * output values from the DTO after the call.
	 */
	public Return callProgressAPI(JerseyWebTarget target, ProgressProcedureDTO dto) {
		try {
			target = target
					.path(dto.getName())
					.queryParam(P_TOKEN, this.getToken())
					.queryParam(P_PROGRAM, dto.getProgramName());

			LOG.info("Call Progress API URI: " + target.getUri().getPath());

			String jsonIn = convertToJSON(dto.getParameters());
			LOG.info("Input JSON: " + jsonIn);

			Response jsonResponse = target.request("application/json").post(Entity.entity(jsonIn, "application/json"));

			Object obj  = jsonResponse.getEntity();
			LOG.info("Object: " + obj.getClass() + " - " + obj.toString());

			Return ret = jsonResponse.readEntity(Return.class);
			
			LOG.info(jsonResponse.toString());

			LOG.info("callProgressAPI Return: " + ret.toString());

			// Example: with parameters [INPUT a, OUTPUT b, INPUT_OUTPUT c] and data [x, y], b gets
			// x and c gets y. Input-only parameters consume no value. If data holds fewer values
			// than there are output parameters, the index error is caught below.
			if (ret.getData() != null) {
				List<?> retData = (List<?>) ret.getData();

				// returned values map, in order, to the output and input-output parameters
				int returnCount = 0;

				for (int parIdx = 0; parIdx < dto.getParameters().size(); parIdx++) {
					ParameterProgressDTO param = dto.getParameters().get(parIdx);

					LOG.info("Parameter " + param.getName() + " - " + param.getType());

					if (param.getType() == ProgressParameterType.INPUT_OUTPUT ||
							param.getType() == ProgressParameterType.OUTPUT) {

						Object indexData = retData.get(returnCount++);

						LOG.info("Setting value to " + param.getName() + ": " + indexData);

						param.setValue(indexData);
					}
				}

			}

			return ret;
		} catch (Exception e) {
			LOG.error(e);

			throw new MelratroRuntimeException("Error calling Progress", e, "Check AppServer log for more information");
		}
	}


	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * Setting null or an empty string makes the next request log in again.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Encodes the bytes of the platform default charset; setPassword instead stores its value
	 * unchanged and sends it as given.
	 */
	public void setPlainPassword(String password) {
		this.password = new String(Base64.encodeBase64(password.getBytes()));

	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}
}
