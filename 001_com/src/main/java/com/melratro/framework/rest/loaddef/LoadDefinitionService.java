package com.melratro.framework.rest.loaddef;

import com.melratro.framework.rest.resources.APIDataset;
import com.melratro.framework.rest.resources.APIDefinition;
import com.melratro.framework.rest.resources.APIFields;
import com.melratro.framework.rest.resources.APIMethod;
import com.melratro.framework.rest.resources.APIParameters;
import com.melratro.framework.rest.resources.APIRelation;
import com.melratro.framework.rest.resources.DBODefinition;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class LoadDefinitionService {
	private String jsonpath;
	private ProgressVersion pversion;
	
	public LoadDefinitionService(String jsonpath) {
		this.jsonpath=jsonpath;
	}
	

	public APIDefinition loadRFileAPI(byte[] bytes, String filename) {
		// get progress bytecode version
		short version = getVersion(bytes[14],bytes[15]);
		
		// select progress definition class based on bytecode release
		if (version < 1100) {
			pversion = new Progress10();
		} else {
    		pversion = new Progress11();
				
		}

		APIDefinition api=new APIDefinition();
		api.setProgramName(filename);
		
		findProceduresAPI(bytes,api);
		findTempTablesAPI(bytes,api);
		if(pversion instanceof Progress11)
			findDatasets(bytes,api);
		
		api.setServiceName(filename);
		api.setType("api");
		
		writeJsonFileAPI(api);
		return api;
		
	}

	public DBODefinition loadRFileDBO(byte[] bytes, String filename) throws Exception {
		// get progress bytecode version
		short version = getVersion(bytes[14],bytes[15]);
		
		// select progress definition class based on bytecode release
		if (version < 1100) {
			pversion = new Progress10();
		} else {
    		pversion = new Progress11();
				
		}

		DBODefinition dbo=new DBODefinition();
		dbo.setProgramName(filename);
		
		dbo.setDboName(filename);
		dbo.setType("dbo");
		
		findProceduresDBO(bytes,dbo);
		findTempTablesDBO(bytes,dbo);
		
		writeJsonFileDBO(dbo);
		return dbo;
		
	}
	
	private void findDatasets(byte[] bytes, APIDefinition api) {
		int iStart=0;
		while(iStart>-1){
			iStart=findBytes(bytes,"\u0000DSET".getBytes(),iStart+1);
			if(iStart>-1){
				int iEnd=findBytes(bytes,"\u0000".getBytes(),iStart+1);
				byte[] dsd=Arrays.copyOfRange(bytes, iStart+1, iEnd);
				try{
					decodeDataset(new String(dsd),api);
				}catch(Exception e){}
			}
		}
		
	}

	private void findTempTablesAPI(byte[] bytes, APIDefinition api) {
		int iStart=0;
		while(iStart>-1){
			iStart=findBytes(bytes,pversion.getTempTable(),iStart+1);
			if(iStart>-1){
				int iEnd=findBytes(bytes,"\u0000".getBytes(),iStart+1);
				byte[] ttd=Arrays.copyOfRange(bytes, iStart+1, iEnd);
				try{
					decodeTempTableAPI(new String(ttd),api);
				}catch(Exception e){}
			}
		}
	}

	private void findTempTablesDBO(byte[] bytes, DBODefinition dbo) {
		int iStart=0;
		while(iStart>-1){
			iStart=findBytes(bytes,pversion.getTempTable(),iStart+1);
			if(iStart>-1){
				int iEnd=findBytes(bytes,"\u0000".getBytes(),iStart+1);
				byte[] ttd=Arrays.copyOfRange(bytes, iStart+1, iEnd);
				try{
					decodeTempTableDBO(new String(ttd),dbo);
				}catch(Exception e){}
			}
		}
	}

	private void findProceduresAPI(byte[] bytes, APIDefinition api) {
		int iStart=0;
		boolean rest=false;
		while(iStart>-1){
			iStart=findBytes(bytes,pversion.getProcedure(),iStart+1);
			if(iStart>-1){
				int iEnd=findBytes(bytes,"\u0000".getBytes(),iStart+1);
				byte[] proc=Arrays.copyOfRange(bytes, iStart+1, iEnd);
				String procs=new String(proc);
				try{
					APIMethod method = decodeProcAPI(procs,api);
					if(method.getProcedureName().startsWith("REST_")){
						if(!rest)
							api.getMethods().clear();
						rest=true;
						if(!method.getProcedureName().startsWith("REST_NAME_"))
							api.getMethods().put(method.getPath()+method.getHttpMethod(),method);
					}
					if(!rest)
						api.getMethods().put(method.getPath()+method.getHttpMethod(),method);
				}catch(Exception e){}
			}
		}
		
	}

	private void findProceduresDBO(byte[] bytes, DBODefinition dbo) throws Exception {
		int iStart=0;
		Map<String,String> requiredmethods=new HashMap<String,String>();
		requiredmethods.put("setQueryWhere", "PROCEDURE setQueryWhere (INPUT pWhereClause CHARACTER)");
		requiredmethods.put("setQueryBy", "PROCEDURE setQueryBy (INPUT pBYClause CHARACTER)");
		requiredmethods.put("openQueryDynamic", "PROCEDURE openQueryDynamic");
		requiredmethods.put("reposisionQuery", "PROCEDURE reposisionQuery (INPUT rownum INTEGER)");
		requiredmethods.put("countQuery", "PROCEDURE countQuery (OUTPUT icount INTEGER)");
		requiredmethods.put("getBatchRecords", "PROCEDURE getBatchRecords (INPUT pRowid ROWID, INPUT pNext LOGICAL, INPUT pRowsToReturn INTEGER, OUTPUT pRowsReturned INTEGER, OUTPUT RowObjectAux TABLE)");
		requiredmethods.put("getRowErrors", "PROCEDURE getRowErrors (OUTPUT RowErrors TABLE)");
		requiredmethods.put("destroy", "PROCEDURE destroy");
		requiredmethods.put("goToKey", "PROCEDURE goToKey (...)");
		requiredmethods.put("getRecord", "PROCEDURE getRecord (OUTPUT RowObject TABLE)");
		requiredmethods.put("deleteRecord", "PROCEDURE deleteRecord");
		requiredmethods.put("setRecord", "PROCEDURE setRecord (INPUT RowObject TABLE)");
		requiredmethods.put("createRecord", "PROCEDURE createRecord");
		requiredmethods.put("updateRecord", "PROCEDURE updateRecord");
		requiredmethods.put("newRecord", "PROCEDURE newRecord");
		while(iStart>-1){
			iStart=findBytes(bytes,pversion.getProcedure(),iStart+1);
			if(iStart>-1){
				int iEnd=findBytes(bytes,"\u0000".getBytes(),iStart+1);
				byte[] proc=Arrays.copyOfRange(bytes, iStart+1, iEnd);
				String procs=new String(proc);
				try{
					APIMethod method = decodeProcDBO(procs,dbo);
					if(method.getProcedureName().equalsIgnoreCase("goToKey")){
						dbo.setKeyparameters(method.getParameters().toArray(new APIParameters[0]));
					}
					else if(method.getProcedureName().toLowerCase().startsWith("goto")){
						dbo.getGotomethods().put(method.getProcedureName().toLowerCase(), method.getParameters().toArray(new APIParameters[0]));
					}
					for (String key : requiredmethods.keySet()) {
						if(key.equalsIgnoreCase(method.getProcedureName())){
							requiredmethods.remove(key);
						}
					}
					if(method.getProcedureName().equalsIgnoreCase("getRowObjectExtra")){
						dbo.setGetRowObjectExtraMethod(true);
					}
				}catch(Exception e){}
			}
		}
		if(requiredmethods.size()>0){
			StringBuilder sb=new StringBuilder();
			sb.append("Required DBO Method's not found!<br>");
			for (String key : requiredmethods.keySet()) {
				sb.append("<br>");
				sb.append(requiredmethods.get(key));
			}
			sb.append("<hr>");
			sb.append("Check DBO Documentation for more information about DYNAMIC-QUERY-ENABLED/XMLReceiver/XMLProducer");
			throw new Exception(sb.toString());
		}
		
	}

	private void writeJsonFileAPI(APIDefinition api) {
		String filename = jsonpath;
	    String filepath = filename.substring(0, filename.lastIndexOf("/"));
		File f=new File(filepath);
		f.mkdirs();
		f=new File(filename);
		ObjectMapper mapper=new ObjectMapper();
		try {
			mapper.writeValue(f,api);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeJsonFileDBO(DBODefinition dbo) {
		String filename = jsonpath;
	    String filepath = filename.substring(0, filename.lastIndexOf("/"));
		File f=new File(filepath);
		f.mkdirs();
		f=new File(filename);
		ObjectMapper mapper=new ObjectMapper();
		try {
			mapper.writeValue(f,dbo);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void decodeDataset(String dsd, APIDefinition api) {
		String[] dsda=dsd.split(" ");
		APIDataset dataset=new APIDataset();
		String datasetname=dsda[1];
		int j=Integer.parseInt(dsda[6]);
		String[] dsTables=new String[j];
		for(int j2=0;j2<j;j2++){
			dsTables[j2]=dsda[7+j2];
		}
		dataset.setDsTables(dsTables);
		int numrel=Integer.parseInt(dsda[j+7]);
		APIRelation[] dsRels=new APIRelation[numrel];
		int startRelation=j+8;
		for(int k=0;k<numrel;k++){
			APIRelation rel=new APIRelation();
			rel.setId(dsda[startRelation]);
			rel.setParentTable(dsda[startRelation+2]);
			rel.setChildTable(dsda[startRelation+3]);
			int numpairs=Integer.parseInt(dsda[startRelation+4]);
			String[] pairs=new String[numpairs];
			int startPair=startRelation+5;
			for(int l=0;l<numpairs;l++){
				String pair1=dsda[startPair++];
				String pair2=dsda[startPair++];
				pairs[l]=pair1+","+pair2;
			}
			rel.setFields(pairs);
			startRelation=startPair;
			dsRels[k]=rel;
		}
		dataset.setDsRels(dsRels);
		api.getDatasets().put(datasetname, dataset);
		
	}

	private void decodeTempTableAPI(String ttf, APIDefinition api) {
		String[] ttfa=ttf.split(",");
		String[] ttfas=(ttfa[0].split(" "));
		String tablename=ttfas[1];
		List<APIFields> fields = pversion.getFieldsFromTTString(ttf);
		
		api.getTables().put(tablename,fields);
	}

	private void decodeTempTableDBO(String ttf, DBODefinition dbo) {
        String[] ttfa=ttf.split(",");
        String[] ttfas=(ttfa[0].split(" "));
        if ("RowObject".equalsIgnoreCase(ttfas[1])) {
                dbo.setTableName("RowObject");
                addTTFields(ttf,dbo.getFieldsarray());
        }
        if ("RowObjectExtra".equalsIgnoreCase(ttfas[1])) {
        	addTTFields(ttf,dbo.getExtraFieldsarray());
        }
	}

	private void addTTFields(String ttf, List<APIFields> fieldsarray) {
		fieldsarray.addAll(pversion.getFieldsFromTTString(ttf));
	}

	private APIMethod decodeProcAPI(String proc, APIDefinition api) {
		String[] procdef=proc.split(",");
		APIMethod method=new APIMethod();

		String procname=procdef[0].split(" ")[1];
		method.setProcedureName(procname);
		method.setHttpMethod("POST");
		method.setPath(procname);
		if(procname.startsWith("REST_GET_")){
			method.setHttpMethod("GET");
			method.setPath(procname.substring(9));
		}
		if(procname.equals("REST_GET")){
			method.setPath("");
			method.setHttpMethod("GET");
		}
		if(procname.equals("REST_PUT")){
			method.setPath("");
			method.setHttpMethod("PUT");
		}
		if(procname.equals("REST_POST")){
			method.setPath("");
			method.setHttpMethod("POST");
		}
		if(procname.equals("REST_UPLOAD")){
			method.setPath("");
			method.setHttpMethod("POST");
		}
		if(procname.equals("REST_DOWNLOAD")){
			method.setPath("");
			method.setHttpMethod("GET");
		}
		if(procname.equals("REST_DELETE")){
			method.setPath("");
			method.setHttpMethod("DELETE");
		}
		if(procname.startsWith("REST_PUT_")){
			method.setHttpMethod("PUT");
			method.setPath(procname.substring(9));
		}
		if(procname.startsWith("REST_POST_")){
			method.setHttpMethod("POST");
			method.setPath(procname.substring(10));
		}
		if(procname.startsWith("REST_UPLOAD_")){
			method.setHttpMethod("POST");
			method.setPath(procname.substring(12));
		}
		if(procname.startsWith("REST_DOWNLOAD_")){
			method.setHttpMethod("GET");
			method.setPath(procname.substring(14));
		}
		if(procname.startsWith("REST_DELETE_")){
			method.setHttpMethod("DELETE");
			method.setPath(procname.substring(12));
		}
		if(procdef.length>1){
			for(int i=2;i<procdef.length;i++){
				String[] param=procdef[i].split(" ");
				APIParameters parameter=new APIParameters();
				
				String paramname=param[1];
				parameter.setOrigin("query");
				if(procname.startsWith("REST_")){
					parameter.setOrigin("representation");
					if(paramname.startsWith("PP_")){
						method.setPath(method.getPath()+"/{"+paramname.substring(3)+"}");
						parameter.setOrigin("template");
					}
					if(procname.startsWith("REST_UPLOAD")){
						parameter.setOrigin("representation");
					}
					if(paramname.startsWith("QP_")){
						parameter.setOrigin("query");
					}
				}
				parameter.setName(paramname);
				parameter.setDatatype(pversion.getProgressDataTypeFromName(param[2].toUpperCase()));
				parameter.setExtent(-1);
				parameter.setType(pversion.getProgressParameterTypeFromName(param[0].toUpperCase()));
				if(pversion.isTable(param[2])){
					parameter.setDatatype(15);
					parameter.setOrigin("representation");
				}
				if(pversion.isUndeterminedExtent(param)){
					parameter.setExtent(0);
				}
				if(pversion.isDeterminedExtent(param)){
					parameter.setExtent(Integer.parseInt(param[pversion.getParameterExtentIndex()]));
				}
				if(pversion.isDataset(param[2]))	{
					parameter.setDatatype(36);
					parameter.setOrigin("representation");
					int j=Arrays.asList(param).indexOf("DATALINKS");
					if(j>0){
						int k=0;
						try{
							k=Integer.parseInt(param[3]);
							k++;
						}catch(Exception e){}
						
						APIDataset dataset=new APIDataset();
						String[] dsTables=new String[j-3-k];
						for(int j2=3+k;j2<j;j2++){
							dsTables[j2-3-k]=param[j2];
						}
						dataset.setDsTables(dsTables);
						int numrel=Integer.parseInt(param[j+1]);
						APIRelation[] dsRels=new APIRelation[numrel];
						int startRelation=j+2;
						for(k=0;k<numrel;k++){
							APIRelation rel=new APIRelation();
							rel.setId(param[startRelation]);
							rel.setParentTable(param[startRelation+2]);
							rel.setChildTable(param[startRelation+3]);
							int numpairs=Integer.parseInt(param[startRelation+4]);
							String[] pairs=new String[numpairs];
							int startPair=startRelation+5;
							for(int l=0;l<numpairs;l++){
								String pair1=param[startPair++];
								String pair2=param[startPair++];
								pairs[l]=pair1+","+pair2;
							}
							rel.setFields(pairs);
							startRelation=startPair;
							dsRels[k]=rel;
						}
						dataset.setDsRels(dsRels);
						api.getDatasets().put(paramname, dataset);
						
					}
				}
					
				method.getParameters().add(parameter);
				
			}
			
			return method;
		}
		return method;
	}

	private APIMethod decodeProcDBO(String proc, DBODefinition dbo) {
		String[] procdef=proc.split(",");
		APIMethod method=new APIMethod();

		String procname=procdef[0].split(" ")[1];
		method.setProcedureName(procname);
		method.setHttpMethod("POST");
		method.setPath(procname);
		if(procdef.length>1){
			for(int i=2;i<procdef.length;i++){
				String[] param=procdef[i].split(" ");
				APIParameters parameter=new APIParameters();
				
				String paramname=param[1];
				parameter.setOrigin("query");
				parameter.setName(paramname);
				parameter.setDatatype(pversion.getProgressDataTypeFromName(param[2].toUpperCase()));
				parameter.setExtent(-1);
				parameter.setType(pversion.getProgressParameterTypeFromName(param[0].toUpperCase()));
				if(pversion.isUndeterminedExtent(param)){
					parameter.setExtent(0);
				}
				if(pversion.isDeterminedExtent(param)){
					parameter.setExtent(Integer.parseInt(param[pversion.getParameterExtentIndex()]));
				}
				method.getParameters().add(parameter);
				
			}
			return method;
		}
		return method;
		
	}

	static int findBytes(byte[] bytes, byte[] pattern, int iStart) {
		if (pattern.length == 0) {
	        return -1;
	    }

	    for (int i=iStart; i<bytes.length; i++) {
	        if (bytes[i] == pattern[0]) {
	            if (i + pattern.length > bytes.length) {
	                return -1;
	            }
	            if (checkFound(bytes, pattern, i)) {
                	return i;
	            }
            }
	    }
	    return -1;
	}

	static boolean checkFound(byte[] bytes, byte[] pattern, int start) {
		for (int i=0; i<pattern.length; i++) {
            if (bytes[i+start] != pattern[i]) {
                return false;
            }
        }
        return true;
	}	
	
	static short getVersion(byte first, byte second) {
		// read the two bytes as a little-endian short
		ByteBuffer byteBuffer = ByteBuffer.allocate(2);
 		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
 		byteBuffer.put(first);
 		byteBuffer.put(second);
 		return byteBuffer.getShort(0);
		
	}
}
