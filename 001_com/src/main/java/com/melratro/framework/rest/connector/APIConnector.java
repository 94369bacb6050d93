/*
 * Maps REST requests onto Progress procedures and turns their results into JSON or file responses.
 * Each HTTP handler splits the path, loads the API definition, borrows a license unless the
 * session carries a GUID marker, and picks the matching method with searchApiMethod. callProgress
 * then fills a ParameterSet from query, path-template and body values, runs the procedure, and
 * converts the output parameters back into maps and lists for the Return. getMethodSchema must run
 * before parameters are set, because it stores on each data-graph APIParameters the schema that
 * getProDataGraph and getDSProDataGraph later read. Each handler gives back any borrowed license
 * in its finally block.
 */
package com.melratro.framework.rest.connector;

import com.melratro.framework.jwt.util.JWTUtil;
import com.melratro.framework.rest.loaddef.ProgressLoadRestService;
import com.melratro.framework.rest.progress.CallAPIProgress;
import com.melratro.framework.rest.resources.APIDataset;
import com.melratro.framework.rest.resources.APIDefinition;
import com.melratro.framework.rest.resources.APIFields;
import com.melratro.framework.rest.resources.APIMethod;
import com.melratro.framework.rest.resources.APIParameters;
import com.melratro.framework.rest.resources.APIRelation;
import com.melratro.framework.rest.resources.DataConverter;
import com.melratro.framework.rest.resources.Message;
import com.melratro.framework.rest.resources.RequestUtils;
import com.melratro.framework.rest.resources.Return;
import com.progress.common.util.Base64;
import com.progress.open4gl.ProDataGraph;
import com.progress.open4gl.ProDataGraphMetaData;
import com.progress.open4gl.ProDataObject;
import com.progress.open4gl.ProDataObjectMetaData;
import com.progress.open4gl.ProDataRelationMetaData;
import com.progress.open4gl.dynamicapi.MetaSchema;
import com.progress.open4gl.dynamicapi.ParameterSet;
import com.totvs.fluig.history.model.IdentifExtRecur;
import com.totvs.fluig.history.service.IdentifExtRecurServiceDelegate;
import com.totvs.license.totvsi.LicenseTOTVSIPoolObj;
import com.totvs.license.totvsi.LicenseTOTVSIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.jersey.media.multipart.BodyPart;
import org.glassfish.jersey.media.multipart.BodyPartEntity;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

/**
 * Holds no per-request state in fields, so one instance can serve several handler calls. Each call
 * carries its data in local variables and in the maps passed between methods.
 */
public class APIConnector {

	private static Logger logger = Logger.getLogger(APIConnector.class);

	/**
	 * Handlers check whether an exception message starts with one of these two texts and answer
	 * 404 instead of 500. searchApiMethod builds its message from ERROR_NO_METHOD.
	 */
	private static String ERROR_NO_SERVICE = "Service not found";
	private static String ERROR_NO_METHOD = "Service method not found";
	private static final String GUID_IDENTIFIER = "guid";
	/**
	 * Session key used in two ways: its value is handed to the loader and to CallAPIProgress, and
	 * isRfi also treats a non-empty value as a marker.
	 */
	private static String TOKEN_RFI_GUID = "TOKEN_GUID";
	/**
	 * Session key holding a company code. callProgress falls back to it only when neither the
	 * companyId header nor the tenant lookup produced one.
	 */
	private static final String USER_RFI_COMPANY = "user.rfi.company";
	
	/**
	 * Used only in callProgress to turn a tenantId header into a company code.
	 */
	private IdentifExtRecurServiceDelegate identifExtRecurDelegate = new IdentifExtRecurServiceDelegate();
	
	/**
	 * Header whose value JWTUtil.getXTotvsApp converts before it is passed to the license borrow
	 * call.
	 */
	private static final String X_TOTVS_APPCODE="x-totvs-appcode";
	
	/**
	 * Walks every attribute name and reads the first one equal to keyFind. Returns null when the
	 * key is absent. A non-String value makes the cast throw inside the try, so the stack trace is
	 * printed and null is returned.
	 */
	private String getSessionAttribute(HttpServletRequest request, String keyFind) {
		HttpSession session = request.getSession();
		String result = null;

		try {
			Enumeration eKey = session.getAttributeNames();
			while (eKey.hasMoreElements()) {
				String key = eKey.nextElement().toString();
				if (key.equals(keyFind)) {
					result = (String) request.getSession().getAttribute(key);
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Serves GET. Loads the definition, guards the call with a license, matches the path to a GET
	 * method and runs it. The result is sent either as JSON or, for REST_DOWNLOAD procedures, as
	 * an attachment.
	 */
	public Response getProcessRequest(HttpServletRequest request, String params, UriInfo uriInfo)
			throws Exception {
	   LicenseTOTVSIPoolObj licenseObject = null;
	      
	   HttpSession session = request.getSession();
	   // When this header equals "true", a null license from the pool does not block the request.
	   String headerBirt = request.getHeader("birt");
	   // Starts as the request URI but is replaced by the service name before the borrow, so the
	   // pool only ever sees the service name.
	   String routine = request.getRequestURI();	
	   String rfiGuid = this.getSessionAttribute(request, TOKEN_RFI_GUID);
	   String rfiCompany = this.getSessionAttribute(request, USER_RFI_COMPANY);
	      
	   // For example, "sales/orders/10" becomes ["sales","orders","10"]. The loader chooses the
	   // service from these segments, and searchApiMethod matches whatever segments follow the
	   // service name.
	   String[] paramsarray = params.split("/");

		try {
			ProgressLoadRestService prog = new ProgressLoadRestService();
			APIDefinition api = prog.getJsonDefinitionAPI(paramsarray);
			routine = api.getServiceName();

			String headerXTotvsApp = JWTUtil.getXTotvsApp(request.getHeader(X_TOTVS_APPCODE));
			String companyId = request.getHeader("companyId");
			String sessionId = request.getSession().getId();
			String clientIp = request.getRemoteAddr();

			// A session with a non-empty guid or TOKEN_GUID attribute skips the pool.
			// licenseObject then stays null, and the finally block has nothing to give back.
			if (!isRfi(session)) {
				licenseObject = LicenseTOTVSIUtils.borrowObjectTOTVSI(headerBirt, routine, headerXTotvsApp, sessionId,
						companyId, request.getRemoteUser(), clientIp);
				// Only when the birt header is not "true" does a missing license end the request
				// with 503.
				if (!(headerBirt != null && headerBirt.equals("true"))) {
					if (licenseObject == null) {
						return Response.serverError().status(Response.Status.SERVICE_UNAVAILABLE).build();
					}
				}
			}

			prog.setRfiGuid(rfiGuid);
			prog.setRfiCompany(rfiCompany);
			
			// searchApiMethod fills this map with template captures keyed with their braces, e.g.
			// "{id}" -> "10". The upload handler also adds form parts to it.
			Map<String, Object> urlParams = new HashMap<String, Object>();
			APIMethod apimethod = searchApiMethod("GET", api, urlParams, paramsarray);
			
			Return ret = callProgress(request, api, apimethod, urlParams, null);
			
			// The output map is scanned by key prefix. DN_ holds the content: byte[] is used as
			// is, anything else is Base64-decoded from its text. FN_ holds the file name and MT_
			// the media type, which defaults to octet-stream. The map keeps parameter order, so if
			// two parameters share a prefix, the later one wins.
			if (apimethod.getProcedureName().startsWith("REST_DOWNLOAD")&& !ret.hasMessages()) {
				Map<String, Object> data = (Map<String, Object>) ret.getData();

				byte[] download = null;
				String mt = "application/octet-stream";
				String filename = null;

				for (String key : data.keySet()) {
					if (key.startsWith("DN_")) {
						Object obj = data.get(key);
						if (obj instanceof byte[])
							download = (byte[]) obj;
						else
							download = Base64.decode(obj.toString());
					}
					if (key.startsWith("FN_"))
						filename = data.get(key).toString();
					if (key.startsWith("MT_"))
						mt = data.get(key).toString();
				}

				Response.ResponseBuilder rb = Response.ok(download, mt);
				// With no FN_ output, string concatenation puts filename="null" in the header.
				rb.header("Content-Disposition", "attachment; filename=\"" + filename + "\"");
				return rb.build();
			}

			return Response.ok(ret.jsonReturn().toString(), "application/json; charset=UTF-8").build();
		}catch (Exception e) {
			e.printStackTrace();
			logger.log(Level.INFO, "TOTVS-REST: " + e.getMessage());

			// String.valueOf turns a null message into "null", so a message-less exception falls
			// through to the 500 response instead of throwing here.
			if (String.valueOf(e.getMessage()).startsWith(ERROR_NO_SERVICE))
				return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();

			if (String.valueOf(e.getMessage()).startsWith(ERROR_NO_METHOD))
				return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();

			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}finally {
		    // Runs on every exit, including the exception paths. On the 503 path the license is
		    // null, so nothing is returned.
		    if (licenseObject != null) {
		        LicenseTOTVSIUtils.returnObject(headerBirt, licenseObject);
		    }
		}
	}

	/**
	 * Same flow as GET, but it matches POST methods and forwards the raw body to callProgress.
	 * There is no download branch, and the JSON is sent without an explicit media type.
	 */
	public Response postProcessRequest(HttpServletRequest request, String params, UriInfo uriInfo,
			String jsonstr) throws Exception {
		LicenseTOTVSIPoolObj licenseObject = null;
      
	    HttpSession session = request.getSession();
	    String headerBirt = request.getHeader("birt");
	    String routine = request.getRequestURI();	
	    String rfiGuid = this.getSessionAttribute(request, TOKEN_RFI_GUID);
	    String rfiCompany = this.getSessionAttribute(request, USER_RFI_COMPANY);
		String[] paramsarray = params.split("/");
		try {
			ProgressLoadRestService prog = new ProgressLoadRestService();
			APIDefinition api = prog.getJsonDefinitionAPI(paramsarray);
			routine = api.getServiceName();

			String headerXTotvsApp = JWTUtil.getXTotvsApp(request.getHeader(X_TOTVS_APPCODE));
			String companyId = request.getHeader("companyId");
			String sessionId = request.getSession().getId();
			String clientIp = request.getRemoteAddr();

			if (!isRfi(session)) {
				licenseObject = LicenseTOTVSIUtils.borrowObjectTOTVSI(headerBirt, routine, headerXTotvsApp, sessionId,
						companyId, request.getRemoteUser(), clientIp);
				if (!(headerBirt != null && headerBirt.equals("true"))) {
					if (licenseObject == null) {
						return Response.serverError().status(Response.Status.SERVICE_UNAVAILABLE).build();
					}
				}
			}

			prog.setRfiGuid(rfiGuid);
			prog.setRfiCompany(rfiCompany);
			
			Map<String, Object> urlParams = new HashMap<String, Object>();
			APIMethod apimethod = searchApiMethod("POST", api, urlParams, paramsarray);

			Return ret = callProgress(request, api, apimethod, urlParams, jsonstr);

			return Response.ok(ret.jsonReturn().toString()).build();
		} catch (Exception e) {
			logger.log(Level.INFO, "TOTVS-REST: " + e.getMessage());

			if (String.valueOf(e.getMessage()).startsWith(ERROR_NO_SERVICE))
				return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();

			if (String.valueOf(e.getMessage()).startsWith(ERROR_NO_METHOD))
				return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();

			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}finally {
            if (licenseObject != null) {
                LicenseTOTVSIUtils.returnObject(headerBirt, licenseObject);
            }
        }
	}

	/**
	 * Multipart POST. Form parts are turned into urlParams entries, and callProgress reads them
	 * for REST_UPLOAD procedures. No body string is forwarded.
	 */
	public Response postUploadProcessRequest(HttpServletRequest request, String params, FormDataMultiPart form,
			UriInfo uriInfo) throws Exception {
		LicenseTOTVSIPoolObj licenseObject = null;
		
	    HttpSession session = request.getSession();
	    String headerBirt = request.getHeader("birt");
	    String routine = request.getRequestURI();
	    String rfiGuid = this.getSessionAttribute(request, TOKEN_RFI_GUID);
	    String rfiCompany = this.getSessionAttribute(request, USER_RFI_COMPANY);
	    
		String[] paramsarray = params.split("/");

		try {
			ProgressLoadRestService prog = new ProgressLoadRestService();
			APIDefinition api = prog.getJsonDefinitionAPI(paramsarray);
			routine = api.getServiceName();
			
            String headerXTotvsApp = JWTUtil.getXTotvsApp(request.getHeader(X_TOTVS_APPCODE));
            String companyId = request.getHeader("companyId");
            String sessionId = request.getSession().getId();
            String clientIp = request.getRemoteAddr();
            
            if (!isRfi(session)) {
                licenseObject = LicenseTOTVSIUtils.borrowObjectTOTVSI(headerBirt, routine
                        , headerXTotvsApp, sessionId, companyId, request.getRemoteUser(), clientIp);
                if(!(headerBirt != null && headerBirt.equals("true"))){
                    if (licenseObject == null) {
                        return Response.serverError().status(Response.Status.SERVICE_UNAVAILABLE).build();
                    }
                }
			}
			
			prog.setRfiGuid(rfiGuid);
			prog.setRfiCompany(rfiCompany);
			
			Map<String, Object> urlParams = new HashMap<String, Object>();
			APIMethod apimethod = searchApiMethod("POST", api, urlParams, paramsarray);

			byte[] content = null;
			// File parts are stored under UP_, FN_ and MT_ keys built from the part name. For
			// example, field "doc" carrying "a.pdf" yields UP_doc, FN_doc="a.pdf" and MT_doc with
			// the part's media type. Plain parts keep their bare name.
			for (int i = 0; i < form.getBodyParts().size(); i++) {
				BodyPart body = form.getBodyParts().get(i);
				BodyPartEntity bpe = (BodyPartEntity) body.getEntity();
				String paramname = body.getContentDisposition().getParameters().get("name");
				
				if (body.getContentDisposition().getFileName() != null) {
					
					Iterator<APIParameters> iterator = apimethod.getParameters().iterator();
					while (iterator.hasNext()) {
						APIParameters param = iterator.next();
						// File content is stored only when the method declares a parameter named
						// UP_<name>. Datatype 39 gets Base64 text and datatype 11 gets the raw
						// bytes. For any other parameter, the content is not read at all.
						if(param.getName().equals("UP_" + paramname) && param.getDatatype() == 39){
							String contentBase64 = getContentsBase64(bpe.getInputStream());
							urlParams.put("UP_" + paramname, contentBase64);
						}
						if(param.getName().equals("UP_" + paramname) && param.getDatatype() == 11){
							byte[] bytea = getContents(bpe.getInputStream());
							urlParams.put("UP_" + paramname, bytea);
						}
					}
					// Re-decodes the name's ISO-8859-1 bytes as UTF-8. A name whose UTF-8 bytes
					// were read as Latin-1 therefore comes back as its intended text.
					byte[] iso8859FileName = body.getContentDisposition().getFileName().getBytes("ISO-8859-1");
					urlParams.put("FN_" + paramname, new String(iso8859FileName, "UTF-8"));
					urlParams.put("MT_" + paramname, body.getMediaType().toString());
				} else {
					// new String(byte[]) decodes with the platform default charset.
					content = getContents(bpe.getInputStream());
					urlParams.put(paramname, new String(content));
				}

			}

			// With a null body, the REST_UPLOAD branch in callProgress takes each body-sourced
			// parameter straight from urlParams by its full name.
			Return ret = callProgress(request, api, apimethod, urlParams, null);

			return Response.ok(ret.jsonReturn().toString()).build();
		} catch (Exception e) {
			logger.log(Level.INFO, "TOTVS-REST: " + e.getMessage());

			if (String.valueOf(e.getMessage()).startsWith(ERROR_NO_SERVICE))
				return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();

			if (String.valueOf(e.getMessage()).startsWith(ERROR_NO_METHOD))
				return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();

			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}finally {
			// Releases the buffered part content on every exit, after all parts have been read.
			if (form != null) {
				form.cleanup();
				form.close();
				form = null;
			}
			
			if (licenseObject != null) {
                LicenseTOTVSIUtils.returnObject(headerBirt, licenseObject);
            }
		}
	}

	/**
	 * Same flow as POST, but it matches PUT methods. The raw body goes to callProgress.
	 */
	public Response putProcessRequest(HttpServletRequest request, String params, UriInfo uriInfo,
			String jsonstr) throws Exception {
		
		LicenseTOTVSIPoolObj licenseObject = null;
		
	      
	    HttpSession session = request.getSession();
	    String headerBirt = request.getHeader("birt");
	    String routine = request.getRequestURI();	
	    String rfiGuid = this.getSessionAttribute(request, TOKEN_RFI_GUID);
	    String rfiCompany = this.getSessionAttribute(request, USER_RFI_COMPANY);
		String[] paramsarray = params.split("/");

		try {
			ProgressLoadRestService prog = new ProgressLoadRestService();
			APIDefinition api = prog.getJsonDefinitionAPI(paramsarray);
			routine = api.getServiceName();
			
			String headerXTotvsApp = JWTUtil.getXTotvsApp(request.getHeader(X_TOTVS_APPCODE));
            String companyId = request.getHeader("companyId");
            String sessionId = request.getSession().getId();
            String clientIp = request.getRemoteAddr();
			
            if (!isRfi(session)) {
                licenseObject = LicenseTOTVSIUtils.borrowObjectTOTVSI(headerBirt, routine
                        , headerXTotvsApp, sessionId, companyId, request.getRemoteUser(), clientIp);
                if(!(headerBirt != null && headerBirt.equals("true"))){
                    if (licenseObject == null) {
                        return Response.serverError().status(Response.Status.SERVICE_UNAVAILABLE).build();
                    }
                }
			}

			prog.setRfiGuid(rfiGuid);
			prog.setRfiCompany(rfiCompany);
			
			Map<String, Object> urlParams = new HashMap<String, Object>();
			APIMethod apimethod = searchApiMethod("PUT", api, urlParams, paramsarray);

			Return ret = callProgress(request, api, apimethod, urlParams, jsonstr);

			return Response.ok(ret.jsonReturn().toString()).build();
		} catch (Exception e) {
			logger.log(Level.INFO, "TOTVS-REST: " + e.getMessage());

			if (String.valueOf(e.getMessage()).startsWith(ERROR_NO_SERVICE))
				return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();

			if (String.valueOf(e.getMessage()).startsWith(ERROR_NO_METHOD))
				return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();

			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}finally {
            if (licenseObject != null) {
                LicenseTOTVSIUtils.returnObject(headerBirt, licenseObject);
            }
        }
	}

	/**
	 * Same flow as POST, but it matches DELETE methods. Any body text is still forwarded and used
	 * for body-sourced parameters.
	 */
	public Response deleteProcessRequest(HttpServletRequest request, String params, UriInfo uriInfo,
			String jsonstr) throws Exception {
		
		LicenseTOTVSIPoolObj licenseObject = null;
		
	    HttpSession session = request.getSession();
	    String headerBirt = request.getHeader("birt");
	    String routine = request.getRequestURI();	
	    String rfiGuid = this.getSessionAttribute(request, TOKEN_RFI_GUID);
	    String rfiCompany = this.getSessionAttribute(request, USER_RFI_COMPANY);
		String[] paramsarray = params.split("/");

		try {
			ProgressLoadRestService prog = new ProgressLoadRestService();
			APIDefinition api = prog.getJsonDefinitionAPI(paramsarray);
			routine = api.getServiceName();
			
			String headerXTotvsApp = JWTUtil.getXTotvsApp(request.getHeader(X_TOTVS_APPCODE));
            String companyId = request.getHeader("companyId");
            String sessionId = request.getSession().getId();
            String clientIp = request.getRemoteAddr();
            
            if (!isRfi(session)) {
                licenseObject = LicenseTOTVSIUtils.borrowObjectTOTVSI(headerBirt, routine
                        , headerXTotvsApp, sessionId, companyId, request.getRemoteUser(), clientIp);
                if(!(headerBirt != null && headerBirt.equals("true"))){
                    if (licenseObject == null) {
                        return Response.serverError().status(Response.Status.SERVICE_UNAVAILABLE).build();
                    }
                }
			}

			prog.setRfiGuid(rfiGuid);
			prog.setRfiCompany(rfiCompany);
			
			Map<String, Object> urlParams = new HashMap<String, Object>();
			APIMethod apimethod = searchApiMethod("DELETE", api, urlParams, paramsarray);

			Return ret = callProgress(request, api, apimethod, urlParams, jsonstr);

			return Response.ok(ret.jsonReturn().toString()).build();
		} catch (Exception e) {
			logger.log(Level.INFO, "TOTVS-REST: " + e.getMessage());

			if (String.valueOf(e.getMessage()).startsWith(ERROR_NO_SERVICE))
				return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();

			if (String.valueOf(e.getMessage()).startsWith(ERROR_NO_METHOD))
				return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();

			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}finally {
            if (licenseObject != null) {
                LicenseTOTVSIUtils.returnObject(headerBirt, licenseObject);
            }
        }
	}

	/**
	 * Builds the Progress parameter set from the method's parameter list, runs the procedure, and
	 * maps outputs back into the Return. Position i in the list is parameter i+1 in both the
	 * ParameterSet and the schema, so input and output reads line up.
	 */
	private Return callProgress(HttpServletRequest request, APIDefinition api, APIMethod apimethod,
			Map<String, Object> urlParams, String jsonstr) throws Exception {

		Return retorno = new Return(request);
        String rfiGuid = this.getSessionAttribute(request, TOKEN_RFI_GUID);
        String rfiCompany = this.getSessionAttribute(request, USER_RFI_COMPANY);
		MultivaluedMap<String, String> queryParameters = RequestUtils.getQueryParameters(request);

		try {
			JSONObject json = null;
			JSONArray jsonarray = null;
			// The body is parsed as an object or array only when it is longer than one character
			// and, after trimming, starts with "{" or "[". Anything else stays as raw text; for
			// example, " [1,2]" becomes a JSONArray, while "x" stays a string.
			if (jsonstr != null && jsonstr.length() > 1 && jsonstr.trim().startsWith("{")) {
				json = new JSONObject(jsonstr);
			}
			if (jsonstr != null && jsonstr.length() > 1 && jsonstr.trim().startsWith("[")) {
				jsonarray = new JSONArray(jsonstr);
			}

			List<APIParameters> paramslist = apimethod.getParameters();

			// Counts the body-sourced input parameters. When there is exactly one, it receives the
			// whole body instead of one property of it.
			int payloadparam = 0;

			// Must run before the parameter loop: it attaches to each data-graph parameter the
			// schema that getProDataGraph and getDSProDataGraph build from.
			MetaSchema schema = this.getMethodSchema(api, apimethod.getParameters());
			ParameterSet procPs = new ParameterSet(paramslist.size());
			for (int i = 0; i < paramslist.size(); i++) {
				APIParameters apiparam = paramslist.get(i);
				if (apiparam.getOrigin().equals("representation")) {
					if (apiparam.getType() == ParameterSet.INPUT || apiparam.getType() == ParameterSet.INPUT_OUTPUT)
						payloadparam++;
				}
			}

			for (int i = 0; i < paramslist.size(); i++) {
				APIParameters apiparam = paramslist.get(i);
				String paramname = apiparam.getName();
				Object paramvalue = null;

				// OUTPUT parameters keep a null value but are still set at their position, so the
				// procedure's output can be read back at the same index.
				if (apiparam.getType() != ParameterSet.OUTPUT) {

					if (apiparam.getOrigin().equals("query")) {
						// For REST_ procedures, the three-character PP_ or QP_ prefix is dropped
						// to get the query key, so QP_status reads ?status=. For other procedures
						// the full name is used.
						if (apimethod.getProcedureName().startsWith("REST_")) {
							if (paramname.startsWith("PP_") || paramname.startsWith("QP_"))
								paramname = paramname.substring(3);
						}
						// Extent -1 takes the first value of the key. Otherwise every value is
						// passed as an array. An absent key leaves the value null.
						if (apiparam.getExtent() == -1)
							paramvalue = queryParameters.getFirst(paramname);
						else {
							List<String> list = queryParameters.get(paramname);
							if (list != null)
								paramvalue = list.toArray();
						}
					}

					if (apiparam.getOrigin().equals("template")) {
						// The three-character prefix is replaced by braces to match the keys
						// searchApiMethod captured, so PP_id reads "{id}". Array parameters split
						// the capture on commas: "1,2,3" becomes ["1","2","3"].
						paramvalue = urlParams.get("{" + paramname.substring(3) + "}");
						if (apiparam.getExtent() != -1)
							paramvalue = paramvalue.toString().split(",");
					}

					if (apiparam.getOrigin().equals("representation")) {
						if (apimethod.getProcedureName().startsWith("REST_UPLOAD")) {
							paramvalue = urlParams.get(paramname);
						} else {
							// The whole body is used when it feeds only one parameter, is not an
							// object, or lacks a property with this name. In that case a parsed
							// array is preferred, then a parsed object, then the raw text.
							// Otherwise the property value is used: with params a and b, body
							// {"a":1,"b":2} gives a=1.
							if (payloadparam == 1 || json == null || !json.has(paramname)) {
								paramvalue = jsonstr;
								if (jsonarray != null)
									paramvalue = jsonarray;
								else if (json != null)
									paramvalue = json;
							} else {
								paramvalue = json.get(paramname);
							}
						}
					}

				}

				int paramseq = i + 1;
				// Datatype 15 becomes a single-table graph (flag true) and datatype 36 a
				// multi-table graph (flag false), mirroring the flags in getMethodSchema. All
				// other datatypes go through getParameterValue, as scalars when extent is -1 and
				// as arrays of that extent otherwise.
				if (apiparam.getDatatype() == 15) {
					ProDataGraph datagraph = getProDataGraph(api, paramvalue, apiparam);
					procPs.setDataGraphParameter(paramseq, datagraph, apiparam.getType(), true);
				} else if (apiparam.getDatatype() == 36) {
					ProDataGraph datagraph = getDSProDataGraph(api, paramvalue, apiparam);
					procPs.setDataGraphParameter(paramseq, datagraph, apiparam.getType(), false);
				} else {
					paramvalue = getParameterValue(paramvalue, apiparam);
					if (apiparam.getExtent() == -1) {
						procPs.setParameter(paramseq, paramvalue, apiparam.getType(), apiparam.getDatatype(), false, 0);
					} else {
						procPs.setParameter(paramseq, paramvalue, apiparam.getType(), apiparam.getDatatype(), true,
								apiparam.getExtent());
					}
				}
			}

			String companyId = request.getHeader("companyId");
			String tenantId = request.getHeader("tenantId");
			
			// A non-empty tenantId overrides the companyId header, but only when the lookup
			// returns a record with a non-null code.
			if (tenantId != null&&!tenantId.equals("")) {
				IdentifExtRecur identifExtRecur = identifExtRecurDelegate.getIdentifExtRecurByExtIdAndType(tenantId, 2);
				
				if (identifExtRecur != null && identifExtRecur.getId() != null && identifExtRecur.getId().getCodRecurErp() != null) {
					companyId = identifExtRecur.getId().getCodRecurErp();
				}
			}

			CallAPIProgress cp = new CallAPIProgress(request);
			cp.setRfiGuid(rfiGuid);

			// The session company is used only when no company has been found so far.
			if (companyId ==  null&&rfiCompany!=null) {
				companyId=rfiCompany;
			}
			
			Date start = new Date();
			logger.log(Level.INFO, "TOTVS-REST APIService: Conectando appserver para chamar " + apimethod.getProcedureName()
					+ " in " + api.getProgramName());

            cp.exec(companyId, api.getProgramName(), apimethod.getProcedureName(), procPs, schema);

			Date end = new Date();
			logger.log(Level.INFO,
					"TOTVS-REST APIService: Retornou resultado de " + apimethod.getProcedureName() + " in "
							+ api.getProgramName() + " (" + (end.getTime() - start.getTime()) + "ms)");

			// Insertion order follows the parameter list. The download scan and the JSON output
			// both see outputs in declaration order.
			Map<String, Object> outparams = new LinkedHashMap();

			int paramsout = 0;
			String pname = null;
			String outpname = null;

			int ptype = 0;
			int outptype = 0;

			int paramseq = 0;

			for (APIParameters apiParameters : paramslist) {
				// Incremented before the skip, so paramseq always equals the parameter's 1-based
				// position.
				paramseq++;

				if (apiParameters.getType() != ParameterSet.OUTPUT && apiParameters.getType() != ParameterSet.INPUT_OUTPUT) {
					continue;
				}

				Object paramvalue = null;
				pname = apiParameters.getName();
				ptype = apiParameters.getDatatype();

				if (ptype == 15) {
					paramvalue = getProgressParameterTempTable(procPs.getOutputParameter(paramseq), api,
							apiParameters);
				} else if (ptype == 36) {
					paramvalue = getProgressParameterDataSet(procPs.getOutputParameter(paramseq), api,
							apiParameters);
				} else {
					paramvalue = getProgressParameterValue(procPs.getOutputParameter(paramseq), apiParameters);
				}

				boolean noMessages = false;
				String nmheader = request.getHeader("noErrorMessage");
				if ("true".equalsIgnoreCase(nmheader))
					noMessages = true;

				// Each RowErrors row becomes a message: code from ErrorNumber, and detail made of
				// description, a newline and help. The subtype is matched case-insensitively, and
				// an unknown subtype leaves the Message default type. With noErrorMessage=true,
				// this branch is skipped and RowErrors is returned as ordinary data.
				if (apiParameters.getName().equals("RowErrors") && !noMessages) {
					 List<Map<String, Object>> errors = (List<Map<String, Object>>) paramvalue;
					for (Map<String, Object> map : errors) {
						Message msg = new Message();
						msg.setCode(map.get("ErrorNumber").toString());
						msg.setDetail(map.get("ErrorDescription").toString() + "\n" + map.get("ErrorHelp").toString());
						
						if (map.get("ErrorSubType").toString().equalsIgnoreCase("ERROR")) {
							msg.setType(Message.ERROR);
						}
						if (map.get("ErrorSubType").toString().equalsIgnoreCase("WARNING")) {
							msg.setType(Message.WARNING);
						}
						if (map.get("ErrorSubType").toString().equalsIgnoreCase("INFORMATION")) {
							msg.setType(Message.INFO);
						}
						if (map.get("ErrorSubType").toString().equalsIgnoreCase("QUESTION")) {
							msg.setType(Message.QUESTION);
						}
						if (map.get("ErrorSubType").toString().equalsIgnoreCase("SUCCESS")) {
							msg.setType(Message.SUCCESS);
						}						
						retorno.addMessage(msg);
					}
					continue;
				}
				
				// A REST_count output with datatype 4 sets the Return length and is kept out of
				// the data.
				if (apiParameters.getName().equals("REST_count") && apiParameters.getDatatype()==4) {
					retorno.setLength((Integer) DataConverter.convertFromProgress(paramvalue, 4));
					continue;
				}
				paramsout++;

				outpname = pname;
				outptype = ptype;
				outparams.put(pname, paramvalue);
			}

			// A lone output of datatype 15 or 36 is returned unwrapped. For example, only ttOrder
			// gives data=[rows], while ttOrder plus cMsg gives {"ttOrder":[...],"cMsg":...}.
			// RowErrors and REST_count do not count toward paramsout.
			if (paramsout == 1 && outpname != null
					&& (outptype == 15 || outptype == 36)) {
				retorno.setData(outparams.get(outpname));
			} else {
				retorno.setData(outparams);
			}

			return retorno;
		} catch (Exception e) {
			logger.log(Level.INFO, "TOTVS-REST Progress Call (API): " + e.getMessage());
			// Rethrown so the calling handler can choose the HTTP status from the message.
			throw e;
		}
	}

	/**
	 * Returns the first method whose key ends with httpmethod and whose path covers exactly the
	 * segments after the service name. Candidates are tried in descending key order. Example:
	 * service "sales/orders" with path "sales/orders/10" leaves one segment to match.
	 */
	private APIMethod searchApiMethod(String httpmethod, APIDefinition api, Map<String, Object> urlParams,
			String[] paramsarray) throws Exception {
		APIMethod apimethod = null;

		// Number of leading segments that belong to the service name, e.g. 2 for "sales/orders";
		// methodparamssize is what remains.
		int servicenamesize = api.getServiceName().split("/").length;
		int methodparamssize = paramsarray.length - servicenamesize;

		Iterator<String> iterator = api.getMethods().descendingKeySet().iterator();
		while (iterator.hasNext() && apimethod == null) {
			String methodid = iterator.next();
			if (methodid.endsWith(httpmethod)) {
				String[] methodids = api.getMethods().get(methodid).getPath().split("/");

				int methodidsize = methodids.length;

				// A key that is the HTTP method alone stands for the service root and matches only
				// when no segments remain.
				if (methodid.equals(httpmethod))
					methodidsize = 0;

				// For keys starting with "/{", the leading slash is dropped before splitting. A
				// path "/{id}" then counts as one segment instead of two.
				if (methodid.startsWith("/{") && methodid.endsWith(httpmethod)) {
					methodidsize--;
					methodids = api.getMethods().get(methodid).getPath().substring(1).split("/");
				}

				if (methodidsize == methodparamssize) {
					// Clears captures left by an earlier candidate of the same size that did not
					// match fully.
					urlParams.clear();
					int hitcount = 0;
					// Literal segments must match; template segments match anything and are captured
					for (int i = 0; i < methodidsize; i++) {
						String methodpart = methodids[i];
						String parampart = paramsarray[i + servicenamesize];
						if (methodpart.equals(parampart))
							hitcount++;

						if (methodpart.startsWith("{")) {
							hitcount++;
							urlParams.put(methodpart, parampart);
						}
					}
					// Every segment has to be a literal match or a template. For example, "10"
					// against "{id}" scores 1 of 1 and is captured.
					if (hitcount == methodparamssize) {
						apimethod = api.getMethods().get(methodid);
					}
				}
			}
		}

		if (apimethod == null) {
			// The message starts with ERROR_NO_METHOD, which the handlers answer with 404.
			throw new Exception(ERROR_NO_METHOD + " " + httpmethod + " " + api.getServiceName());
		}

		return apimethod;

	}
	
	/**
	 * Reads the stream to the end and closes it.
	 */
	private byte[] getContents(InputStream inputStream) throws IOException {
		byte []result = IOUtils.toByteArray(inputStream);
		inputStream.close();
		return result;
	}
	
	/**
	 * Reads the whole stream and returns it as one Base64 string. The builder's initial capacity
	 * only sizes the buffer.
	 */
	private String getContentsBase64(InputStream inputStream) throws IOException {
		StringBuilder builder = new StringBuilder(4 * 1024);
		builder.append(DatatypeConverter.printBase64Binary(IOUtils.toByteArray(inputStream)));
		return builder.toString();
	}

	/**
	 * Converts an output value using the parameter's datatype. Null input, or any datatype outside
	 * the list, gives null; data graphs are handled elsewhere. Scalars take the first element of a
	 * byte[][] (null if empty), otherwise the value is converted whole. Extent parameters always
	 * return an array, wrapping a lone value.
	 */
	private Object getProgressParameterValue(Object paramvalue, APIParameters apiparameter) {

		if (paramvalue == null)
			return null;

		// Only scalar datatypes are converted
		if (apiparameter.getDatatype() == 1 || apiparameter.getDatatype() == 39
				|| apiparameter.getDatatype() == 11
				|| apiparameter.getDatatype() == 3 || apiparameter.getDatatype() == 4
				|| apiparameter.getDatatype() == 2 || apiparameter.getDatatype() == 5
				|| apiparameter.getDatatype() == 8 || apiparameter.getDatatype() == 34
				|| apiparameter.getDatatype() == 40 || apiparameter.getDatatype() == 41
				|| apiparameter.getDatatype() == 13) {
			if (apiparameter.getExtent() == -1) {
				// An empty byte[][] returns null instead of a converted value.
				if((paramvalue instanceof byte[][])){
					Object[] oa = (Object[]) paramvalue;
					if(oa.length > 0) {
						return DataConverter.convertFromProgress(oa[0], apiparameter.getDatatype());
					} else {
						return null;
					}
				} else if (paramvalue.getClass().isArray()) {
					return DataConverter.convertFromProgress(paramvalue, apiparameter.getDatatype());
				}else {
					return DataConverter.convertFromProgress(paramvalue, apiparameter.getDatatype());
				}
				
			}
			if (!paramvalue.getClass().isArray()) {
				Object[] sa = new Object[1];
				sa[0] = DataConverter.convertFromProgress(paramvalue, apiparameter.getDatatype());
				return sa;
			}
			// Builds a new converted array and leaves the output array unchanged.
			return arrayConvertFromProgress((Object[]) paramvalue, apiparameter.getDatatype());
		}
		return null;
	}

	/**
	 * Input counterpart of getProgressParameterValue. Extent parameters also accept a JSONArray,
	 * which is converted element by element. For example, a body value [1,2] for an extent-2
	 * parameter becomes Object[]{c(1),c(2)}.
	 */
	private Object getParameterValue(Object paramvalue, APIParameters apiparameter) throws Exception {

		if (paramvalue == null)
			return null;

		// Only scalar datatypes are converted
		if (apiparameter.getDatatype() == 1 || apiparameter.getDatatype() == 39
				|| apiparameter.getDatatype() == 11
				|| apiparameter.getDatatype() == 3 || apiparameter.getDatatype() == 4
				|| apiparameter.getDatatype() == 2 || apiparameter.getDatatype() == 5
				|| apiparameter.getDatatype() == 8 || apiparameter.getDatatype() == 34
				|| apiparameter.getDatatype() == 40 || apiparameter.getDatatype() == 41
				|| apiparameter.getDatatype() == 13) {

			if (apiparameter.getExtent() == -1) {
				if((paramvalue instanceof byte[][])){
					Object[] oa = (Object[]) paramvalue;
					if(oa.length > 0) {
						return DataConverter.convertToProgress(oa[0], apiparameter.getDatatype());
					} else {
						return null;
					}
				} else if (paramvalue.getClass().isArray()) {
					return DataConverter.convertToProgress(paramvalue, apiparameter.getDatatype());
				}
				return DataConverter.convertToProgress(paramvalue, apiparameter.getDatatype());
			}
			if (paramvalue instanceof JSONArray) {
				JSONArray ja = (JSONArray) paramvalue;
				Object[] sa = new Object[ja.length()];

				for (int i = 0; i < ja.length(); i++) {
					sa[i] = DataConverter.convertToProgress(ja.get(i), apiparameter.getDatatype());
				}
				return sa;
			}
			// A single value for an array parameter becomes a one-element array, e.g. ?x=5 gives
			// Object[]{c("5")}.
			if (!paramvalue.getClass().isArray()) {
				Object[] sa = new Object[1];
				sa[0] = DataConverter.convertToProgress(paramvalue, apiparameter.getDatatype());
				return sa;
			}
			return arrayConvertToProgress((Object[]) paramvalue, apiparameter.getDatatype());
		}
		return null;
	}

	/**
	 * Reads every table of the dataset into row lists and nests child rows under their parents. It
	 * then removes the child tables from the top level. If one table remains, its row list is
	 * returned directly; for example, orders with items gives [{...,"ttItem":[...]}].
	 */
	private Object getProgressParameterDataSet(Object outputParameter, APIDefinition api,
			APIParameters apiParameters) throws Exception {

		ProDataGraph pdg = (ProDataGraph) outputParameter;

		Map<String, List<Map<String, Object>>> ret = new HashMap<String, List<Map<String, Object>>>();

		APIDataset dataset = api.getDatasets().get(apiParameters.getName());

		try {
			for (int i = 0; i < dataset.getDsTables().length; i++) {
				String ttName = dataset.getDsTables()[i];
				ret.put(ttName, this.getDataGraphValue(pdg, ttName, api.getTables().get(ttName)));
			}
		} catch (Exception e) {
			logger.log(Level.FATAL, "TOTVS-REST: Problema no retorno do parâmetro do Dataset!",e);
			throw e;
		}

		// Relations run in array order on shared row maps, so grandchildren attached later still
		// appear under their nested parents. Child tables are removed only afterwards, so a table
		// can act as both child and parent.
		for (int i = 0; i < dataset.getDsRels().length; i++) {
			APIRelation rel = dataset.getDsRels()[i];
			// Relations whose id starts with "unique" attach one child object per parent. All
			// others attach a list of children.
			if (rel.getId().startsWith("unique"))
				this.addChildItem(ret, rel.getParentTable(), rel.getChildTable(), rel.getFields());
			else
				this.arrangeChildRecords(ret, rel.getParentTable(), rel.getChildTable(), rel.getFields());
		}

		for (int i = 0; i < dataset.getDsRels().length; i++) {
			APIRelation rel = dataset.getDsRels()[i];
			ret.remove(rel.getChildTable());
		}

		if (ret.size() == 1)
			return ret.values().iterator().next();

		return ret;

	}

	/**
	 * Builds the input graph for a multi-table parameter. Nested tables inside the JSON object are
	 * flattened into one record list per table, and each record becomes a ProDataObject with the
	 * fields the definition lists. A JSON array is rejected.
	 */
	private ProDataGraph getDSProDataGraph(APIDefinition api, Object paramvalue, APIParameters apiparam)
			throws Exception {
		if (paramvalue == null)
			return null;

		JSONObject jo = null;
		if (paramvalue instanceof JSONArray)
			throw new Exception("Entrada de DATASET deve ser Objeto");
		if (paramvalue instanceof JSONObject) {
			jo = (JSONObject) paramvalue;
		}

		Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();

		APIDataset dataset = api.getDatasets().get(apiparam.getName());

		// Registers every table named in a relation up front. getRecordsFromJson can then
		// recognise nested properties with those names as child records.
		for (int i = 0; i < dataset.getDsRels().length; i++) {
			APIRelation rel = dataset.getDsRels()[i];
			if (!tables.containsKey(rel.getParentTable())) {
				tables.put(rel.getParentTable(), new ArrayList<JSONObject>());
			}
			if (!tables.containsKey(rel.getChildTable())) {
				tables.put(rel.getChildTable(), new ArrayList<JSONObject>());
			}
		}

		ProDataGraph pdg = new ProDataGraph(apiparam.getSchema());

		Iterator iterator = jo.keys();
		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			if (!tables.containsKey(key)) {
				tables.put(key, new ArrayList<JSONObject>());
			}
			// Each top-level property must hold an array; getJSONArray throws otherwise.
			getRecordsFromJson(tables, key, jo.getJSONArray(key));
		}

		// Tables come out of a HashMap, so the order in which tables are filled is not fixed; row
		// order within a table is kept.
		iterator = tables.keySet().iterator();
		while (iterator.hasNext()) {
			String table = iterator.next().toString();
			List<APIFields> fields = api.getTables().get(table);
			List<JSONObject> list = tables.get(table);
			for (JSONObject jsonObject : list) {
				ProDataObject obj = pdg.createProDataObject(table);
				for (APIFields apiFields : fields) {
					if (jsonObject.has(apiFields.getName())) {
						// Scalar values are read as text before conversion. Extent fields must
						// hold at least extent items, because exactly that many are read.
						if (apiFields.getExtent() == -1) {
							obj.set(apiFields.getName(), DataConverter.convertToProgress(
									jsonObject.getString(apiFields.getName()), apiFields.getDatatype()));
						} else {
							List oa = new ArrayList(apiFields.getExtent());
							JSONArray joa = jsonObject.getJSONArray(apiFields.getName());
							for (int j = 0; j < apiFields.getExtent(); j++) {
								oa.add(DataConverter.convertToProgress(joa.getString(j), apiFields.getDatatype()));
							}

							obj.setList(apiFields.getName(), oa);
						}
					}
				}
				pdg.addProDataObject(obj);
			}
		}

		return pdg;
	}

	/**
	 * Adds each record to its table's list and recurses into any property named after a known
	 * table, wrapping a single object in an array. It then removes that property so it is not read
	 * as a field. Child rows keep only their own properties; nothing from the parent is copied
	 * into them.
	 */
	private void getRecordsFromJson(Map<String, List<JSONObject>> tables, String key, JSONArray ja)
			throws JSONException {
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			List<JSONObject> list = tables.get(key);
			if (!list.contains(jo))
				list.add(jo);

			Iterator<String> iterator = tables.keySet().iterator();
			while (iterator.hasNext()) {
				String table = iterator.next();

				if (jo.has(table)) {
					JSONArray jarray = null;

					// If reading the nested value throws, the property is still removed, but no
					// child rows are added from it.
					try {
						Object o = jo.get(table);
						if (o instanceof JSONArray)
							jarray = (JSONArray) o;
						else
							jarray = new JSONArray().put(o);
					} catch (Exception e) {
					}

					if (jarray != null)
						getRecordsFromJson(tables, table, jarray);

					jo.remove(table);
				}
			}

		}
	}

	/**
	 * Builds the input graph for a single-table parameter. The table has the parameter's name, and
	 * a single JSON object is treated as a one-row array. Properties not listed in the definition
	 * are ignored, and listed fields that are absent stay unset.
	 */
	private ProDataGraph getProDataGraph(APIDefinition api, Object paramvalue, APIParameters apiparam)
			throws Exception {
		if (paramvalue == null)
			return null;

		JSONArray array = null;
		if (paramvalue instanceof JSONArray)
			array = (JSONArray) paramvalue;
		if (paramvalue instanceof JSONObject)
			array = new JSONArray().put(paramvalue);

		List<APIFields> fields = api.getTables().get(apiparam.getName());

		ProDataGraph pdg = new ProDataGraph(apiparam.getSchema());

		for (int i = 0; i < array.length(); i++) {
			ProDataObject obj = pdg.createProDataObject(apiparam.getName());
			JSONObject jo = array.getJSONObject(i);
			for (APIFields apiFields : fields) {
				if (jo.has(apiFields.getName())) {
					if (apiFields.getExtent() == -1) {
						obj.set(apiFields.getName(),
								DataConverter.convertToProgress(jo.getString(apiFields.getName()), apiFields.getDatatype()));
					} else {
						List oa = new ArrayList(apiFields.getExtent());
						JSONArray joa = jo.getJSONArray(apiFields.getName());
						for (int j = 0; j < apiFields.getExtent(); j++) {
							oa.add(DataConverter.convertToProgress(joa.getString(j), apiFields.getDatatype()));
						}

						obj.setList(apiFields.getName(), oa);
					}
				}
			}
			pdg.addProDataObject(obj);
		}

		return pdg;
	}

	/**
	 * Reads the output graph's table named like the parameter, using the field list that the
	 * definition has under the same name.
	 */
	private Object getProgressParameterTempTable(Object outputParameter, APIDefinition api, APIParameters apiParameters)
			throws Exception {
		ProDataGraph pdg = (ProDataGraph) outputParameter;
		String pname = apiParameters.getName();
		List<APIFields> list = api.getTables().get(pname);
		return getDataGraphValue(pdg, pname, list);
	}

	/**
	 * Gives each parent at most one child: the first matching child row in list order.
	 */
	private void addChildItem(Map<String, List<Map<String, Object>>> ret, String parentTable, String childTable,
			String[] fields) {
		List<Map<String, Object>> parent = ret.get(parentTable);
		List<Map<String, Object>> child = ret.get(childTable);

		for (Map<String, Object> record : child) {
			addToParentRow(childTable, record, fields, parent, true);
		}

	}

	/**
	 * Gives each parent a list of every matching child row, in child list order.
	 */
	private void arrangeChildRecords(Map<String, List<Map<String, Object>>> ret, String parentTable, String childTable,
			String[] fields) {
		List<Map<String, Object>> parent = ret.get(parentTable);
		List<Map<String, Object>> child = ret.get(childTable);

		for (Map<String, Object> record : child) {
			addToParentRow(childTable, record, fields, parent, false);
		}

	}

	/**
	 * Each fields entry is "parentField,childField", and a child joins a parent only when every
	 * pair matches. Values match when they are the same reference (both null included), equal, or
	 * Strings equal ignoring case, so "ab" matches "AB". An empty fields array matches every
	 * parent, and one child may join several parents.
	 */
	private void addToParentRow(String childTable, Map<String, Object> record, String[] fields,
			List<Map<String, Object>> parent, boolean firstonly) {
		int numfields = fields.length;

		for (Map<String, Object> parentRecord : parent) {
			int count = 0;
			for (int i = 0; i < fields.length; i++) {
				String[] pair = fields[i].split(",");
				Object value1 = parentRecord.get(pair[0]);
				Object value2 = record.get(pair[1]);

				if (value1 == value2) {
					count++;
					continue;
				}

				if (value1 != null && value1.equals(value2)) {
					count++;
					continue;
				}

				if ((value1 instanceof String) && (value2 instanceof String)
						&& (value1.toString().equalsIgnoreCase(value2.toString()))) {
					count++;
					continue;
				}

			}
			if (count == numfields) {
				if (firstonly) {
					Map<String, Object> childitem = (Map<String, Object>) parentRecord.get(childTable);
					// When firstonly is set, a child already placed under this parent is kept and
					// later matches are dropped.
					if (childitem == null)
						parentRecord.put(childTable, record);
				} else {
					List<Map<String, Object>> childlist = (List<Map<String, Object>>) parentRecord.get(childTable);
					if (childlist == null) {
						childlist = new ArrayList<Map<String, Object>>();
						parentRecord.put(childTable, childlist);
					}
					childlist.add(record);
				}
			}
		}

	}

	/**
	 * Converts each row into a LinkedHashMap in the definition's field order. Extent fields become
	 * arrays of exactly extent converted items, read from the row's list.
	 */
	private List<Map<String, Object>> getDataGraphValue(ProDataGraph pdg, String ttName, List<APIFields> list)
			throws Exception {

		List rowList = pdg.getProDataObjects(ttName);
		List<Map<String, Object>> ja = new ArrayList<Map<String, Object>>();
		try {
			Iterator iter = rowList.iterator();
			while (iter.hasNext()) {
				ProDataObject dataObject = (ProDataObject) iter.next();
				Map<String, Object> jo = new LinkedHashMap<String, Object>();

				for (APIFields apiFields : list) {
					if (apiFields.getExtent() == -1) {
						jo.put(apiFields.getName(), DataConverter.convertFromProgress(dataObject.get(apiFields.getName()),
								apiFields.getDatatype()));
					} else {
						Object[] oa = new Object[apiFields.getExtent()];
						List dol = dataObject.getList(apiFields.getName());
						for (int i = 0; i < apiFields.getExtent(); i++) {
							oa[i] = DataConverter.convertFromProgress(dol.get(i), apiFields.getDatatype());
						}
						jo.put(apiFields.getName(), oa);
					}
				}
				ja.add(jo);
			}
		} catch (Exception e) {
			logger.log(Level.FATAL, "TOTVS-REST: Problema no retorno dos registros da Temp-table!", e);
			throw e;
		}

		return ja;
	}

	/**
	 * Converts output values into a new array of the same length.
	 */
	private Object[] arrayConvertFromProgress(Object[] paramvalue, int datatype) {
		Object[] oa = new Object[paramvalue.length];
		for (int i = 0; i < paramvalue.length; i++)
			oa[i] = DataConverter.convertFromProgress(paramvalue[i], datatype);
		return oa;
	}

	/**
	 * Converts in place: the caller's array is overwritten and returned.
	 */
	private Object[] arrayConvertToProgress(Object[] paramvalue, int datatype) {
		for (int i = 0; i < paramvalue.length; i++)
			paramvalue[i] = DataConverter.convertToProgress(paramvalue[i], datatype);
		return paramvalue;
	}

	/**
	 * Builds schema entries only for parameters of datatype 15 (flag true) and 36 (flag false), at
	 * position i+1. As a side effect, each such parameter keeps its schema for the later graph
	 * building.
	 */
	private MetaSchema getMethodSchema(APIDefinition api, List<APIParameters> paramslist) throws Exception {
		MetaSchema schema = new MetaSchema();

		for (int i = 0; i < paramslist.size(); i++) {
			APIParameters apiparam = paramslist.get(i);
			if (apiparam.getDatatype() == 15) {
				ProDataGraphMetaData paramschema = this.getTableMetaData(api, apiparam, i + 1);
				apiparam.setSchema(paramschema);
				schema.addProDataGraphSchema(paramschema, i + 1, apiparam.getType(), true);
			}

			if (apiparam.getDatatype() == 36) {
				ProDataGraphMetaData paramschema = this.getDSMetaData(api, apiparam, i + 1);
				apiparam.setSchema(paramschema);
				schema.addProDataGraphSchema(paramschema, i + 1, apiparam.getType(), false);
			}
		}

		return schema;
	}

	private ProDataGraphMetaData getTableMetaData(APIDefinition api, APIParameters apiparam, int seq)
			throws Exception {
		String ttName = apiparam.getName();
		// Graph metadata named after the parameter, holding one table whose fields come from the
		// definition.
		ProDataGraphMetaData datasetmd = new ProDataGraphMetaData(0, ttName, seq, apiparam.getType());

		ProDataObjectMetaData pdomd = this.getTableSchema(api, ttName);
		datasetmd.addTable(pdomd);

		return datasetmd;
	}

	/**
	 * Field sequence numbers start at 1 and positions at 0. Scalars get extent 0, while array
	 * fields keep their declared extent.
	 */
	private ProDataObjectMetaData getTableSchema(APIDefinition api, String ttName) throws Exception {
		List<APIFields> fields = api.getTables().get(ttName);

		ProDataObjectMetaData pdomd = new ProDataObjectMetaData(ttName, fields.size(), false, 0, null, null, null);

		int fieldseq = 1;
		for (APIFields apiFields : fields) {
			if (apiFields.getExtent() == -1) {
				pdomd.setFieldMetaData(fieldseq, apiFields.getName(), 0, apiFields.getDatatype(), fieldseq - 1, 0);
			} else {
				pdomd.setFieldMetaData(fieldseq, apiFields.getName(), apiFields.getExtent(), apiFields.getDatatype(),
						fieldseq - 1, 0);
			}
			fieldseq++;
		}

		return pdomd;
	}

	/**
	 * Adds the tables in the dataset's declared order. Each relation's parent and child are given
	 * as indexes in that order; indexOf returns -1 for a table not in the list.
	 */
	private ProDataGraphMetaData getDSMetaData(APIDefinition api, APIParameters apiparam, int seq) throws Exception {
		String ttName = apiparam.getName();
		ProDataGraphMetaData datasetmd = new ProDataGraphMetaData(0, ttName, seq, apiparam.getType());

		ProDataObjectMetaData pdomd;
		APIDataset dataset = api.getDatasets().get(apiparam.getName());
		for (int i = 0; i < dataset.getDsTables().length; i++) {
			pdomd = this.getTableSchema(api, dataset.getDsTables()[i]);
			datasetmd.addTable(pdomd);
		}

		List<String> tables = Arrays.asList(dataset.getDsTables());
		for (int i = 0; i < dataset.getDsRels().length; i++) {
			APIRelation rel = dataset.getDsRels()[i];
			int parent = tables.indexOf(rel.getParentTable());
			int child = tables.indexOf(rel.getChildTable());
			// Relation field pairs are joined with commas. For example,
			// ["OrderNum,OrderNum","Type,Type"] gives "OrderNum,OrderNum,Type,Type" with a count
			// of 2.
			String pairs = "";
			for (int j = 0; j < rel.getFields().length; j++) {
				if (j > 0)
					pairs += ",";
				pairs += rel.getFields()[j];
			}
			ProDataRelationMetaData dr = new ProDataRelationMetaData(rel.getId(), parent, child, rel.getFields().length,
					pairs);
			datasetmd.addDataRelation(dr);
		}

		return datasetmd;
	}
	
	/**
	 * True when either the guid or TOKEN_GUID session attribute is non-empty. The handlers then
	 * skip the license pool.
	 */
	private boolean isRfi(HttpSession session) {
		boolean isRfi = false;
		
		String guidIdentifier = (String) session.getAttribute(GUID_IDENTIFIER);
		String tokenRfiGuid = (String) session.getAttribute(TOKEN_RFI_GUID);
		
		if ((guidIdentifier != null && !guidIdentifier.equals("")) || (tokenRfiGuid != null && !tokenRfiGuid.equals(""))) {
			isRfi = true;
		}
		
		return isRfi;
	}
}
