/*
 * Names a program and a procedure within it, together with its parameters, for one call.
 * getParameter gives callers access to a parameter by name.
 */
package com.melratro.framework.html.rest.client.dto;

import java.util.List;

public class ProgressProcedureDTO {
	
	private String programName;
	
	private String name;
	
	private List<ParameterProgressDTO> parameters;
	
	public ProgressProcedureDTO() {
		
	}
	
	public ProgressProcedureDTO(String name) {
		this.name = name;
	}
	
	public ProgressProcedureDTO(String programName, String name) {
		this.programName = programName;
		this.name = name;
	}
		
	public ProgressProcedureDTO(String programName, String name, List<ParameterProgressDTO> parameters) {
		this.programName = programName;
		this.name = name;
		this.parameters = parameters;
	}
	
	/**
	 * A linear scan that ignores letter case and returns the first match, or null when none
	 * matches. parameters must have been set, since the list is iterated directly.
	 */
	public ParameterProgressDTO getParameter(String paramName) {
		for (ParameterProgressDTO param : this.parameters) {
			if (param.getName().equalsIgnoreCase(paramName)) {
				return param;
			}
		}
		return null;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ParameterProgressDTO> getParameters() {
		return parameters;
	}

	public void setParameters(List<ParameterProgressDTO> parameters) {
		this.parameters = parameters;
	}

}
