/*
 * Bridges REST calls to Progress programs. processRequest reserves a license unless the session
 * carries an RFI GUID, packs the HTTP request into one JSON envelope, derives the Progress program
 * path from the URL and runs that program over a ProgressConnection. It then maps the program's
 * reply back into a JAX-RS Response. The program takes the envelope as its input longchar and
 * returns either JSON or a "#EXCEPTION" properties block. Any exception on the way becomes a 400,
 * 404 or 500 JSON body via treatExceptionMessage, and a borrowed license is handed back in the
 * finally block. generateAccessKey is a separate entry point that issues a JWT from the request
 * body and user principal.
 */
package com.melratro.framework.rest.connector;

import com.melratro.framework.jwt.util.JWTPayload;
import com.melratro.framework.jwt.util.JWTUtil;
import com.melratro.framework.progress.EmsflexImpl;
import com.melratro.framework.progress.ProgressConnectionManager;
import com.melratro.framework.progress.connection.ProgressConnection;
import com.melratro.framework.rest.resources.EncodeHelper;
import com.melratro.framework.rest.resources.RequestUtils;
import com.melratro.framework.rest.resources.Return;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.progress.common.util.Base64;
import com.progress.open4gl.dynamicapi.ParameterSet;
import com.totvs.license.totvsi.LicenseTOTVSIPoolObj;
import com.totvs.license.totvsi.LicenseTOTVSIUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.glassfish.jersey.media.multipart.BodyPart;
import org.glassfish.jersey.media.multipart.BodyPartEntity;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class APIMelratroConnector {

	private static Logger logger = Logger.getLogger(APIMelratroConnector.class.getName());

	/**
	 * Prefix of the message thrown by checkProgramPath; treatExceptionMessage matches on it to
	 * answer 404 instead of 500.
	 */
	private static String ERROR_NO_SERVICE = "Service not found";

	/**
	 * Session attribute names read by isRfi; a non-empty value in either one makes processRequest
	 * skip license borrowing.
	 */
	private static final String GUID_IDENTIFIER = "guid";
	private static final String TOKEN_RFI_GUID = "TOKEN_GUID";
	
	/**
	 * Repassada ao ProgressConnectionManager antes de obter a conexao e
	 * reiniciada para false em seguida.
	 */
	private boolean basicAuthentication = false;

	/**
	 * Path markers: getRoutine drops the "api" segment, and a segment starting with "v" (either
	 * case) followed by a number marks the API version.
	 */
	private static final String PATH_API = "api";
	private static final String PATH_VERSION = "v";
	/**
	 * Header whose value is resolved through JWTUtil.getXTotvsApp and passed to the license check.
	 */
	private static final String X_TOTVS_APPCODE = "x-totvs-appcode";



	/**
	 * Order matters: the license is taken before the body is read, and the program path is
	 * validated before any Progress connection is opened. The finally block returns a borrowed
	 * license on every exit, including exceptions.
	 */
	public Response processRequest(String params, HttpServletRequest request, FormDataMultiPart form) {
		LicenseTOTVSIPoolObj licenseObject = null;
		String headerBirt = request.getHeader("birt");

		try {
			String routine = getRoutine(params);
			String headerXTotvsApp = JWTUtil.getXTotvsApp(request.getHeader(X_TOTVS_APPCODE));
			String companyId = request.getHeader("companyId");
			
			String sessionId = request.getSession().getId();
			String clientIp = request.getRemoteAddr();
			
			// RFI sessions skip licensing entirely. A missing license refuses the call with 503
			// only when the "birt" header is not "true", so BIRT calls may proceed without one.
			if (!isRfi(request.getSession())) {
				licenseObject = LicenseTOTVSIUtils.borrowObjectTOTVSI(headerBirt, routine, headerXTotvsApp, sessionId,
						companyId, request.getRemoteUser(), clientIp);
				if ((headerBirt == null || !headerBirt.equals("true")) && (licenseObject == null)) {
					return Response.serverError().status(503).build();
				}
			}

			String jsonString = createJsonRequest(request, form);
			Date start = new Date();
			String programName = getProgramName(params);
			checkProgramPath(programName);

			logger.log(Level.INFO, "TOTVS-REST API-MELRATRO: Conectando appservar para chamar: " + programName
					+ " empresa " + companyId);			

			String jsonResponse = callProgressProgram(companyId, programName, jsonString);

			Date end = new Date();
			logger.log(Level.INFO, "TOTVS-REST API-MELRATRO: Retornou resultado de " + programName + " empresa "
					+ companyId + " em (" + (end.getTime() - start.getTime()) + "ms)");			

			return buildResponse(request, jsonResponse);

		} catch (Exception e) {
			logger.log(Level.ERROR, "TOTVS-REST: " + e.getMessage());

			// String.valueOf turns a null exception message into the text "null", which falls
			// through to the 500 branch.
			return treatExceptionMessage(String.valueOf(e.getMessage()));

		} finally {
			if (licenseObject != null) {
				LicenseTOTVSIUtils.returnObject(headerBirt, licenseObject);
			}

		}
	}

	/**
	 * The JWT subject is the authenticated user's name. issuer, nome-app and x-totvs-app come from
	 * the JSON body and stay null when absent. The token is returned as a plain 200 body.
	 */
	public Response generateAccessKey(HttpServletRequest request) throws IOException {

		// Ler o payload do request e montar o JWTPayload para gerar o Token.
		JsonObject j = getPayload(request);
		
		JWTPayload jp = new JWTPayload();
		
		jp.setSubject(request.getUserPrincipal().getName());
		jp.setIssuer(j.get("issuer") != null ? j.get("issuer").getAsString() : null);
		jp.setNomeApp(j.get("nome-app") != null ? j.get("nome-app").getAsString() : null);
		jp.setXTotvsApp(j.get("x-totvs-app") != null ? j.get("x-totvs-app").getAsString() : null);
		
		String jwtToken = JWTUtil.generateToken(jp);

		return Response.ok(jwtToken).build();
	}

	/**
	 * Progress replies come in two shapes. "#EXCEPTION\n" followed by properties lines sends
	 * MESSAGE as the body with STATUS as the HTTP code. A missing or non-numeric STATUS throws
	 * NumberFormatException, which processRequest turns into a 500. A reply starting with "{" is
	 * parsed as JSON; any other text leaves the response null.
	 */
	private Response buildResponse(HttpServletRequest request, String jsonResponse) throws IOException, ParseException {
		Response response = null;

		if (jsonResponse.startsWith("#EXCEPTION\n")) {
			Properties ex = new Properties();
			ex.load(new ByteArrayInputStream(jsonResponse.getBytes()));

			String message = ex.getProperty("MESSAGE");
			int htmlStatus = Integer.parseInt(ex.getProperty("STATUS"));

			response = Response.status(htmlStatus).entity(message).build();

		} else if (jsonResponse.startsWith("{")) {
			JSONParser parser = new JSONParser();
			JSONObject outputJson = (JSONObject) parser.parse(jsonResponse);

			JSONObject payloadJson = null;
			JSONObject headerResponse = null;
			int status = Status.OK.getStatusCode();
			ResponseBuilder builder = null;
			Return ret = new Return(request);

			// An object-valued "payload" lets the program shape the reply: an optional "status"
			// (default 200) and "headers" are applied, and the payload is wrapped by Return. A
			// string payload, or no payload at all, sends the whole reply object wrapped, with
			// status 200.
			if (outputJson.containsKey("payload") && (outputJson.get("payload").getClass() != String.class)) {
				payloadJson = (JSONObject) outputJson.get("payload");

				ret.setData(payloadJson);

				if (outputJson.containsKey("status")) {
					status = Integer.parseInt(outputJson.get("status").toString());
				}
				builder = Response.status(status).entity(ret.jsonReturn().toString());

				if (outputJson.containsKey("headers")) {
					headerResponse = (JSONObject) outputJson.get("headers");

					// Content-Type defaults to JSON when the headers omit it. For octet-stream,
					// the file response is built from a fresh builder, so the program's status and
					// other headers never reach it. The header loop below still runs, but its
					// builder is discarded because response is already set.
					if (!headerResponse.containsKey("Content-Type")) {
						headerResponse.put("Content-Type", MediaType.APPLICATION_JSON);

					} else if (headerResponse.get("Content-Type").equals(MediaType.APPLICATION_OCTET_STREAM)) {
						response = buildFileDownloadResponse(builder, payloadJson);
					}
				} else {
					headerResponse = new JSONObject();
					headerResponse.put("Content-Type", MediaType.APPLICATION_JSON);
				}

				for (Object headerName : headerResponse.keySet()) {
					builder = builder.header(headerName.toString(), headerResponse.get(headerName).toString());
				}

				if (response == null) {
					response = builder.build();
				}

			} else {
				ret.setData(outputJson);

				response = Response.ok(ret.jsonReturn().toString()).build();
			}
		}

		return response;
	}

	/**
	 * Expects payload.file with DN_File (raw bytes, or otherwise Base64 text that is decoded),
	 * FN_File as the download name, and an optional MT_File that overrides the octet-stream media
	 * type. The answer is always 200 with an attachment Content-Disposition.
	 */
	private Response buildFileDownloadResponse(ResponseBuilder builder, JSONObject payloadJson) {
		JSONObject fileJson = null;
		byte[] fileByte = null;
		String mediaType = MediaType.APPLICATION_OCTET_STREAM;
		String filename = null;

		fileJson = (JSONObject) payloadJson.get("file");
		Object obj = fileJson.get("DN_File");
		if (obj instanceof byte[]) {
			fileByte = (byte[]) obj;
		} else {
			fileByte = Base64.decode(obj.toString());
		}
		filename = fileJson.get("FN_File").toString();

		if (fileJson.containsKey("MT_File")) {
			mediaType = fileJson.get("MT_File").toString();
		}

		builder = Response.ok(fileByte, mediaType);
		builder.header("Content-Disposition", "attachment; filename=\"" + filename + "\"");

		return builder.build();
	}

	/**
	 * Builds the routine name used by the license check. Segments before the version are kept,
	 * each followed by "/". At a numeric version, the next segment is appended and the loop stops
	 * without a trailing slash. Example: "api/v1/cadastro/item" gives "cadastro", while "pdp/item"
	 * gives "pdp/item/". A "v" segment that is not a number, such as "vendas", is kept as an
	 * ordinary segment.
	 */
	private String getRoutine(String params) {
		StringBuffer sb = new StringBuffer();

		String[] paramArray = params.split("/");
		for (int i = 0; i < paramArray.length; i++) {
			String param = paramArray[i];
			if (!param.equals(PATH_API)) {
				if (param.substring(0, 1).equalsIgnoreCase(PATH_VERSION)) {
					String version = param.substring(1);
					try {
						new Double(version);
						sb.append(paramArray[i + 1]); // Se a versao for um numero correto
						break;
					} catch (NumberFormatException e) {
						sb.append(param); // Se a versao for texto considera no caminho
					}
				} else {
					sb.append(param);
				}
				sb.append("/");

			}
		}

		return sb.toString();
	}

	/**
	 * Same walk as getRoutine, but it keeps "api/" and a normalised version, giving the Progress
	 * program path. Example: in "api/v01/cadastro/item", 1.0 equals its rounding, so the result is
	 * "api/v1/cadastro". "api/v1.5/x" keeps the fraction as "api/v1.5/x". A bare "v" has an empty
	 * number, fails to parse and is kept as text.
	 */
	private String getProgramName(String params) {
		StringBuffer sb = new StringBuffer();

		String[] paramArray = params.split("/");
		for (int i = 0; i < paramArray.length; i++) {
			String param = paramArray[i];
			if (!param.equals(PATH_API)) {
				if (param.substring(0, 1).equalsIgnoreCase(PATH_VERSION)) {
					String version = param.substring(1);
					try {
						Double dVersion = new Double(version);
						sb.append(PATH_API + "/");
						if (dVersion == Math.rint(dVersion)) {
							sb.append(PATH_VERSION + dVersion.intValue() + "/");
						} else {
							sb.append(PATH_VERSION + dVersion + "/");
						}
						sb.append(paramArray[i + 1]); // Se a versao for um numero correto
						break;
					} catch (NumberFormatException e) {
						sb.append(param); // Se a versao for texto considera no caminho
					}
				} else {
					sb.append(param);
				}
				sb.append("/");

			}
		}

		return sb.toString();
	}

	/**
	 * Rejects a program path containing any ".." segment, splitting on either slash or backslash.
	 * The "Service not found" prefix makes treatExceptionMessage answer 404.
	 */
	private void checkProgramPath(String programName) throws Exception {
		for (String segment : programName.split("[/\\\\]")) {
			if (segment.equals("..")) {
				throw new Exception(ERROR_NO_SERVICE + ": " + programName);
			}
		}
	}

	/**
	 * Runs the program on one connection: input 1 carries the request envelope and output 2
	 * receives the reply text. If the follow-up execution-log call fails, the reply already read
	 * is dropped and the exception propagates. On success or failure, the connection's session is
	 * shut down and released in finally.
	 */
	private String callProgressProgram(String companyId, String programName, String jsonString) throws Exception {
		String jsonResponse = "{}";

		/*
		 * A classe ProgressConnectionManager atua como um singleton
		 */

		ProgressConnectionManager manager = null;
		ProgressConnection connection = null;

		try {
			manager = ProgressConnectionManager.getInstance();
			manager.setBasicAuthentication(this.basicAuthentication);
			this.basicAuthentication = false;

			// Recupera uma conexao do banco de dados
			if (companyId != null) {
				// Without a companyId header, the manager's no-argument getConnection is used.
				connection = manager.getConnection(companyId);
			} else {
				connection = manager.getConnection();
			}
			EmsflexImpl impl = connection.getImpl();

			// Criar o ParameterSet de recebimento (tipo 39 = longchar)
			ParameterSet programPS = new ParameterSet(2);
			programPS.setParameter(1, jsonString, ParameterSet.INPUT, 39, false, 0);
			programPS.setParameter(2, null, ParameterSet.OUTPUT, 39, false, 0);

			logger.log(Level.INFO, "Chamado o programa progress : " + programName);
			impl.CreatePO(programName, programPS);

			jsonResponse = (String) programPS.getOutputParameter(2);
			logger.log(Level.INFO, "Retorno do JSON do programa Progress: " + programName);
			long t = Calendar.getInstance().getTimeInMillis();
			// Chama programa TOTVS que registra o log de execucao (tipo 1 = character)
			programPS = new ParameterSet(2);
			programPS.setParameter(1, programName, ParameterSet.INPUT, 1, false, 0);
			programPS.setParameter(2, "api", ParameterSet.INPUT, 1, false, 0);
			impl.CreatePO("utp/ut-logexecapi.p", programPS);
			logger.log(Level.INFO,
					"Registrou log de execucao em: " + (Calendar.getInstance().getTimeInMillis() - t) + " ms ");

		} catch (Exception e) {
			logger.log(Level.ERROR, "Exception " + e.getMessage() + " na tentativa de chamar o programa Progress");

			e.printStackTrace();
			throw e;

		} finally {
			if (connection != null) {
				connection.getImpl().getSession().shutdown();
				connection.getImpl()._release();
			}
		}

		return jsonResponse;
	}

	/**
	 * Builds the envelope sent to Progress: uri, method, headers, pathParams, queryParams,
	 * multiPartFile (an empty array when there is no form) and payload. An empty body becomes
	 * "{}". A body that does not start with "{" or "[" is left out, so no payload key is written.
	 */
	private String createJsonRequest(HttpServletRequest request, FormDataMultiPart form)
			throws IOException, ParseException {
		JSONObject jsonRequest = new JSONObject();
		jsonRequest.put("uri", getRequestURI(request));
		jsonRequest.put("method", request.getMethod());
		jsonRequest.put("headers", getHeaders(request));
		jsonRequest.put("pathParams", getPathParameters(request));
		jsonRequest.put("queryParams", getQueryParameters(request));

		String payloadRequest = IOUtils.toString(request.getInputStream());

		if (payloadRequest.equals("")) {
			payloadRequest = "{}";
		}
		if (payloadRequest.startsWith("{") || payloadRequest.startsWith("[")) {
			JsonParser parser = new JsonParser();
			jsonRequest.put("payload", parser.parse(payloadRequest));
		}

		if (form != null) {
			jsonRequest.put("multiPartFile", getMultiPartFiles(form));
		} else {
			jsonRequest.put("multiPartFile", new JSONArray());
		}

		String jsonStrRequest = jsonRequest.toString();
		// json-simple escapes "/" as "\/" when serialising; this turns those back so URIs and
		// paths reach Progress unescaped.
		jsonStrRequest = jsonStrRequest.replace("\\/", "/");

		// Trocar por outro encoding caso seja necessario
		jsonStrRequest = EncodeHelper.windows1252ToISO8859(jsonStrRequest);
		return jsonStrRequest;
	}

	@SuppressWarnings({ "unchecked" })
	private JSONObject getHeaders(HttpServletRequest request) {
		Enumeration<String> headers = request.getHeaderNames();

		JSONObject jsonObject = new JSONObject();
		while (headers.hasMoreElements()) {
			String headerKey = headers.nextElement();
			// getHeader keeps only the first value of a repeated header.
			String headerValue = request.getHeader(headerKey);
			jsonObject.put(headerKey, headerValue);
		}
		// Put after the request headers, so it replaces any incoming header named client-ip.
		jsonObject.put("client-ip", request.getRemoteAddr());
		return jsonObject;
	}

	/**
	 * Each query key maps to a JSON array holding every value the multivalued map gives for it.
	 */
	@SuppressWarnings({ "unchecked" })
	private JSONObject getQueryParameters(HttpServletRequest request) throws UnsupportedEncodingException {

		MultivaluedMap<String, String> queryParameters = RequestUtils.getQueryParameters(request);

		JSONObject jsonObject = new JSONObject();
		for (String queryKeyStr : queryParameters.keySet()) {

			List<String> queryValues = queryParameters.get(queryKeyStr);
			JSONArray jsonArray = new JSONArray();
			for (String valueQuery : queryValues) {
				jsonArray.add(valueQuery);

			}
			jsonObject.put(queryKeyStr, jsonArray);
		}
		return jsonObject;
	}

	/**
	 * Ensures a trailing "/" before decoding, so "/a/b" becomes "/a/b/".
	 */
	private String getRequestURI(HttpServletRequest request) {
		String requestURI = request.getRequestURI();
		if (!requestURI.substring(requestURI.length() - 1).equals("/")) {
			requestURI += "/";
		}

		// decoding uri
		requestURI = getDecode(requestURI);

		return requestURI;
	}

	/**
	 * URL-decodes as UTF-8, which also turns "+" into a space. A malformed escape, such as a lone
	 * "%", makes decode throw; the raw text is then kept and the failure logged.
	 */
	private String getDecode(String txt) {
		String result = null;
		try {
			result = URLDecoder.decode(txt, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			result = txt;
			logger.log(Level.ERROR, "Falha no Decode -> " + txt);
		}

		return result;
	}

	/**
	 * Path parameters are the segments after the resource name that follows the first numeric
	 * version segment. Example: "/totvs-rest/prg/api/v1/cadastro/item/10" becomes
	 * "/api/v1/cadastro/item/10", which splits to ["", "api", "v1", "cadastro", "item", "10"]. idx
	 * is 2, so the result is ["item", "10"]. With no version segment, idx stays 0 and everything
	 * from index 2 on is taken.
	 */
	private JSONArray getPathParameters(HttpServletRequest request) {
		JSONArray jsonArray = new JSONArray();

		int idx = 0;
		String requestURI = getDecode(request.getRequestURI());
		String relativePath = requestURI.replaceFirst("/totvs-rest/prg", "").replaceFirst("/dts/melratro-rest/resources/prg", "");
		String[] paramsArray = relativePath.split("/");
		for (int i = 0; i < paramsArray.length; i++) {
			String param = paramsArray[i];
			if (param != null && param.length() > 0 && param.substring(0, 1).equalsIgnoreCase(APIMelratroConnector.PATH_VERSION)) {
				String version = param.substring(1);
				try {
					new Double(version);
					// Se a versao for um numero correto achei
					idx = i;
					break;
				} catch (NumberFormatException e) {
					// Se a versao for texto nao achei
				}
			}
		}

		for (int i = idx + 2; i < paramsArray.length; i++) {
			jsonArray.add(paramsArray[i]);
		}
		return jsonArray;
	}

	/**
	 * Only body parts whose Content-Disposition has a filename are sent, so plain form fields are
	 * not forwarded. Each file becomes {fileName, contentType, content}, with its bytes
	 * Base64-encoded.
	 */
	private JSONArray getMultiPartFiles(FormDataMultiPart form) throws IOException {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < form.getBodyParts().size(); i++) {
			BodyPart body = form.getBodyParts().get(i);
			BodyPartEntity bpe = (BodyPartEntity) body.getEntity();

			String fileName = body.getContentDisposition().getFileName();
			if (fileName != null) { // Somente gravar quando o body part for um arquivo
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("fileName", fileName);

				jsonObject.put("contentType", body.getMediaType().toString());

				jsonObject.put("content", getContentsBase64(bpe.getInputStream()));
				jsonArray.add(jsonObject);

			}
		}
		return jsonArray;
	}

	private String getContentsBase64(InputStream inputStream) throws IOException {
		return DatatypeConverter.printBase64Binary(IOUtils.toByteArray(inputStream));
	}

	/**
	 * Text starting with "{" or "[" is treated as an error object built by Progress and answered
	 * with 400. If it does not parse as an object (bad JSON or an array), the raw text is put into
	 * detailedMessage of an otherwise empty object. A "Service not found" prefix gives 404;
	 * anything else gives 500.
	 */
	private Response treatExceptionMessage(String message) {
		JSONParser parser = new JSONParser();
		JSONObject errorMsgJson = new JSONObject();

		if (message.startsWith("{") || message.startsWith("[")) {
			try {
				errorMsgJson = (JSONObject) parser.parse(message);

			} catch (ParseException | ClassCastException e) {
				e.printStackTrace();
				errorMsgJson.put("detailedMessage", message);
			}
			return Response.status(Response.Status.BAD_REQUEST)
					.entity(errorMsgJson).type(MediaType.APPLICATION_JSON).build();

		} else if (message.startsWith(ERROR_NO_SERVICE)) {
			errorMsgJson.put("code", Response.Status.NOT_FOUND);
			errorMsgJson.put("message", ERROR_NO_SERVICE);
			errorMsgJson.put("detailedMessage", message);
			return Response.status(Response.Status.NOT_FOUND)
					.entity(errorMsgJson).type(MediaType.APPLICATION_JSON).build();

		} else {
			errorMsgJson.put("code", Response.Status.INTERNAL_SERVER_ERROR);
			errorMsgJson.put("message", "Internal server error");
			errorMsgJson.put("detailedMessage", message);
			return Response
					.status(Response.Status.INTERNAL_SERVER_ERROR)
					.entity(errorMsgJson).type(MediaType.APPLICATION_JSON).build();
		}
	}
	
	/**
	 * Reads the body for generateAccessKey. An empty body, or one not starting with "{" or "[",
	 * yields an empty object, so every optional claim comes out null.
	 */
	private JsonObject getPayload(HttpServletRequest request) throws IOException {
		JsonObject jPayload = new JsonObject();

		String payloadRequest = IOUtils.toString(request.getInputStream());

		if (payloadRequest.startsWith("{") || payloadRequest.startsWith("[")) {
			Gson gson = new Gson();

			jPayload = gson.fromJson(payloadRequest, JsonObject.class);

		}
		
		return jPayload;
	}
	
	/**
	 * True when either GUID session attribute is present and non-empty.
	 */
	private boolean isRfi(HttpSession session) {
		String guidIdentifier = (String) session.getAttribute(GUID_IDENTIFIER);
		String tokenRfiGuid = (String) session.getAttribute(TOKEN_RFI_GUID);
		if ((guidIdentifier != null && !guidIdentifier.equals("")) || (tokenRfiGuid != null && !tokenRfiGuid.equals(""))) { 
			return true;
		} else {
			return false;			
		}
	}
}
