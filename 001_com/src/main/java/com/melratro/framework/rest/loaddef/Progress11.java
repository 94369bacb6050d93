/*
 * Maps version-specific codes from Progress definitions to values the loader uses: marker byte
 * sequences, table and dataset type codes, data type, extent and parameter-mode codes, and the
 * fields of a temp-table description. Only getFieldsFromTTString combines the other methods,
 * running the data type and extent parsers on each field's tokens.
 */
package com.melratro.framework.rest.loaddef;

import com.melratro.framework.rest.resources.APIFields;
import com.progress.open4gl.dynamicapi.ParameterSet;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Progress11 implements ProgressVersion {
	
	private final static int SCAN_TABLE = 0;
	private final static int SCAN_FIELDS = 1;
	
	static String TEMP_TABLE = "\000TTAB";
	static String PROCEDURE = "\000PROC";
	static String TABLE = "15";
	static String DATASET = "36";
	
	public byte[] getTempTable(){
		return TEMP_TABLE.getBytes();
	}
	
	public byte[] getProcedure(){
		return PROCEDURE.getBytes();
	}
	
	public boolean isTable(String type){
		return TABLE.equals(type);
	}
	
	public boolean isDataset(String type){
		return DATASET.equals(type);
	}
	
	/**
	 * Matches by prefix, and each two-digit code is tested before the one-digit code that is its
	 * first digit, so "13" yields 13 rather than 1 and "34" yields 34 rather than 3; a null or
	 * unmatched string yields 0.
	 */
	public int getProgressDataTypeFromName(String name) {
		if (name != null) {
			if (name.startsWith("41")) {
				return 41;
			}
			if (name.startsWith("40")) {
				return 40;
			}
			if (name.startsWith("39")) {
				return 39;
			}
			if (name.startsWith("34")) {
				return 34;
			}
			if (name.startsWith("13")) {
				return 13;
			}
			if (name.startsWith("11")) {
				return 11;
			}
			if (name.startsWith("18")) {
				return 18;
			}
			if (name.startsWith("19")) {
				return 19;
			}
			if (name.startsWith("3")) {
				return 3;
			}
			if (name.startsWith("8")) {
				return 8;
			}
			if (name.startsWith("2")) {
				return 2;
			}
			if (name.startsWith("5")) {
				return 5;
			}
			if (name.startsWith("4")) {
				return 4;
			}
			if (name.startsWith("1")) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Zero, null and anything Integer.parseInt rejects all map to -1; other values, negatives
	 * included, pass through, so "5" gives 5 and "0" gives -1.
	 */
	public int getProgressExtentFromName(String extent) {
		if(extent != null) {
			try {
				int ret = Integer.parseInt(extent);
				if(ret == 0) {
					return -1;
				}else{
					return ret;
				}
			} catch (Exception e) {
				return -1;
			}
		} else {
			return -1;
		}
	}
	
	public int getProgressParameterTypeFromName(String type) {
		if("2".equalsIgnoreCase(type)) {
			return ParameterSet.OUTPUT;
		}
		if("3".equalsIgnoreCase(type)) {
			return ParameterSet.INPUT_OUTPUT;
		}
		return ParameterSet.INPUT;
	}
	
	/**
	 * Callers must pass at least four elements, index 3 being the one getParameterExtentIndex
	 * reports.
	 */
	public boolean isUndeterminedExtent(String[] params){
		return "-1".equals(params[3]);
	}
	
	public boolean isDeterminedExtent(String[] params){
		return !("-1".equals(params[3]) || "0".equals(params[3]));
	}
	
	public int getParameterExtentIndex(){
		return 3;
	}

    /**
     * Splits on whitespace and skips the first seven tokens; the seventh only switches to field
     * mode with the counter at 0. The next three tokens give name, data type and extent, and the
     * field is added once its extent is read. Later tokens are ignored until one containing "~,"
     * or starting with "1," opens a new field named after its last comma. Seven tokens or fewer
     * yield an empty list.
     */
    public List<APIFields> getFieldsFromTTString(String tts){
    	
    	List<APIFields> fields = new ArrayList<APIFields>();
    	
    	StringTokenizer   tk  = new StringTokenizer(tts);
    	
    	int i = 0;
    	int scanning = SCAN_TABLE;
    	APIFields field = null;
    	
    	while (tk.hasMoreElements()){
    		
    		String token = (String)tk.nextElement();
    		
    		i++;
    		
    		if((scanning == SCAN_TABLE) && (i == 7)){
    			scanning = SCAN_FIELDS;
    			i = 0;
    			field = new APIFields();
    		}
    		
    		if((scanning == SCAN_FIELDS) && (i == 1)){
    			field.setName(token);    			
    		}
    		
    		if((scanning == SCAN_FIELDS) && (i == 2)){
    			field.setDatatype(getProgressDataTypeFromName(token.toUpperCase()));
    		}
    		
    		if((scanning == SCAN_FIELDS) && (i == 3)){
    			field.setExtent(getProgressExtentFromName(token.toUpperCase()));
    			fields.add(field);    			
    		}
    		
    		if((scanning == SCAN_FIELDS) && (i > 3) && (token.contains("~,") || token.startsWith("1,"))){
    			//Reinicia o contador para o próximo campo
    			i = 1;
    			field = new APIFields();
    			//Recupera o nome do campo a partir do token
    			field.setName(token.substring(token.lastIndexOf(',') + 1));
    		}
    	}    	

    	return fields;
    	
    }
    
}
