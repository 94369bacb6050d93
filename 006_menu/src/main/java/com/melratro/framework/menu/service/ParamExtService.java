/*
 * Declares the extended-parameter session bean. It offers lookup of all parameters or of one by
 * entity, key and parameter, and plain create, update and remove of ParamExtEMS values. It also
 * has separate save calls for a start key, an emergency key, a segment and a super-module licence.
 */
package com.melratro.framework.menu.service;

import com.melratro.framework.menu.persistence.model.ParamExtEMS;

import java.util.List;

/**
 * Session bean dos parametros estendidos do ERP.
 */
public interface ParamExtService {

	List<ParamExtEMS> findAllParamExtEMS();

	ParamExtEMS findParamExtEMSByEntityAndKeyAndParam(String entity, String key, String param);

	void saveStartKey(String key, String id);

	void saveEmergencialKey(String key);

	void saveSegment(String desc);

	void createParamExtEMS(ParamExtEMS value);

	void removeParamExtEMS(ParamExtEMS value);

	void updateParamExtEMS(ParamExtEMS value);

	void saveSuperModuleLicense(String module);
}
