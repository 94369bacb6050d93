/*
 * Mutable key object that declares no equals or hashCode, so two keys with the same parts match
 * only when they are compared part by part.
 */
package com.melratro.framework.menu.persistence.model.key;

import java.io.Serializable;

/**
 * Chave de um parametro estendido.
 */
public class ParamExtEMSId implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codEntity;
	private String codKey;
	private String codParam;

	public String getCodEntity() {
		return codEntity;
	}

	public void setCodEntity(String codEntity) {
		this.codEntity = codEntity;
	}

	public String getCodKey() {
		return codKey;
	}

	public void setCodKey(String codKey) {
		this.codKey = codKey;
	}

	public String getCodParam() {
		return codParam;
	}

	public void setCodParam(String codParam) {
		this.codParam = codParam;
	}
}
