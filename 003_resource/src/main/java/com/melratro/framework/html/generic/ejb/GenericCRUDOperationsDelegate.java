package com.melratro.framework.html.generic.ejb;

import com.melratro.framework.html.generic.model.GenericModelVO;

import java.util.List;

/**
 * Servico de consulta e manutencao que a aplicacao entrega aos recursos CRUD genericos.
 *
 * @param <V> tipo do value object
 */
public interface GenericCRUDOperationsDelegate<V extends GenericModelVO> extends GenericOperationsDelegate<V> {

	V save(V vo) throws Exception;

	List<V> batchSave(List<V> vos) throws Exception;

	V update(V vo) throws Exception;

	void delete(long id) throws Exception;
}
