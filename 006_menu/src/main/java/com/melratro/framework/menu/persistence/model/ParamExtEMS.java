/*
 * ValueObject for one extended parameter, keyed by a three-part ParamExtEMSId. It is passed whole
 * to ParamExtService for create, update and remove.
 */
package com.melratro.framework.menu.persistence.model;

import com.melratro.framework.dcl.persistence.ValueObject;
import com.melratro.framework.menu.persistence.model.key.ParamExtEMSId;

/**
 * Parametro estendido do ERP: entidade, chave, parametro e valores.
 */
public class ParamExtEMS implements ValueObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The key object is held by reference, so changing its parts afterwards also changes the key
	 * of this object.
	 */
	private ParamExtEMSId paramExtEMSId;
	private String dslParamEms;
	/**
	 * The tests store and read back the parameter's value through this field; the other text field
	 * stays null there.
	 */
	private String desParamEms;

	public ParamExtEMSId getParamExtEMSId() {
		return paramExtEMSId;
	}

	public void setParamExtEMSId(ParamExtEMSId paramExtEMSId) {
		this.paramExtEMSId = paramExtEMSId;
	}

	public String getDslParamEms() {
		return dslParamEms;
	}

	public void setDslParamEms(String dslParamEms) {
		this.dslParamEms = dslParamEms;
	}

	public String getDesParamEms() {
		return desParamEms;
	}

	public void setDesParamEms(String desParamEms) {
		this.desParamEms = desParamEms;
	}
}
