/*
 * Resolves a service from request path segments through an Open4GL procedure call and returns its
 * parsed API or DBO definition, cached in static maps under the service name and hash. On a cache
 * miss, createJsonDefinition regenerates the JSON file under the temp directory from the service's
 * Base64 r-code when the file is missing or its hash differs from the one ListService recorded.
 * loadJSONFile then parses it, caches it and records the hash. Each remote call opens its own
 * connection through ProgressConnectionManager, using the GUID and company set on the instance
 * beforehand.
 */
package com.melratro.framework.rest.loaddef;

import com.melratro.framework.progress.EmsflexImpl;
import com.melratro.framework.progress.ProgressConnectionManager;
import com.melratro.framework.progress.connection.ProgressConnection;
import com.melratro.framework.rest.resources.APIDefinition;
import com.melratro.framework.rest.resources.DBODefinition;
import com.progress.common.util.Base64;
import com.progress.open4gl.dynamicapi.ParameterSet;
import com.progress.open4gl.dynamicapi.ResultSetSchema;
import com.progress.open4gl.javaproxy.Procedure;

import java.io.File;
import java.io.FileReader;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ProgressLoadRestService 
{
	private static Logger logger = Logger.getLogger(ProgressLoadRestService.class.getName());	
	// Shared by every request, so both are safe for concurrent use.
	private static Map<String, APIDefinition>  progressAPIS = new ConcurrentSkipListMap<String, APIDefinition>();
	private static Map<String, DBODefinition>  progressDBOS = new ConcurrentSkipListMap<String, DBODefinition>();	
	
	private String rfiGuid = null;
	private String rfiCompany = null;
	
	public  ProgressLoadRestService(){}
	
	/**
	 * Because the key includes the hash, a service whose hash changed misses the cache and is
	 * rebuilt. If the JSON file lacks a "type" entry nothing is stored, and the method returns
	 * null.
	 */
	public APIDefinition getJsonDefinitionAPI(String[] paramsarray) throws Exception
	{
		Service service = getService(paramsarray, "api");
		
		if (!progressAPIS.containsKey(service.getServiceKey()))	
			createJsonDefinition(service);
			
		return progressAPIS.get(service.getServiceKey());
	}
	
	public DBODefinition getJsonDefinitionDBO(String[] paramsarray) throws Exception
	{
		Service service = getService(paramsarray, "dbo");
		
		if(!progressDBOS.containsKey(service.getServiceKey()))
			createJsonDefinition(service);
		
		return progressDBOS.get(service.getServiceKey());
	}
	
	/**
	 * The file is regenerated when ListService has no entry or a different hash for this name;
	 * otherwise the existing file is just reloaded. A null or blank r-code stops here with an
	 * exception. Any type other than "api" is read as a DBO.
	 */
	private void createJsonDefinition(Service service) throws Exception 
	{	
		String fileJson = System.getProperty("java.io.tmpdir") + "/rest/" + service.getServiceName() + ".json";
		File jsonFile = new File(fileJson);
				
		if (!jsonFile.exists() || !checkListService(service)){
			logger.log(Level.INFO, "ACME-REST: Create JSON service: " + service.getServiceName());
			
			String serviceRcode = getProgressRCode(service.getServiceName());
			
			if (serviceRcode == null || serviceRcode.trim().equals(""))
				throw new Exception("File .R not found");
					
			LoadDefinitionService loadDefService = new LoadDefinitionService(fileJson);
				
			if(service.getServiceType().equals("api"))
				loadDefService.loadRFileAPI(Base64.decode(serviceRcode), service.getServiceName());
			else
				loadDefService.loadRFileDBO(Base64.decode(serviceRcode), service.getServiceName());				
		}
		
		loadJSONFile(jsonFile, service);
	}
	
	/**
	 * Joins the segments with a trailing slash each, so ["cust","10"] becomes "cust/10/" and an
	 * empty array becomes "". Output parameters 2 and 3 give the name and hash; output 4 is
	 * requested but not read. Failures are logged and rethrown, and the finally block shuts down
	 * the session and releases the proxy whenever a connection was obtained.
	 */
	private Service getProgressServiceName(String[] paramsarray, String serviceType)  throws Exception 
	{		
		String params = "";
		
		for (int i=0;i < paramsarray.length;i++)
			params = params + paramsarray[i] + "/";

		ProgressConnectionManager manager = null;
		ProgressConnection connection = null;
		Service service;
		try {
			manager = ProgressConnectionManager.getInstance();
			
			if (rfiGuid != null)
				manager.setRfiGuid(rfiGuid);

			connection = manager.getConnection(rfiCompany);
			EmsflexImpl impl = connection.getImpl();
			
			ParameterSet programPS = new ParameterSet(0);
			
			Procedure proc = impl.CreatePO("fwk/rest/restSearchService.p", programPS);
			
			ResultSetSchema procSchema = new ResultSetSchema();
			ParameterSet procPS = new ParameterSet(4);
			procPS.setParameter(1, params, ParameterSet.INPUT, 1, false, 0);
			procPS.setParameter(2, null, ParameterSet.OUTPUT, 1, false, 0);
			procPS.setParameter(3, null, ParameterSet.OUTPUT, 1, false, 0);
			procPS.setParameter(4, null, ParameterSet.OUTPUT, 1, false, 0);
			
			proc.runProcedure("getServiceIsAvail", procPS, procSchema);
			
			service = new Service();
			service.setServiceType(serviceType);
			service.setServiceName((String) procPS.getOutputParameter(2));
			service.setServiceHash((String) procPS.getOutputParameter(3));
			service.setServiceParams(params);
			
		} catch (Exception e) {
			logger.log(Level.ERROR, "ACME-REST: " + e.getMessage());
			
			throw e;
		} finally {
			if (connection != null) {
				connection.getImpl().getSession().shutdown();
				connection.getImpl()._release();
			}
		}
		
		return service;
	}
	
	/**
	 * Same connection pattern as getProgressServiceName; the returned string is Base64 text that
	 * createJsonDefinition decodes before parsing.
	 */
	private String getProgressRCode(String serviceName)  throws Exception 
	{		
		ProgressConnectionManager manager = null;
		ProgressConnection connection = null;
		String serviceRCode = "";
		try {
			manager = ProgressConnectionManager.getInstance();
			
			if (rfiGuid != null)
				manager.setRfiGuid(rfiGuid);

			connection = manager.getConnection(rfiCompany);
			EmsflexImpl impl = connection.getImpl();
			
			ParameterSet programPS = new ParameterSet(0);
			
			Procedure proc = impl.CreatePO("fwk/rest/restSearchService.p", programPS);
			
			ResultSetSchema procSchema = new ResultSetSchema();
			ParameterSet procPS = new ParameterSet(2);
			procPS.setParameter(1, serviceName, ParameterSet.INPUT, 1, false, 0);
			procPS.setParameter(2, null, ParameterSet.OUTPUT, 39, false, 0);
			proc.runProcedure("getRcodeService", procPS, procSchema);
						
			serviceRCode = (String) procPS.getOutputParameter(2);
			
		} catch (Exception e) {
			logger.log(Level.ERROR, "ACME-REST: " + e.getMessage());
			
			throw e;
		} finally {
			if (connection != null) {
				connection.getImpl().getSession().shutdown();
				connection.getImpl()._release();
			}
		}
		
		return serviceRCode;
	}
	
	private Service getService(String[] paramsarray, String serviceType) throws Exception
	{
		Service service = getProgressServiceName(paramsarray, serviceType);
						
		logger.log(Level.INFO, "ACME-REST:  Params: " + service.getServiceParams() + " Service: " + service.getServiceName() + " Hash: " + service.getServiceHash());
		
		// An empty name from the lookup means no service matched the segments.
		if (service.getServiceName().equals("")){
			logger.log(Level.INFO, "ACME-REST: Service not found");
			throw new Exception("Service not found!");
		}
		
		return service;
	}
	
	/**
	 * True only when the recorded hash for this name equals the current one; a missing list or
	 * entry forces regeneration.
	 */
	private boolean checkListService(Service service) throws Exception
	{
		ListService listService = ListService.getInstance();
		Map<String, String> listStringService = listService.readList();
		
		if(listStringService == null)
			return false;

		String serviceHashList = listStringService.get(service.getServiceName());

		if(serviceHashList != null && serviceHashList.equals(service.getServiceHash()))	
			return true;

		return false;		
	}
	
	/**
	 * Parses the file once with json-simple only to test for a "type" entry, then reads it again
	 * with Jackson into the definition class; without "type" nothing is cached or recorded.
	 */
	private void loadJSONFile(File fileJsonDir, Service service) throws Exception
	{	
		JSONParser parser = new JSONParser();
		Object obj;
		try (FileReader reader = new FileReader(fileJsonDir)) {
			obj = parser.parse(reader);
		}			            
        JSONObject jsonObject = (JSONObject) obj;			
        
        String type = (String) jsonObject.get("type");

        if (type != null){
	
			ListService listService = ListService.getInstance();
			ObjectMapper mapper = new ObjectMapper();
	                
        	if(service.getServiceType().equals("api"))
        	{
        		APIDefinition api = mapper.readValue(fileJsonDir, APIDefinition.class);
        		logger.log(Level.INFO, "ACME-REST: Load JSON: " + api.getServiceName());
        		
        		// Any entry under the same key is replaced. Writing the hash to the list lets the
        		// next createJsonDefinition for this name and hash reuse the file.
        		if(progressAPIS.containsKey(service.getServiceKey()))
        			progressAPIS.remove(service.getServiceKey());

        		progressAPIS.put(service.getServiceKey(), api);
    			listService.writeToList(service.getServiceName(), service.getServiceHash());	            		
        	} else {
        		DBODefinition dbo = mapper.readValue(fileJsonDir, DBODefinition.class);
        			
        		logger.log(Level.INFO, "ACME-REST: Load JSON: " + dbo.getDboName());
        			
        		if(progressDBOS.containsKey(service.getServiceKey()))
        			progressDBOS.remove(service.getServiceKey());
        		
        		progressDBOS.put(service.getServiceKey(), dbo);
        		listService.writeToList(service.getServiceName(), service.getServiceHash());	            		
        	}        	
        }
	}
	
	/**
	 * Read by every remote call made afterwards on this instance.
	 */
	public void setRfiGuid(String guid) {
		this.rfiGuid = guid;
	}
	
	public void setRfiCompany(String company) {
		this.rfiCompany = company;
	}
}
