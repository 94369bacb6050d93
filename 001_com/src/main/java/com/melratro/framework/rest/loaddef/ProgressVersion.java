/*
 * Declares the version-specific operations the definition loader relies on: marker byte sequences,
 * table and dataset type checks, parsing of data type, extent and parameter-mode codes, the
 * extent's index in a parameter array, and temp-table field extraction.
 */
package com.melratro.framework.rest.loaddef;

import com.melratro.framework.rest.resources.APIFields;

import java.util.List;

public interface ProgressVersion 
{
	public byte[] getTempTable();
	
	public byte[] getProcedure();
	
	public boolean isTable(String type);
	
	public boolean isDataset(String type);
	
	public int getProgressDataTypeFromName(String name);
	
	public int getProgressExtentFromName(String extent);
	
	public int getProgressParameterTypeFromName(String type);
	
	public boolean isUndeterminedExtent(String[] params);
	
	public boolean isDeterminedExtent(String[] params);
	
	public int getParameterExtentIndex();
	
	public List<APIFields> getFieldsFromTTString(String tts);
}
