/*
 * Serves REST GET, PUT, POST and DELETE requests by turning the URL path, query parameters and
 * JSON body into calls on a Progress program through CallDBOProgress, then wrapping rows and error
 * rows in a Return rendered as JSON. Each public method borrows a license object, resolves a
 * DBODefinition from the path segments, builds Open4GL ParameterSet and result-set schemas from
 * the definition's field list, and hands the license back in a finally block. GET also derives a
 * where clause, a BY clause and paging from the query, and for search runs several criteria, each
 * excluding the rows of the earlier ones. Private helpers convert ProDataGraph rows into ordered
 * maps and error rows into messages. The schema builders also store their graph metadata on the
 * DBODefinition through setSchema, which PUT and POST read back with getSchema, so a schema must
 * be built before the body rows are.
 */
package com.melratro.framework.rest.connector;

import com.melratro.framework.jwt.util.JWTUtil;
import com.melratro.framework.rest.loaddef.ProgressLoadRestService;
import com.melratro.framework.rest.progress.CallDBOProgress;
import com.melratro.framework.rest.resources.APIFields;
import com.melratro.framework.rest.resources.APIParameters;
import com.melratro.framework.rest.resources.DBODefinition;
import com.melratro.framework.rest.resources.DataConverter;
import com.melratro.framework.rest.resources.MapFieldComparator;
import com.melratro.framework.rest.resources.Message;
import com.melratro.framework.rest.resources.RequestUtils;
import com.melratro.framework.rest.resources.Return;
import com.progress.open4gl.IntHolder;
import com.progress.open4gl.Open4GLException;
import com.progress.open4gl.ProDataGraph;
import com.progress.open4gl.ProDataGraphHolder;
import com.progress.open4gl.ProDataGraphMetaData;
import com.progress.open4gl.ProDataObject;
import com.progress.open4gl.ProDataObjectMetaData;
import com.progress.open4gl.dynamicapi.MetaSchema;
import com.progress.open4gl.dynamicapi.ParameterSet;
import com.progress.open4gl.dynamicapi.ResultSetSchema;
import com.totvs.fluig.history.model.IdentifExtRecur;
import com.totvs.fluig.history.service.IdentifExtRecurServiceDelegate;
import com.totvs.license.totvsi.LicenseTOTVSIPoolObj;
import com.totvs.license.totvsi.LicenseTOTVSIUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * classe de processamento para os metodos GET, PUT, POST e DELETE
 * 
 *
 */
public class DBOConnector {
	/**
	 * Request failures are logged here at INFO level, and temp-table conversion failures at FATAL
	 * level.
	 */
	private static Logger logger = Logger.getLogger(DBOConnector.class);
	
	private static final String X_TOTVS_APPCODE = "x-totvs-appcode";

	/**
	 * Used only by getCompanyId to map a tenantId header to a company code; one instance is
	 * created per connector.
	 */
	private IdentifExtRecurServiceDelegate identifExtRecurDelegate = new IdentifExtRecurServiceDelegate();
	
	/**
	 * The request is ignored here; every request value is passed to each processing method
	 * instead.
	 */
	public DBOConnector(HttpServletRequest request) {

	}
	/**
	 * Processamento do metodo Get
	 * @param request
	 * @param params
	 * @param uriInfo
	 * @return
	 */
	public Response getProcessRequest(HttpServletRequest request,
			String params, UriInfo uriInfo) {

		// Declared outside the try so the finally block can hand it back; it stays null when
		// borrowing returns nothing or throws.
		LicenseTOTVSIPoolObj licenseObject = null;

		// getSession() creates a session when none exists, so the later getSession().getId()
		// always has an id to pass to the license pool.
		request.getSession();
		String headerBirt = request.getHeader("birt");
		// params is the path after the service root, e.g. "a/b/10/20" splits into [a, b, 10, 20].
		String[] paramsarray = params.split("/");
		String requestURI = request.getRequestURI();
		String routine = requestURI;
		// The license routine is the first two segments, e.g. "a/b"; with fewer than two segments
		// the whole request URI is used instead.
		if (paramsarray.length >= 2)
			routine = new StringBuilder(String.valueOf(paramsarray[0])).append(
					"/").append(paramsarray[1]).toString();
		try {
			String headerXTotvsApp = JWTUtil
					.getXTotvsApp(request.getHeader("x-totvs-appcode"));
			String companyId = request.getHeader("companyId");
			String sessionId = request.getSession().getId();

			String clientIp = request.getRemoteAddr();

			licenseObject = LicenseTOTVSIUtils.borrowObjectTOTVSI(headerBirt,
					routine, headerXTotvsApp, sessionId, companyId,
					request.getRemoteUser(), clientIp);

			// A request whose birt header is exactly "true" goes on even without a license object;
			// any other request gets 503 when no license could be borrowed.
			if ((headerBirt == null || !headerBirt.equals("true"))
					&& licenseObject == null) {
				return Response.serverError().status(503).build();
			}
			Return ret = new Return(request);
			MultivaluedMap<String, String> queryParameters = RequestUtils
					.getQueryParameters(request);
			ProgressLoadRestService prog = new ProgressLoadRestService();
			// The definition is looked up from the path segments; null means no service matched
			// and the response carries "Service not found".
			DBODefinition dbo = prog.getJsonDefinitionDBO(paramsarray);
			if (dbo != null) {
				String gotokeymethod = null;
				boolean selectsearch = false;
				// Counts the path segments that name the service, e.g. a name "a/b" gives 2, so
				// key values start at index 2 of paramsarray.
				int servicenamesize = dbo.getDboName().split("/").length;
				APIParameters[] keys = dbo.getKeyparameters();

				Map<String, Object> restParameters = getRestParametersFromRequest(queryParameters);
				// A segment after the service name that starts with "goto" and is a configured
				// goto method swaps in that method's key list and is consumed, e.g.
				// "a/b/gotoCode/7" uses the keys of gotoCode with servicenamesize 3.
				if (paramsarray.length > servicenamesize
						&& paramsarray[servicenamesize].startsWith("goto")
						&& (dbo.getGotomethods() != null)
						&& dbo.getGotomethods().containsKey(
								paramsarray[servicenamesize])) {
					keys = (APIParameters[]) dbo.getGotomethods().get(
							paramsarray[servicenamesize]);
					gotokeymethod = paramsarray[servicenamesize];
					servicenamesize++;
				}
				// A "search" segment switches to search mode and every later segment is joined
				// back with "/" into the term, e.g. "a/b/search/x/y" puts "x/y" under "search",
				// replacing any search query parameter.
				if ((paramsarray.length > servicenamesize)
						&& (paramsarray[servicenamesize].equals("search"))) {
					selectsearch = true;
					servicenamesize++;
					String searchkeys = "";
					for (int i = servicenamesize; i < paramsarray.length; i++) {
						if (i > servicenamesize)
							searchkeys = new StringBuilder(
									String.valueOf(searchkeys)).append("/")
									.toString();
						searchkeys = new StringBuilder(
								String.valueOf(searchkeys)).append(
								paramsarray[i]).toString();
					}
					restParameters.put("search", searchkeys);
				}
				// When the path has no more segments than the service name plus its keys and the
				// query sets no limit, limit defaults to "10", e.g. service "a/b" with one key and
				// path "a/b/5" gives length 3 <= 1 + 2.
				if ((paramsarray.length <= keys.length + servicenamesize)
						&& (queryParameters.getFirst("limit") == null)) {
					restParameters.put("limit", "10");
				}

				// Returns key parameters only when the path holds exactly one segment per key and
				// search is off; null selects the list or search mode below.
				ParameterSet procPS = getKeyParameters(paramsarray,
						selectsearch, servicenamesize, keys);

				CallDBOProgress cdp = new CallDBOProgress(request);
				ProDataGraphHolder rowErrors = new ProDataGraphHolder();
				ProDataGraphHolder rowobject = new ProDataGraphHolder();
				// The extra holder and schema exist only when the definition declares the extra
				// method; a null holder tells CallDBOProgress not to return extra rows.
				ProDataGraphHolder rowobjectextra = null;
				ResultSetSchema procSchema = null;
				ResultSetSchema extraSchema = null;
				Map<String, Map<String, Object>> extramap = null;
				String fieldlist = null;
				if (dbo.getGetRowObjectExtraMethod()) {
					rowobjectextra = new ProDataGraphHolder();
					extraSchema = getRowObjectExtraSchema(dbo);
				}
				// The fields parameter is a comma list that limits which columns getRowObjectData
				// puts in each row.
				if (restParameters.containsKey("fields"))
					fieldlist = restParameters.get("fields").toString();
				int count = 0;
				String ok = "";
				String order = null;
				// Recomputed because a tenantId header can replace the companyId header value used
				// above for licensing.
				companyId = getCompanyId(request);
				Object returnData = null;
				if (procPS == null) {
					Integer start = Integer.valueOf(0);
					Integer limit = Integer.valueOf(10);
					// start and limit fall back to 0 and 10 when the parameter is missing or not
					// an integer; the NullPointerException or NumberFormatException is swallowed.
					try {
						start = Integer.valueOf(Integer
								.parseInt(restParameters.get("start")
										.toString()));
					} catch (Exception localException) {
					}
					try {
						limit = Integer.valueOf(Integer
								.parseInt(restParameters.get("limit")
										.toString()));
					} catch (Exception e) {
					}
					// List and search modes read rows into a table named RowObjectAux, while the
					// single-record mode below uses RowObject.
					procSchema = getRowObjectSchema(dbo, "RowObjectAux", 5, 2);
					if (selectsearch) {
						String searchterm = null;
						// Missing search term or searchfields returns 200 with an error message
						// and never calls the program.
						if (!restParameters.containsKey("search")) {
							Message messageReturn = new Message();
							messageReturn.setCode("");
							messageReturn
									.setDetail("Search method missin search term");
							messageReturn.setType(Message.ERROR);
							ret.addMessage(messageReturn);
							return Response.ok(ret.jsonReturn().toString(),
									"application/json").build();
						}
						searchterm = restParameters.get("search").toString();
						String searchfieldlist = null;
						if (!restParameters.containsKey("searchfields")) {
							Message messageReturn = new Message();
							messageReturn.setCode("");
							messageReturn
									.setDetail("Search method missin searchfiels query parameter");
							messageReturn.setType(Message.ERROR);
							ret.addMessage(messageReturn);
							return Response.ok(ret.jsonReturn().toString(),
									"application/json").build();
						}
						searchfieldlist = restParameters.get("searchfields")
								.toString();
						// The base filter from where, property and value is later prefixed to
						// every search criterion.
						String where = getWhereFromParameters(dbo,
								restParameters);
						// First pass only counts criteria: each listed field whose type accepts
						// the term adds one, and type 1 adds three (exact, prefix, contains), e.g.
						// "name,code" with name type 1, code type 4 and term "12" gives 3 + 1 = 4.
						String[] fieldarray = searchfieldlist.split(",");
						int searchcount = 0;
						for (int i = 0; i < fieldarray.length; i++) {
							int ftype = getFieldType(fieldarray[i],
									dbo.getFieldsarray());
							if (checkValueCompatible(searchterm, ftype)) {
								searchcount++;
								if (ftype == 1)
									searchcount += 2;
							}
						}
						String[] searcharray = new String[searchcount];
						ProDataGraphHolder[] rowobjectarray = new ProDataGraphHolder[searchcount];
						ProDataGraphHolder[] rowobjectextraarray = new ProDataGraphHolder[searchcount];
						searchcount = 0;
						// Holds the negation of every earlier criterion, so each later query skips
						// rows already found; for term "ab" on a type 1 field the second criterion
						// is name MATCHES ('ab*') and not (name = "ab").
						StringBuilder notsearch = new StringBuilder();
						String criteria = null;
						for (int i = 0; i < fieldarray.length; i++) {
							int ftype = getFieldType(fieldarray[i],
									dbo.getFieldsarray());
							if (checkValueCompatible(searchterm, ftype)) {
								criteria = getCriteria(fieldarray[i],
										searchterm, dbo.getFieldsarray());
								searcharray[(searchcount++)] = criteria + notsearch;
								notsearch.append(" and not (");
								notsearch.append(criteria);
								notsearch.append(") ");
								if (ftype == 1) {
									criteria = getCriteria(fieldarray[i],
											new StringBuilder(
													String.valueOf(searchterm))
													.append("*").toString(),
											dbo.getFieldsarray());
									searcharray[(searchcount++)] = criteria + notsearch;
									notsearch.append(" and not (");
									notsearch.append(criteria);
									notsearch.append(") ");
									criteria = getCriteria(fieldarray[i],
											"*" + searchterm + "*",
											dbo.getFieldsarray());
									searcharray[(searchcount++)] = criteria + notsearch;
									notsearch.append(" and not (");
									notsearch.append(criteria);
									notsearch.append(") ");
								}
							}
						}
						for (int i = 0; i < searcharray.length; i++) {
							rowobjectarray[i] = new ProDataGraphHolder();
							if (rowobjectextra != null)
								rowobjectextraarray[i] = new ProDataGraphHolder();
						}
						// Each criterion becomes "where and criterion" so the base filter applies
						// to every search query.
						if (where != null)
							for (int i = 0; i < searcharray.length; i++) {
								searcharray[i] = new StringBuilder(
										String.valueOf(where)).append(
										" and ").append(searcharray[i])
										.toString();
								rowobjectarray[i] = new ProDataGraphHolder();
								if (rowobjectextra != null) {
									rowobjectextraarray[i] = new ProDataGraphHolder();
								}
							}
						// One call runs all criteria with the same limit, each filling its own
						// holder at the same index.
						ok = cdp.searchRecords(companyId,
								dbo.getProgramName(), searcharray,
								limit.intValue(), rowobjectarray,
								rowobjectextraarray, rowErrors, procSchema,
								extraSchema);
						if ("OK".equalsIgnoreCase(ok)) {
							// Rows are appended in criterion order, so exact matches precede
							// prefix matches and these precede contains matches.
							List list = new ArrayList();
							for (int j = 0; j < searcharray.length; j++) {
								if ((dbo.getGetRowObjectExtraMethod())
										&& (rowobjectextraarray[j].getValue() != null))
									extramap = getRowObjectExtraData(dbo,
											rowobjectextraarray[j]);
								if (rowobjectarray[j].getValue() != null) {
									list.addAll(getRowObjectData(dbo,
											rowobjectarray[j], fieldlist,
											extramap));
								}
							}
							returnData = list;
						}
					} else {
						IntHolder countHolder = null;
						boolean noCount = false;

						// A noCount header of "true" leaves countHolder null, so no total is asked
						// for and the reported length stays 0.
						String nmheader = request.getHeader("noCount");
						if ("true".equalsIgnoreCase(nmheader))
							noCount = true;
						if (!noCount)
							countHolder = new IntHolder();
						String where = getWhereFromParameters(dbo,
								restParameters);
						// order is a comma list of fields and asc a matching comma list of
						// directions, turned into a BY clause by getByClause.
						if (restParameters.containsKey("order")) {
							String orderdir = "";
							if (restParameters.containsKey("asc"))
								orderdir = restParameters.get("asc").toString();
							order = getByClause(restParameters.get("order")
									.toString(), orderdir);
						}

						// Paged read: start and limit go to the program together with the where
						// and BY clauses.
						ok = cdp.getRecords(companyId, dbo.getProgramName(),
								where, order, start.intValue(),
								limit.intValue(), rowobject, rowobjectextra,
								rowErrors, countHolder, procSchema,
								extraSchema);
						if ("OK".equalsIgnoreCase(ok)) {
							if (countHolder != null)
								count = countHolder.getIntValue();
							if (dbo.getGetRowObjectExtraMethod()) {
								extramap = getRowObjectExtraData(dbo,
										rowobjectextra);
							}
							List list = getRowObjectData(dbo, rowobject,
									fieldlist, extramap);

							// The converted rows are sorted again in Java with the same order and
							// asc values through MapFieldComparator.
							if (order != null) {
								String orderdir = "";
								if (restParameters.containsKey("asc")) {
									orderdir = restParameters.get("asc")
											.toString();
								}
								Collections.sort(list,
										new MapFieldComparator(restParameters
												.get("order").toString(),
												orderdir));
							}

							returnData = list;
						}
					}
				} else {
					// Single-record mode passes the key parameters and the optional goto method
					// name and reads into RowObject.
					procSchema = getRowObjectSchema(dbo, "RowObject", 1, 2);
					ok = cdp.getRecord(companyId, dbo.getProgramName(),
							gotokeymethod, procPS, rowobject, rowobjectextra,
							rowErrors, procSchema, extraSchema);
					if ("OK".equalsIgnoreCase(ok)) {
						if (dbo.getGetRowObjectExtraMethod())
							extramap = getRowObjectExtraData(dbo,
									rowobjectextra);
						// Only the first converted row is returned, as an object rather than a
						// list; an empty result makes get(0) throw, which the outer catch turns
						// into 500.
						returnData = getRowObjectData(dbo, rowobject,
								fieldlist, extramap).get(0);
					}
				}
				// NOK means no record; a noErrorMessage or noerrormessage header of "true"
				// suppresses the "Record not Found!" message, and no data is set either way.
				if ("NOK".equalsIgnoreCase(ok)) {
					boolean noMessages = false;

					String nmheader = request.getHeader("noErrorMessage");
					if (nmheader == null)
						nmheader = request.getHeader("noerrormessage");
					if ("true".equalsIgnoreCase(nmheader))
						noMessages = true;
					if (!noMessages) {
						Message messageReturn = new Message();
						messageReturn.setCode("");
						messageReturn.setDetail("Record not Found!");
						messageReturn.setType(Message.ERROR);
						ret.addMessage(messageReturn);
					}
				} else {
					// Any other result sets the data and count, so data is null when the result
					// was neither OK nor NOK.
					ret.setData(returnData);
					ret.setLength(count);
				}
				// Error rows returned by the program are added as messages whatever the result
				// was.
				addMessagesFromRowObject(ret, rowErrors);
			} else {
				Message messageReturn = new Message();
				messageReturn.setCode("");
				messageReturn.setDetail("Service not found");
				messageReturn.setType(Message.ERROR);
				ret.addMessage(messageReturn);
			}

			return Response.ok(ret.jsonReturn().toString(), "application/json")
					.build();
		} catch (Exception e) {
			// Any exception is logged and returned as 500 with its message as the body; the
			// finally block still hands the license back.
			logger.log(Level.INFO,
					"TOTVS-REST: " + e.getMessage());
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			if (licenseObject != null)
				LicenseTOTVSIUtils.returnObject(headerBirt, licenseObject);
		}
	}
	/***
	 * Processamento do metodo PUT
	 * 
	 * @param request
	 * @param uriInfo
	 * @param row
	 * @return
	 */
	public Response putProcessRequest(HttpServletRequest request,
			String params, UriInfo uriInfo, String row) {

		LicenseTOTVSIPoolObj licenseObject = null;

		request.getSession();
		String headerBirt = request.getHeader("birt");
		String[] paramsarray = params.split("/");
		String requestURI = request.getRequestURI();
		String routine = requestURI;
		if (paramsarray.length >= 2)
			routine = new StringBuilder(String.valueOf(paramsarray[0])).append(
					"/").append(paramsarray[1]).toString();
		try {
			String headerXTotvsApp = JWTUtil
					.getXTotvsApp(request.getHeader("x-totvs-appcode"));
			String companyId = request.getHeader("companyId");
			String sessionId = request.getSession().getId();

			String clientIp = request.getRemoteAddr();

			licenseObject = LicenseTOTVSIUtils.borrowObjectTOTVSI(headerBirt,
					routine, headerXTotvsApp, sessionId, companyId,
					request.getRemoteUser(), clientIp);

			if ((headerBirt == null || !headerBirt.equals("true"))
					&& licenseObject == null) {
				return Response.serverError().status(503).build();
			}
			Return ret = new Return(request);
			MultivaluedMap<String, String> queryParameters = RequestUtils
					.getQueryParameters(request);
			ProgressLoadRestService prog = new ProgressLoadRestService();
			DBODefinition dbo = prog.getJsonDefinitionDBO(paramsarray);
			if (dbo != null) {
				ParameterSet procPS = null;
				int servicenamesize = dbo.getDboName().split("/").length;
				APIParameters[] keys = dbo.getKeyparameters();

				Map<String, String> restParameters = new LinkedHashMap<String, String>();
				for (String paramname : queryParameters.keySet()) {
					restParameters.put(paramname,
							(String) queryParameters.getFirst(paramname));
				}
				// PUT needs exactly one path segment per key after the service name, e.g. service
				// "a/b" with two keys needs "a/b/1/2"; otherwise the exception becomes a 500 with
				// "incomplete parameters for key".
				if (paramsarray.length != keys.length + servicenamesize) {
					throw new Exception("incomplete parameters for key");
				}
				// ParameterSet positions are 1-based; each key segment is converted by
				// DataConverter to its declared datatype and passed as input.
				procPS = new ParameterSet(keys.length);
				for (int i = 0; i < keys.length; i++) {
					procPS.setParameter(
							i + 1,
							DataConverter.convertToProgress(
									paramsarray[i + servicenamesize],
									keys[i].getDatatype()), ParameterSet.INPUT,
							keys[i].getDatatype(), false, 0);
				}

				CallDBOProgress cdp = new CallDBOProgress(request);
				// Builds the input schema (type 1) before the body is parsed, because
				// getRowObjectSchema stores it on the definition and the next line reads it back
				// through getSchema.
				ResultSetSchema procSchema = getRowObjectSchema(dbo,
						"RowObject", 1, 1);

				ProDataGraph rowobject = getRowObjectFromJson(dbo, row,
						dbo.getSchema());

				ProDataGraphHolder rowErrors = new ProDataGraphHolder();
				// Building the output schema replaces the stored definition schema, which is
				// harmless here because rowobject is already built.
				ResultSetSchema outputProcSchema = getRowObjectSchema(dbo,
						"RowObject", 1, 2);
				companyId = getCompanyId(request);
				String ok = cdp.updateRecord(companyId, dbo.getProgramName(),
						procPS, rowobject, rowErrors, procSchema,
						outputProcSchema);
				// NOK yields "Record not Found!"; otherwise the program's error rows become the
				// messages, and none means success.
				if ("NOK".equalsIgnoreCase(ok)) {
					Message messageReturn = new Message();
					messageReturn.setCode("");
					messageReturn.setDetail("Record not Found!");
					messageReturn.setType(Message.ERROR);
					ret.addMessage(messageReturn);
				} else {
					addMessagesFromRowObject(ret, rowErrors);
				}
			} else {
				Message messageReturn = new Message();
				messageReturn.setCode("");
				messageReturn.setDetail("Service not found");
				messageReturn.setType(Message.ERROR);
				ret.addMessage(messageReturn);
			}

			return Response.ok(ret.jsonReturn().toString(), "application/json")
					.build();
		} catch (Exception e) {
			logger.log(Level.INFO,
					"TOTVS-REST: " + e.getMessage());
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			if (licenseObject != null)
				LicenseTOTVSIUtils.returnObject(headerBirt, licenseObject);
		}
	}
	/***
	 * Processamento do metodo POST
	 * 
	 * @param request
	 * @param uriInfo
	 * @param row
	 * @return
	 */
	public Response postProcessRequest(HttpServletRequest request,
			String params, UriInfo uriInfo, String row) {

		LicenseTOTVSIPoolObj licenseObject = null;

		request.getSession();

		String headerBirt = request.getHeader("birt");
		String[] paramsarray = params.split("/");
		String requestURI = request.getRequestURI();
		String routine = requestURI;
		if (paramsarray.length >= 2)
			routine = new StringBuilder(String.valueOf(paramsarray[0])).append(
					"/").append(paramsarray[1]).toString();
		try {
			String headerXTotvsApp = JWTUtil
					.getXTotvsApp(request.getHeader("x-totvs-appcode"));
			String companyId = request.getHeader("companyId");
			String sessionId = request.getSession().getId();

			String clientIp = request.getRemoteAddr();

			licenseObject = LicenseTOTVSIUtils.borrowObjectTOTVSI(headerBirt,
					routine, headerXTotvsApp, sessionId, companyId,
					request.getRemoteUser(), clientIp);

			if ((headerBirt == null || !headerBirt.equals("true"))
					&& licenseObject == null) {
				return Response.serverError().status(503).build();
			}

			Return ret = new Return(request);

			ProgressLoadRestService prog = new ProgressLoadRestService();
			DBODefinition dbo = prog.getJsonDefinitionDBO(paramsarray);
			if (dbo != null) {
				// POST needs no key parameters; the whole record comes from the JSON body.
				CallDBOProgress cdp = new CallDBOProgress(request);
				ResultSetSchema procSchema = getRowObjectSchema(dbo,
						"RowObject", 1, 1);

				ProDataGraph rowobject = getRowObjectFromJson(dbo, row,
						dbo.getSchema());

				ProDataGraphHolder rowErrors = new ProDataGraphHolder();
				ResultSetSchema outputProcSchema = getRowObjectSchema(dbo,
						"RowObject", 1, 2);
				companyId = getCompanyId(request);
				// The return value of createRecord is not read, so every outcome reaches the
				// client only through the error rows.
				cdp.createRecord(companyId, dbo.getProgramName(), rowobject,
						rowErrors, procSchema, outputProcSchema);

				addMessagesFromRowObject(ret, rowErrors);
			} else {
				Message messageReturn = new Message();
				messageReturn.setCode("");
				messageReturn.setDetail("Service not found");
				messageReturn.setType(Message.ERROR);
				ret.addMessage(messageReturn);
			}

			return Response.ok(ret.jsonReturn().toString(), "application/json")
					.build();
		} catch (Exception e) {
			logger.log(Level.INFO,
					"TOTVS-REST: " + e.getMessage());
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			if (licenseObject != null)
				LicenseTOTVSIUtils.returnObject(headerBirt, licenseObject);
		}
	}
	/***
	 * Processamento do metodo Delete
	 * @param request
	 * @param params
	 * @param uriInfo
	 * @return
	 */
	public Response deleteProcessRequest(HttpServletRequest request,
			String params, UriInfo uriInfo) {

		LicenseTOTVSIPoolObj licenseObject = null;

		request.getSession();
		String headerBirt = request.getHeader("birt");
		String[] paramsarray = params.split("/");
		String requestURI = request.getRequestURI();
		String routine = requestURI;
		if (paramsarray.length >= 2)
			routine = new StringBuilder(String.valueOf(paramsarray[0])).append(
					"/").append(paramsarray[1]).toString();
		try {
			String headerXTotvsApp = JWTUtil
					.getXTotvsApp(request.getHeader("x-totvs-appcode"));
			String companyId = request.getHeader("companyId");
			String sessionId = request.getSession().getId();

			String clientIp = request.getRemoteAddr();

			licenseObject = LicenseTOTVSIUtils.borrowObjectTOTVSI(headerBirt,
					routine, headerXTotvsApp, sessionId, companyId,
					request.getRemoteUser(), clientIp);

			if ((headerBirt == null || !headerBirt.equals("true"))
					&& licenseObject == null) {
				return Response.serverError().status(503).build();
			}
			Return ret = new Return(request);
			MultivaluedMap<String, String> queryParameters = RequestUtils
					.getQueryParameters(request);
			ProgressLoadRestService prog = new ProgressLoadRestService();
			DBODefinition dbo = prog.getJsonDefinitionDBO(paramsarray);
			if (dbo != null) {
				ParameterSet procPS = null;
				int servicenamesize = dbo.getDboName().split("/").length;
				APIParameters[] keys = dbo.getKeyparameters();

				Map<String, String> restParameters = new LinkedHashMap<String, String>();
				for (String paramname : queryParameters.keySet()) {
					restParameters.put(paramname,
							(String) queryParameters.getFirst(paramname));
				}
				// DELETE applies the same key count rule as PUT, e.g. service "a/b" with one key
				// needs exactly "a/b/9".
				if (paramsarray.length != keys.length + servicenamesize) {
					throw new Exception("incomplete parameters for key");
				}
				procPS = new ParameterSet(keys.length);
				for (int i = 0; i < keys.length; i++) {
					procPS.setParameter(
							i + 1,
							DataConverter.convertToProgress(
									paramsarray[i + servicenamesize],
									keys[i].getDatatype()), ParameterSet.INPUT,
							keys[i].getDatatype(), false, 0);
				}

				CallDBOProgress cdp = new CallDBOProgress(request);

				ProDataGraphHolder rowErrors = new ProDataGraphHolder();
				companyId = getCompanyId(request);
				// Only the key parameters and an error holder are sent; no row schema is built for
				// deletion.
				String ok = cdp.deleteRecord(companyId, dbo.getProgramName(),
						procPS, rowErrors);
				if ("NOK".equalsIgnoreCase(ok)) {
					Message messageReturn = new Message();
					messageReturn.setCode("");
					messageReturn.setDetail("Record not Found!");
					messageReturn.setType(Message.ERROR);
					ret.addMessage(messageReturn);
				} else {
					addMessagesFromRowObject(ret, rowErrors);
				}
			} else {
				Message messageReturn = new Message();
				messageReturn.setCode("");
				messageReturn.setDetail("Service not found");
				messageReturn.setType(Message.ERROR);
				ret.addMessage(messageReturn);
			}

			return Response.ok(ret.jsonReturn().toString(), "application/json")
					.build();
		} catch (Exception e) {
			logger.log(Level.INFO,
					"TOTVS-REST: " + e.getMessage());
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			if (licenseObject != null)
				LicenseTOTVSIUtils.returnObject(headerBirt, licenseObject);
		}
	}

	/**
	 * Repeated property and value parameters keep all their values as lists while every other
	 * parameter keeps its first value, e.g. ?property=a&value=1&property=b&value=2&limit=5 gives
	 * {limit: "5", property: [a, b], value: [1, 2]}; each list is added only when non-empty.
	 */
	private Map<String, Object> getRestParametersFromRequest(
			MultivaluedMap<String, String> queryParameters) {
		Map<String, Object> restParameters = new LinkedHashMap<String, Object>();
		List<String> listProperty = new ArrayList<String>();
		List<String> listValue = new ArrayList<String>();
		for (String paramname : queryParameters.keySet()) {

			if ((!paramname.equals("property")) && (!paramname.equals("value"))) {
				restParameters.put(paramname,
						queryParameters.getFirst(paramname));
			} else {
				if (paramname.equals("property")) {
					@SuppressWarnings("unchecked")
					List<String> propList = (List<String>) queryParameters
							.get(paramname);
					for (String propValue : propList) {
						listProperty.add(propValue);
					}
				} else {
					@SuppressWarnings("unchecked")
					List<String> valueList = (List<String>) queryParameters
							.get(paramname);
					for (String valValue : valueList) {
						listValue.add(valValue);
					}
				}
			}
		}

		if (listProperty.size() > 0) {
			restParameters.put("property", listProperty);
		}
		if (listValue.size() > 0) {
			restParameters.put("value", listValue);
		}
		return restParameters;
	}

	/**
	 * Converts the JSON body, a single object or an array of objects, into a ProDataGraph with one
	 * RowObject row per object; a null or blank body yields null.
	 */
	private ProDataGraph getRowObjectFromJson(DBODefinition dbo, String row,
			ProDataGraphMetaData schema) throws Exception {
		if (row == null) {
			return null;
		}
		if (row.trim().length() == 0) {
			return null;
		}
		JSONArray array = null;
		if (row.trim().startsWith("[")) {
			array = new JSONArray(row);
		}
		if (row.trim().startsWith("{")) {
			array = new JSONArray().put(new JSONObject(row));
		}
		List<APIFields> fields = dbo.getFieldsarray();

		ProDataGraph pdg = new ProDataGraph(schema);

		for (int i = 0; i < array.length(); i++) {
			ProDataObject obj = pdg.createProDataObject("RowObject");
			JSONObject jo = array.getJSONObject(i);

			// Only fields listed in the definition and present in the JSON are set; each value is
			// read as a string and converted by DataConverter to the field's datatype.
			for (APIFields apiFields : fields) {
				if (jo.has(apiFields.getName())) {
					if (apiFields.getExtent() == -1) {
						obj.set(
								apiFields.getName(),
								DataConverter
										.convertToProgress(
												jo.getString(apiFields.getName()),
												apiFields.getDatatype()));
					} else {
						// Array fields read exactly extent entries from the JSON array, so a
						// shorter array throws and the request ends as 500.
						List oa = new ArrayList(apiFields.getExtent());
						JSONArray joa = jo
								.getJSONArray(apiFields.getName());
						for (int j = 0; j < apiFields.getExtent(); j++)
							oa.add(DataConverter.convertToProgress(
									joa.getString(j),
									apiFields.getDatatype()));
						obj.setList(
								apiFields.getName(), oa);
					}
				}
			}
			pdg.addProDataObject(obj);
		}

		return pdg;
	}

	/**
	 * Decides whether a search term can be compared with a field type: types 1 and 2 always
	 * accept, 4, 41 and 5 accept terms that parse as int, long and double, and type 3 accepts any
	 * term because Boolean.parseBoolean does not throw; any other type, including 0 for an unknown
	 * field, rejects it so the field is skipped.
	 */
	private boolean checkValueCompatible(String searchterm, int fieldType) {
		if (fieldType == 1)
			return true;
		if (fieldType == 5) {
			try {
				Double.parseDouble(searchterm);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		if (fieldType == 4) {
			try {
				Integer.parseInt(searchterm);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		if (fieldType == 41) {
			try {
				Long.parseLong(searchterm);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		if (fieldType == 3) {
			try {
				Boolean.parseBoolean(searchterm);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		if (fieldType == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a BY clause from parallel comma lists, e.g. order "name,code" with orderdir
	 * "true,desc" gives " BY name BY code DESCENDING"; a missing or other direction means
	 * ascending.
	 */
	private String getByClause(String order, String orderdir) {
		StringBuilder sb = new StringBuilder();
		String[] bys = order.split(",");
		String[] asc = orderdir.split(",");
		for (int i = 0; i < bys.length; i++) {
			sb.append(" BY ");
			sb.append(bys[i]);
			if ((asc.length > i)
					&& (("false".equalsIgnoreCase(asc[i])) || ("desc"
							.equalsIgnoreCase(asc[i])))) {
				sb.append(" DESCENDING");
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null for search or when the segment count differs from service size plus key count;
	 * otherwise one input parameter per key, converted from its path segment.
	 */
	private ParameterSet getKeyParameters(String[] paramsarray,
			boolean selectsearch, int servicenamesize, APIParameters[] keys)
			throws Open4GLException, UnsupportedEncodingException {
		ParameterSet procPS = null;
		if ((paramsarray.length != keys.length + servicenamesize)
				|| (selectsearch))
			return procPS;
		procPS = new ParameterSet(keys.length);
		for (int i = 0; i < keys.length; i++) {
			procPS.setParameter(
					i + 1,
					DataConverter.convertToProgress(
							paramsarray[i + servicenamesize],
							keys[i].getDatatype()), ParameterSet.INPUT,
					keys[i].getDatatype(), false, 0);
		}

		return procPS;
	}

	/**
	 * Combines the raw where parameter with the property/value criteria, e.g. where "x > 1" plus
	 * one pair gives "(x > 1) and (  a = 1)"; pairs are ignored when either list is missing or
	 * their sizes differ.
	 */
	private String getWhereFromParameters(DBODefinition dbo,
			Map<String, Object> restParameters) {
		@SuppressWarnings("unchecked")
		List<String> properties = (List<String>) restParameters.get("property");
		@SuppressWarnings("unchecked")
		List<String> values = (List<String>) restParameters.get("value");
		String where = null;
		if (restParameters.containsKey("where")) {
			where = restParameters.get("where").toString();
		}
		if ((properties != null) && (values != null)
				&& (properties.size() == values.size())) {
			String wherepv = getWhereFromPropertiesAndValues(properties, values,
					dbo.getFieldsarray());
			if (where == null)
				where = wherepv;
			else
				where = "(" + where + ") and (" + wherepv + ")";
		}
		return where;
	}

	/**
	 * Joins one criterion per property/value pair with "and", e.g. [a, b] with ["1", "2"] on
	 * untyped fields gives "  a = 1  and  b = 2".
	 */
	private String getWhereFromPropertiesAndValues(List<String> properties,
			List<String> values, List<APIFields> list) {
		StringBuilder sb = new StringBuilder();
		String and = "";
		for (int i = 0; i < properties.size(); i++) {
			sb.append(" ");
			sb.append(and);
			sb.append(" ");
			sb.append(getCriteria(properties.get(i), values.get(i), list));
			and = " and ";
		}
		return sb.toString();
	}

	/**
	 * Converts the extra rows into maps keyed by the string form of their r-Rowid or r-rowid
	 * field, which is then removed from the inner map; rows with neither field are dropped.
	 */
	private Map<String, Map<String, Object>> getRowObjectExtraData(
			DBODefinition dbo, ProDataGraphHolder rowobjectextra)
			throws Exception {
		ProDataGraph pdg = rowobjectextra.getProDataGraphValue();
		@SuppressWarnings("unchecked")
		List<ProDataObject> rowList = pdg.getProDataObjects(0);

		Map<String, Map<String, Object>> ja = new HashMap<String, Map<String, Object>>();

		try {

			Iterator<ProDataObject> iter = rowList.iterator();

			while (iter.hasNext()) {
				ProDataObject dataObject = iter.next();

				Map<String, Object> jo = new LinkedHashMap<String, Object>();
				for (APIFields apiFields : dbo.getExtraFieldsarray()) {

					if (apiFields.getExtent() == -1) {
						jo.put(apiFields.getName(), DataConverter
								.convertFromProgress(
										dataObject.get(apiFields.getName()),
										apiFields.getDatatype()));
					} else {
						// Array fields become Object arrays of exactly extent elements, converted
						// one by one from the Progress list.
						Object[] oa = new Object[apiFields.getExtent()];
						@SuppressWarnings("rawtypes")
						List dol = dataObject.getList(apiFields.getName());
						for (int i = 0; i < apiFields.getExtent(); i++) {
							oa[i] = DataConverter.convertFromProgress(
									dol.get(i),
									apiFields.getDatatype());
						}
						jo.put(apiFields.getName(), oa);
					}
				}
				if (jo.containsKey("r-Rowid")) {
					ja.put((String) jo.get("r-Rowid").toString(), jo);
					jo.remove("r-Rowid");
				} else if (jo.containsKey("r-rowid")) {
					ja.put((String) jo.get("r-rowid").toString(), jo);
					jo.remove("r-rowid");
				}
			}

			return ja;
		} catch (Exception e) {
			logger.log(Level.FATAL,
					"TOTVS-REST: Problema no retorno dos registros da Temp-table!",
					e);
			throw e;
		}
	}

	/**
	 * Converts each returned row into an ordered map in definition field order; the fields filter
	 * keeps only named fields, but a field named r-rowid in any case is always kept.
	 */
	private List<Map<String, Object>> getRowObjectData(DBODefinition dbo,
			ProDataGraphHolder rowobject, String fieldlist,
			Map<String, Map<String, Object>> extramap) throws Exception {
		ProDataGraph pdg = rowobject.getProDataGraphValue();
		@SuppressWarnings("unchecked")
		List<ProDataObject> rowList = pdg.getProDataObjects(0);

		List<Map<String, Object>> ja = new ArrayList<Map<String, Object>>();
		Map<String, String> fields = new HashMap<String, String>();
		String[] fieldsarray = new String[0];
		if (fieldlist != null)
			fieldsarray = fieldlist.split(",");
		for (int i = 0; i < fieldsarray.length; i++)
			fields.put(fieldsarray[i], fieldsarray[i]);
		try {
			Iterator<ProDataObject> iter = rowList.iterator();
			while (iter.hasNext()) {
				ProDataObject dataObject = iter.next();
				Map<String, Object> jo = new LinkedHashMap<String, Object>();
				for (APIFields apiFields : dbo.getFieldsarray()) {
					if ((fields.size() != 0)
							&& (!fields.containsKey(apiFields.getName()))
							&& (!apiFields.getName().equalsIgnoreCase("r-rowid"))) {
						continue;
					}
					if (apiFields.getExtent() == -1) {
						jo.put(apiFields.getName(), DataConverter
								.convertFromProgress(
										dataObject.get(apiFields.getName()),
										apiFields.getDatatype()));
					} else {
						Object[] oa = new Object[apiFields.getExtent()];
						@SuppressWarnings("rawtypes")
						List dol = dataObject.getList(apiFields.getName());
						for (int i = 0; i < apiFields.getExtent(); i++) {
							oa[i] = DataConverter.convertFromProgress(
									dol.get(i),
									apiFields.getDatatype());
						}
						jo.put(apiFields.getName(), oa);
					}
				}
				// The extra row with the same rowid is attached under the key "_", or null when no
				// extra row matched.
				if (extramap != null) {
					if (jo.containsKey("r-Rowid"))
						jo.put("_", extramap.get(jo.get("r-Rowid")));
					else if (jo.containsKey("r-rowid"))
						jo.put("_", extramap.get(jo.get("r-rowid")));
				}
				ja.add(jo);
			}

			return ja;
		} catch (Exception e) {
			logger.log(Level.FATAL,
					"TOTVS-REST: Problema no retorno dos registros da Temp-table!",
					e);
			throw e;
		}
	}

	/**
	 * Builds a MATCHES test with a single-quoted pattern whose quotes are doubled, e.g. O'B* gives
	 * p MATCHES ('O''B*').
	 */
	private String getCriteriaMatches(String property, String value) {
		StringBuilder sb = new StringBuilder(String.valueOf(property));
		sb.append(" MATCHES ('").append(convertToQuery(value)).append("')");
		return sb.toString();
	}

	private String convertToQuery(String value) {
		value = value.replaceAll("'", "''");
		return value;
	}

	/**
	 * Checks the value in priority order: ";" makes a range, "|" a list of alternatives, "*" a
	 * MATCHES pattern, and anything else an equality, e.g. "1;9" gives "p >= 1 AND p <= 9".
	 */
	private String getCriteria(String property, String value,
			List<APIFields> list) {
		int type = getFieldType(property, list);
		if (value.contains(";"))
			return getCriteriaFaixa(property, value, type);
		if (value.contains("|"))
			return getCriteriaLista(property, value, type);
		if (value.contains("*"))
			return getCriteriaMatches(property, value);
		StringBuilder sb = new StringBuilder(String.valueOf(property));
		sb.append(" = ");
		sb.append(getValueType(value, type));
		return sb.toString();
	}

	/**
	 * Returns the datatype of the first field with exactly this name, or 0 when none matches.
	 */
	private int getFieldType(String property, List<APIFields> list) {
		int type = 0;
		Iterator<APIFields> iterator = list.iterator();
		while (iterator.hasNext()) {
			APIFields apiFields = iterator.next();
			if (apiFields.getName().equals(property)) {
				type = apiFields.getDatatype();
				break;
			}
		}
		return type;
	}

	/**
	 * Each alternative becomes an equality joined with "or", e.g. "a|b" on a type 1 field gives (p
	 * = "a" or p = "b").
	 */
	private String getCriteriaLista(String property, String value, int type) {
		StringBuilder sb = new StringBuilder("(");
		String[] lista = value.split("\\|");
		String or = "";
		for (int i = 0; i < lista.length; i++) {
			sb.append(or);
			sb.append(property);
			sb.append(" = ");
			sb.append(getValueType(lista[i], type));
			or = " or ";
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Only the first two parts are used; a value such as "5;" splits into one element, so reading
	 * values[1] throws.
	 */
	private String getCriteriaFaixa(String property, String value, int type) {
		String[] values = value.split(";");
		StringBuilder sb = new StringBuilder(String.valueOf(property));
		sb.append(" >= ");
		sb.append(getValueType(values[0], type));
		sb.append(" AND ");
		sb.append(property);
		sb.append(" <= ");
		sb.append(getValueType(values[1], type));
		return sb.toString();
	}

	/**
	 * Formats a literal by type: 1 double-quoted with inner quotes doubled (ab"c gives "ab""c"), 2
	 * a quoted day/month/year date, 34 and 40 a quoted date-time, 5 single-quoted, and any other
	 * type unquoted.
	 */
	private String getValueType(String value, int type) {
		StringBuilder sb;
		if (type == 1) {
			sb = new StringBuilder("\"");
			sb.append(value.replace("\"", "\"\""));
			sb.append("\"");
			return sb.toString();
		}
		if (type == 2) {
			sb = new StringBuilder("\"");
			sb.append(getProgressDateString(value));
			sb.append("\"");
			return sb.toString();
		}
		if (type == 34) {
			sb = new StringBuilder("\"");
			sb.append(getProgressDateTimeString(value, type));
			sb.append("\"");
			return sb.toString();
		}
		if (type == 40) {
			sb = new StringBuilder("\"");
			sb.append(getProgressDateTimeString(value, type));
			sb.append("\"");
			return sb.toString();
		}
		if (type == 5) {
			sb = new StringBuilder("'");
			sb.append(convertToQuery(value));
			sb.append("'");
			return sb.toString();
		}
		return value;
	}

	/**
	 * Uses Calendar fields day of month, zero-based month plus one, year, hour of day, minute,
	 * second and millisecond, none zero-padded, so seven minutes prints as 7; for type 40 the zone
	 * offset is appended in whole hours, e.g. minus three hours gives "-3:00".
	 */
	private String getProgressDateTimeString(String value, int type) {
		Calendar date = (Calendar) DataConverter.convertToProgress(value, type);
		StringBuilder sb = new StringBuilder();
		sb.append(date.get(5));
		sb.append("/");
		sb.append(date.get(2) + 1);
		sb.append("/");
		sb.append(date.get(1));
		sb.append(" ");
		sb.append(date.get(11));
		sb.append(":");
		sb.append(date.get(12));
		sb.append(":");
		sb.append(date.get(13));
		sb.append(",");
		sb.append(date.get(14));
		if (type == 40) {
			int offset = date.get(15);
			sb.append(offset < 0 ? "-" : "+");
			sb.append(TimeUnit.HOURS.convert(Math.abs(offset), TimeUnit.MILLISECONDS));
			sb.append(":00");
		}
		return sb.toString();
	}

	/**
	 * Same conversion as the date-time form but keeps only day/month/year, with the month shifted
	 * from Calendar's zero-based value.
	 */
	private String getProgressDateString(String value) {
		Calendar date = (Calendar) DataConverter.convertToProgress(value, 2);
		StringBuilder sb = new StringBuilder();
		sb.append(date.get(5));
		sb.append("/");
		sb.append(date.get(2) + 1);
		sb.append("/");
		sb.append(date.get(1));
		return sb.toString();
	}

	/**
	 * Turns each error row into a message with code ErrorNumber, detail "description / help" and a
	 * type from ErrorSubType; internal rows numbered 3, 6, 8, 10, 19413 or 19414 and xml rows
	 * numbered 610 are skipped.
	 */
	private void addMessagesFromRowObject(Return retorno,
			ProDataGraphHolder rowErrors) throws Exception {
		ProDataGraph pdg = rowErrors.getProDataGraphValue();
		@SuppressWarnings("unchecked")
		List<ProDataObject> rowList = pdg.getProDataObjects(0);

		try {

			Iterator<ProDataObject> iter = rowList.iterator();

			while (iter.hasNext()) {
				ProDataObject dataObject = iter.next();

				String type = dataObject.getString("ErrorType");
				int errorNumber = dataObject.getInt("ErrorNumber");
				if (!"internal".equalsIgnoreCase(type)
						|| ((errorNumber != 3) && (errorNumber != 6)
								&& (errorNumber != 8) && (errorNumber != 10)
								&& (errorNumber != 19414)
								&& (errorNumber != 19413))) {
					if (!"xml".equalsIgnoreCase(type) || (errorNumber != 610)) {
						Message msg = new Message();
						msg.setCode(Integer.toString(errorNumber));
						msg.setDetail(new StringBuilder(String
								.valueOf(dataObject.get("ErrorDescription"))).append(" / ")
								.append(dataObject.get("ErrorHelp"))
								.toString());
						String subtype = dataObject.getString("ErrorSubType");
						if ("ERROR".equalsIgnoreCase(subtype))
							msg.setType(Message.ERROR);
						if ("WARNING".equalsIgnoreCase(subtype))
							msg.setType(Message.WARNING);
						if ("INFORMATION".equalsIgnoreCase(subtype))
							msg.setType(Message.INFO);
						if ("QUESTION".equalsIgnoreCase(subtype))
							msg.setType(Message.QUESTION);
						retorno.addMessage(msg);
					}
				}
			}
		} catch (Exception e) {
			// Failures while reading the rows are only logged, so the messages added so far are
			// kept; reading the graph before the try can still throw.
			logger.log(Level.FATAL,
					"TOTVS-REST: Problema no retorno dos registros da Temp-table!",
					e);
		}
	}

	/**
	 * Wraps a single table built from the definition's fields in a MetaSchema at the given
	 * position and direction, and stores the graph metadata on the definition as a side effect.
	 */
	private ResultSetSchema getRowObjectSchema(DBODefinition dbo, String ttname,
			int sequence, int type) throws Exception {
		MetaSchema schema = new MetaSchema();
		ProDataGraphMetaData paramschema = new ProDataGraphMetaData(0, ttname,
				sequence, type);

		ProDataObjectMetaData pdomd = getTableSchema(dbo.getFieldsarray(),
				ttname);
		paramschema.addTable(pdomd);

		dbo.setSchema(paramschema);

		schema.addProDataGraphSchema(paramschema, sequence, type, true);
		return schema;
	}

	/**
	 * Builds the extra-table schema from the extra fields; it also replaces the stored definition
	 * schema, which in GET is overwritten again by the row schema built after it.
	 */
	private ResultSetSchema getRowObjectExtraSchema(DBODefinition dbo)
			throws Exception {
		MetaSchema schema = new MetaSchema();
		ProDataGraphMetaData paramschema = new ProDataGraphMetaData(0,
				"RowObjecctExtra", 1, 2);

		ProDataObjectMetaData pdomd = getTableSchema(dbo.getExtraFieldsarray(),
				"RowObjecctExtra");
		paramschema.addTable(pdomd);

		dbo.setSchema(paramschema);

		schema.addProDataGraphSchema(paramschema, 1, 2, true);
		return schema;
	}

	/**
	 * Declares fields in list order at 1-based positions, with extent 0 for scalar fields and the
	 * declared extent for array fields.
	 */
	private ProDataObjectMetaData getTableSchema(List<APIFields> list,
			String ttname) throws Exception {
		ProDataObjectMetaData pdomd = new ProDataObjectMetaData(ttname, list
				.size(), false, 0, null, null, null);

		int fieldseq = 1;
		for (APIFields apiFields : list) {
			if (apiFields.getExtent() == -1) {
				pdomd.setFieldMetaData(fieldseq, apiFields.getName(), 0,
						apiFields.getDatatype(), fieldseq - 1, 0);
			} else {
				pdomd.setFieldMetaData(fieldseq, apiFields.getName(),
						apiFields.getExtent(), apiFields.getDatatype(),
						fieldseq - 1, 0);
			}
			fieldseq++;
		}

		return pdomd;
	}
	
	/**
	 * A non-empty tenantId header is looked up with type 2, and the ERP code of the found record
	 * replaces the companyId header; otherwise the header value, possibly null, is returned.
	 */
	private String getCompanyId(HttpServletRequest request) throws Exception {
		String companyId = request.getHeader("companyId");
		
		String tenantId = request.getHeader("tenantId");
		if( tenantId  != null && !tenantId.equals("")) {
			IdentifExtRecur identifExtRecur = identifExtRecurDelegate.getIdentifExtRecurByExtIdAndType(tenantId, 2);
			if( identifExtRecur != null && identifExtRecur.getId() != null && identifExtRecur.getId().getCodRecurErp() != null ) {
				companyId = identifExtRecur.getId().getCodRecurErp();
			}
		}
		return companyId;
	}
}
