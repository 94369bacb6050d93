package com.melratro.framework.ui.dataservice;

import com.melratro.framework.dcl.persistence.ValueObject;

import java.io.Serializable;
import java.util.List;

/**
 * Montador de um data service: preenche a lista do servico a partir dos argumentos e mantem
 * seus itens.
 */
public interface IAssembler extends Serializable {

	List<?> fill(Object[] arguments);

	ValueObject get(Serializable dtsuid) throws Exception;

	void doCreate(ValueObject newValue) throws Exception;

	void doUpdate(ValueObject oldValue, ValueObject newValue) throws Exception;

	void doDelete(ValueObject oldValue) throws Exception;
}
