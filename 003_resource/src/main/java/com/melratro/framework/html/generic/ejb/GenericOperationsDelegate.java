/*
 * Read operations a generic resource calls on the application's service: paged filtered finds,
 * full listings, where-clause searches, lookups by id, quick search, zoom and typeahead. find,
 * findAll, searchByParam, quickSearch and zoom each have a count counterpart.
 */
package com.melratro.framework.html.generic.ejb;

import com.melratro.framework.html.dto.FieldWrapper;
import com.melratro.framework.html.generic.model.GenericModelVO;

import java.util.List;

/**
 * Servico de consulta que a aplicacao entrega aos recursos genericos por getService().
 *
 * @param <V> tipo do value object
 */
public interface GenericOperationsDelegate<V extends GenericModelVO> {

	/**
	 * start and max select one page of the filtered, ordered result; fullObject is passed through
	 * to the service.
	 */
	List<V> find(int start, int max, List<String> properties, List<String> values, List<String> orderBy,
			List<Boolean> asc, boolean fullObject) throws Exception;

	Integer findCount(List<String> properties, List<String> values) throws Exception;

	List<V> findAll() throws Exception;

	Integer findAllCount() throws Exception;

	List<V> searchByParam(FieldWrapper fw) throws Exception;

	/**
	 * Counts by a raw where clause, not by the FieldWrapper that the search itself takes.
	 */
	Integer searchByParamCount(String whereClause) throws Exception;

	V getVO(long id, boolean fullObject) throws Exception;

	/**
	 * Unlike zoom, this looks for a single value across properties given together in one
	 * comma-separated string.
	 */
	List<V> quickSearch(int start, int max, String searchProperties, String value, List<String> orderProperties,
			List<Boolean> orderAsc) throws Exception;

	Integer quickSearchCount(String searchProperties, String value) throws Exception;

	List<V> zoom(int start, int max, List<String> searchProperties, List<String> values, List<String> orderProperties,
			List<Boolean> orderAsc) throws Exception;

	Integer zoomCount(List<String> searchProperties, List<String> values) throws Exception;

	List<V> typeahead(int start, int max, List<String> searchProperties, List<String> values,
			List<String> orderProperties, List<Boolean> orderAsc) throws Exception;
}
