package com.melratro.framework.rest.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Procedimento de um servico exposto como metodo REST: verbo HTTP, caminho (com os parametros
 * template entre chaves) e parametros na ordem da procedure.
 */
public class APIMethod {

	private String procedureName;
	private String httpMethod;
	private String path;
	private List<APIParameters> parameters = new ArrayList<APIParameters>();

	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<APIParameters> getParameters() {
		return parameters;
	}

	public void setParameters(List<APIParameters> parameters) {
		this.parameters = parameters;
	}
}
