package com.melratro.framework.rest.loaddef;

import com.melratro.framework.rest.resources.APIFields;
import com.progress.open4gl.dynamicapi.ParameterSet;

import java.util.ArrayList;
import java.util.List;

public class Progress10 implements ProgressVersion {

	static String TEMP_TABLE = "\u0000TEMP-TABLE";
    static String PROCEDURE = "\u0000PROCEDURE";
    static String TABLE = "TABLE";
    static String DATASET = "DATASET";
	
    /* (non-Javadoc)
	 * @see com.melratro.framework.rest.loaddef.ProgressVersion#getTempTable()
	 */
    @Override
	public byte[] getTempTable() {
    	return TEMP_TABLE.getBytes();
	}

    /* (non-Javadoc)
	 * @see com.melratro.framework.rest.loaddef.ProgressVersion#getProcedure()
	 */
    @Override
	public byte[] getProcedure() {
    	return PROCEDURE.getBytes();
	}

    /* (non-Javadoc)
	 * @see com.melratro.framework.rest.loaddef.ProgressVersion#isTable(java.lang.String)
	 */
    @Override
	public boolean isTable(String type) {
    	return TABLE.equals(type);
	}

    /* (non-Javadoc)
	 * @see com.melratro.framework.rest.loaddef.ProgressVersion#isDataset(java.lang.String)
	 */
    @Override
	public boolean isDataset(String type) {
    	return DATASET.equals(type);
	}
    
    /* (non-Javadoc)
	 * @see com.melratro.framework.rest.loaddef.ProgressVersion#getProgressDataTypeFromName(java.lang.String)
	 */
    @Override
	public int getProgressDataTypeFromName(String string) {
		
		if (string!=null) {
			if (string.startsWith("LOGICAL"))
				return 3;
			if (string.startsWith("RAW"))
				return 8;
			if (string.startsWith("DATETIME-TZ"))
				return 40;
			if (string.startsWith("DATETIME"))
				return 34;
			if (string.startsWith("DATE"))
				return 2;
			if (string.startsWith("DECIMAL"))
				return 5;
			if (string.startsWith("INTEGER"))
				return 4;
			if (string.startsWith("INT64"))
				return 41;
			if (string.startsWith("ROWID"))
				return 13;
			if (string.startsWith("CHARACTER"))
				return 1;
			if (string.startsWith("LONGCHAR"))
				return 39;
			if (string.startsWith("MEMPTR"))
				return 11;
			if (string.startsWith("CLOB"))
				return 19;
			if (string.startsWith("BLOB"))
				return 18;
		}
		return 0;
	}
	/* (non-Javadoc)
	 * @see com.melratro.framework.rest.loaddef.ProgressVersion#getProgressExtentFromName(java.lang.String)
	 */
	@Override
	public int getProgressExtentFromName(String string) {
		if (string!=null) {
			if (!string.contains("["))
				return -1;
			String ext = string.substring(string.indexOf("[")+1,string.indexOf("]"));
			try{
				return Integer.parseInt(ext);
			} catch(Exception e){
				return 0;
			}
    		
		}
		return -1;
	}
	
	/* (non-Javadoc)
	 * @see com.melratro.framework.rest.loaddef.ProgressVersion#getProgressParameterTypeFromName(java.lang.String)
	 */
	@Override
	public int getProgressParameterTypeFromName(String string) {
		if ("OUTPUT".equalsIgnoreCase(string))
			return ParameterSet.OUTPUT;
		if ("INPUT-OUTPUT".equalsIgnoreCase(string))
			return ParameterSet.INPUT_OUTPUT;
		return ParameterSet.INPUT;
	}
	
	/* (non-Javadoc)
	 * @see com.melratro.framework.rest.loaddef.ProgressVersion#isUndeterminedExtent(java.lang.String[])
	 */
	@Override
	public boolean isUndeterminedExtent(String[] param){
		if(param.length==4 && "EXTENT".equalsIgnoreCase(param[3]))
			return true;
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.melratro.framework.rest.loaddef.ProgressVersion#isDeterminedExtent(java.lang.String[])
	 */
	@Override
	public boolean isDeterminedExtent(String[] param){
		if(param.length==5 && "EXTENT".equalsIgnoreCase(param[3]))
			return true;
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.melratro.framework.rest.loaddef.ProgressVersion#getParameterExtentIndex()
	 */
	@Override
	public int getParameterExtentIndex(){
		return 4;
	}


	/* (non-Javadoc)
	 * @see com.melratro.framework.rest.loaddef.ProgressVersion#getFieldsFromTTString(java.lang.String)
	 */
	@Override
	public List<APIFields> getFieldsFromTTString(String tts) {
		List<APIFields> fields =new ArrayList<APIFields>();
		String[] ttfa=tts.split(",");
		String[] ttfas=(ttfa[0].split(" "));
		ttfas=(ttfa[ttfa.length-1].split(" "));
		int numf=Integer.parseInt(ttfas[2])+1;
		int firstfield=ttfa.length-numf;
		for(int i=firstfield;i<ttfa.length;i++){
			ttfas=(ttfa[i].split(" "));
			APIFields field=new APIFields();
			field.setName(ttfas[0]);
			field.setDatatype(getProgressDataTypeFromName(ttfas[1].toUpperCase()));
			field.setExtent(getProgressExtentFromName(ttfas[1].toUpperCase()));
			fields.add(field);
		}
		return fields;
	}

}
