package com.melratro.framework.html.resource;

import com.melratro.framework.html.dto.FieldWrapper;
import com.melratro.framework.html.dto.Message;
import com.melratro.framework.html.dto.Return;
import com.melratro.framework.html.generic.ejb.GenericOperationsDelegate;
import com.melratro.framework.html.generic.ejb.IQuickSearchResource;
import com.melratro.framework.html.generic.ejb.IZoomResource;
import com.melratro.framework.html.generic.i18n.I18NUtils;
import com.melratro.framework.html.generic.model.GenericModelVO;

import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Implementa as funcionalidades de operações utilitárias de lookup de dados, paginação, ordenação, etc.
 * 
 *
 * @param <V>
 */
@SuppressWarnings("unchecked")
public abstract class GenericOperationsResource<V extends GenericModelVO> extends GenericResource implements IQuickSearchResource, IZoomResource {
	 
    private static final long serialVersionUID = -8461149326201923177L;
	
	/**
	 * Every lookup below goes through this delegate, which subclasses supply.
	 */
	public abstract GenericOperationsDelegate<V> getService();
	
	
	// *****************************************
	// ***** FUNCIONALIDADES DE BUSCA      *****
	// *****************************************
    
    /**
     * Utilitário que atende chamadas OPTIONS na raiz do recurso.
     *
     * @return A resposta com o payload de resposta criado.
     */
    @OPTIONS
    public Response handleOptionsRequest() {
    	// Preflight answer. Allowed headers and methods are always sent. The origin header depends
    	// only on isEnabledCORS, so a preflight before a write sees "*" even when the write
    	// response itself does not.
    	Response.ResponseBuilder builder = Response.ok();
    	if (isEnabledCORS()) {
    		builder.header(RESPONSE_HEADER_ACCESS_CONTROL_ALLOW_ORIGIN, RESPONSE_HEADER_ORIGIN_ALL_VALUE);
    	}
    	builder.header(RESPONSE_HEADER_ACCESS_CONTROL_ALLOW_HEADERS, "*");
    	builder.header(RESPONSE_HEADER_ACCESS_CONTROL_ALLOW_METHODS, RESPONSE_HEADER_METHODS_ALL_VALUE);
    	return builder.build();
    	
    }

    /**
     * Utilitário que atende chamadas OPTIONS sobre o id do recurso.
     *
     * @return A resposta com o payload de resposta criado.
     */
    @OPTIONS
    @Path("{id:\\d+}")
    public Response handleOptionsIdRequest() {
    	// Only digit ids match, as in get, update and delete. The headers are the same as the root
    	// preflight.
    	return handleOptionsRequest();
    }
    
    /**
     * Encontrar as instâncias deste tipo que atendem ao filtro informado.
     * 
     * @param start Posição inicial para paginação (0 = primeiro).
     * @param max Número máximo de instâncias para o retorno.
     * @param properties Lista de parâmetros para o filtro ('where clause').
     * @param values Lista de valores para o filtro ('where clause'), respeitando a mesma posição dos parâmetros informados.
     * @param orderBy Lista de parâmetros para a ordenação.
     * @param asc Lista de valores para ordenação ascendente. Usar true para ordenação ascendente e false para descendente.
     * @param fullObject Parâmetro para indicar se deve ser trazido o objeto detalhado do VO avaliando propriedades do tipo VO.
     * 
     * @return Lista de instâncias encontradas.
     * @throws Exception 
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response find( @QueryParam("start") @DefaultValue(value="0") int start,
                        @QueryParam("max") @DefaultValue(value="50") int max,
                        @QueryParam("properties") @DefaultValue(value="") List<String> properties,
                        @QueryParam("values") @DefaultValue(value="") List<String> values,
                        @QueryParam("orderBy") @DefaultValue(value="") List<String> orderBy,
                        @QueryParam("asc") @DefaultValue(value="") List<Boolean> asc,
                        @QueryParam("fullObject") @DefaultValue(value="false") boolean fullObject) throws Exception {
        // Two calls for the same filter: the page and the total. The total ignores start, max and
        // ordering so a client can page. For example, start=50, max=50 and a count of 120 give the
        // second page of three.
        try {
            // values pair with properties by position, and asc pairs with orderBy the same way.
            List<? extends GenericModelVO> ret = getService().find(start, max, properties, values, orderBy, asc, fullObject);
            Integer count = getService().findCount(properties, values);
            
            return buildResponse(new Return(ret, count));
        } catch (Exception e) {
            e.printStackTrace();
            return error(e);
        }
    }

    /**
     * Encontrar todas as instâncias deste tipo.
     * 
     * @return Lista de instâncias encontradas.
     * @throws Exception 
     */
    @GET
    @Path("/all")
    @Produces(MediaType.APPLICATION_JSON)
    public Response findAll() throws Exception {
        try {
            // The list and the total come from two separate service calls.
            List<? extends GenericModelVO> ret = getService().findAll();
            Integer count = getService().findAllCount();
            return buildResponse(new Return(ret, count));
        } catch (Exception e) {
            e.printStackTrace();
            return error(e);
        }
    }

    /**
     * Encontrar as instâncias deste tipo que atendem aos parâmetros informados.
     * 
     * @return Lista de instâncias encontradas.
     * @throws Exception 
     */
    @POST
    @Path("/searchByParam")
    @Produces(MediaType.APPLICATION_JSON)
    public Response searchByParam(FieldWrapper fw) throws Exception {
        try {
            List<? extends GenericModelVO> ret = getService().searchByParam(fw);
            // The total uses only the where clause of fw, so paging and ordering in fw do not
            // change it. A null body throws at the latest at fw.getWhereClause() and is answered
            // by error().
            Integer count = getService().searchByParamCount(fw.getWhereClause());
            return buildResponse(new Return(ret, count));
        } catch (Exception e) {
            e.printStackTrace();
            return error(e);
        }
    }

    /**
     * Obtem o vo identificado pelo id informado.
     * 
     * @param id Identificador do objeto a ser obtido.
     * @param fullObject Parâmetro para indicar se deve ser trazido o objeto detalhado do VO avaliando propriedades do tipo VO.
     * 
     * @return VO identificado pelo id informado.
     * @throws Exception 
     */
    @GET
    @Path("{id:\\d+}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response get(@PathParam("id") long id,
            @QueryParam("fullObject") @DefaultValue(value="false") boolean fullObject) throws Exception {

        try {
            // The path regex admits only digits, so a non-numeric id never reaches this method.
            return buildResponse(new Return(getService().getVO(id, fullObject)));
        } catch (Exception e) {
            e.printStackTrace();
            return error(e);
        }
    }

    // *****************************************
    // ***** FUNCIONALIDADES DE QUICK SEARCH    *****
    // *****************************************
    
    /**
     * Efetua uma pesquisa padão de uma lista de propriedades com opção de paginação e ordenação única.
     * 
     * @param start Posição inicial para paginação. Para a paginação iniciar no primeiro registro, deve ser 0.
     * @param max Máximo de registros que serã apresentados por página na paginação.
     * @param searchProperties Propriedades a serem pesquisadas.
     * @param value Texto a ser usado na pesquisa.
     * @param orderProperties Lista com o nome das propriedades para ordenação única.
     * @param orderAsc Lista com as condições de ordenação para cada propriedade.

     */
    public Response quickSearch(int start, int max, String searchProperties, String value,
                                    List<String> orderProperties, List<Boolean> orderAsc) throws Exception {
	    
    	try {
    		
    		// Only null is rejected; an empty string still goes to the service. This rejection is
    		// a 200 response carrying an ERROR message, not the 400 from error().
    		if(value == null) {
    			
    			// mensagem de obrigatoriedade de informar o campo para pesquisa
    			return buildResponse(new Return(I18NUtils.getTranslation("search-value-mandatory"), Message.ERROR));
    			
    		} else {
	    		// The total is computed from the same searchProperties and value as the page,
	    		// without paging or ordering.
	    		List<? extends GenericModelVO> result = getService().quickSearch(start, max, searchProperties, value, orderProperties, orderAsc);
	    		Integer count = getService().quickSearchCount(searchProperties, value);
	    		
	    		return buildResponse(new Return(result, count));
    		}
    		
    	} catch (Exception e) {
			// Every failure, including one from the count call, is answered as 400 by error().
			e.printStackTrace();
			return error(e);
		}
    	
    }
    
	// *****************************************
    // ***** FUNCIONALIDADES DE ZOOM        *****
    // *****************************************

    /**
	 * Permite pesquisar em uma lista de propriedades com opção de paginação e várias ordenações.
	 * 
	 * @param start Posição inicial para paginação. Para a paginação iniciar no primeiro registro, deve ser 0.
	 * @param max Máximo de registros que serã apresentados por página na paginação.
	 * @param searchProperties Lista das propriedades a serem pesquisadas.
	 * @param values Valores a serem usados na pesquisa.
	 * @param orderProperties Lista com o nome das propriedades para ordenação.
	 * @param orderAsc Lista com as condições de ordenação para cada propriedade. True para ordenação ascendente e False para descendente.

	 */
    public Response zoom(int start, int max,
    		List<String> searchProperties, List<String> values,
    		List<String> orderProperties, List<Boolean> orderAsc) throws Exception {

    	try {
    		
    		// Only a null list is rejected; an empty list goes to the service. As in quickSearch,
    		// the rejection is a 200 response carrying an ERROR message.
    		if(values == null) {
    			
    			// mensagem de obrigatoriedade de informar o campo para pesquisa
    			return buildResponse(new Return(I18NUtils.getTranslation("search-value-mandatory"), Message.ERROR));
    			
    		} else {
	    		// Unlike quickSearch, several properties and values are searched, with one
	    		// ordering per orderProperties entry.
	    		List<? extends GenericModelVO> result = getService().zoom(start, max, searchProperties, values, orderProperties,orderAsc);
	    		Integer count = getService().zoomCount(searchProperties, values);
	    		
	    		return buildResponse(new Return(result, count));
	    	}

	    } catch (Exception e) {
	
	        e.printStackTrace();
	        return error(e);
	    }
    	
    }    
    
	// *****************************************
    // ***** FUNCIONALIDADES DE TYPEAHEAD   *****
    // *****************************************

    /**
	 * Permite pesquisar em uma lista de propriedades com opção de paginação e várias ordenações.
	 * O total retornado é sempre 0.
	 * 
	 * @param start Posição inicial para paginação. Para a paginação iniciar no primeiro registro, deve ser 0.
	 * @param max Máximo de registros que serã apresentados por página na paginação.
	 * @param searchProperties Lista das propriedades a serem pesquisadas.
	 * @param values Valores a serem usados na pesquisa.
	 * @param orderProperties Lista com o nome das propriedades para ordenação.
	 * @param orderAsc Lista com as condições de ordenação para cada propriedade. True para ordenação ascendente e False para descendente.

	 */
    public Response typeahead(int start, int max,
    		List<String> searchProperties, List<String> values,
    		List<String> orderProperties, List<Boolean> orderAsc) throws Exception {

    	try {
    		
    		if(values == null) {
    			
    			// mensagem de obrigatoriedade de informar o campo para pesquisa
    			return buildResponse(new Return(I18NUtils.getTranslation("search-value-mandatory"), Message.ERROR));
    			
    		} else {
	    		// There is no count query, so the total is always 0 and cannot be used to page
	    		// typeahead results.
	    		List<? extends GenericModelVO> result = getService().typeahead(start, max, searchProperties, values, orderProperties,orderAsc);
	    		
	    		return buildResponse(new Return(result, 0));
	    	}

	    } catch (Exception e) {
	
	        e.printStackTrace();
	        return error(e);
	    }
    	
    }    
    
}
