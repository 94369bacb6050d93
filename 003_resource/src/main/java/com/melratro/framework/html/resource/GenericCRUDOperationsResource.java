package com.melratro.framework.html.resource;

import com.melratro.framework.html.dto.Return;
import com.melratro.framework.html.generic.ejb.GenericCRUDOperationsDelegate;
import com.melratro.framework.html.generic.model.GenericModelVO;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Classe para criação de CRUD genérico
 * 
 *
 * @param <V> Tipo de VO a ser utilizado no manager
 */
@SuppressWarnings("unchecked")
public abstract class GenericCRUDOperationsResource<V extends GenericModelVO> extends GenericOperationsResource<V> {

    private static final long serialVersionUID = -8465549326201923177L;

    /**
     * Narrows the service type so the CRUD endpoints can call save, batchSave, update and delete.
     */
    @Override
	public abstract GenericCRUDOperationsDelegate<V> getService();

    /**
     * Write endpoints replace the base CORS rule. The wildcard origin is added only when both CORS
     * and write CORS are enabled, so with the defaults in GenericResource (true, false) these
     * responses carry no origin header.
     */
    @Override
    protected void setCORS(Response.ResponseBuilder builder) {
        if (isEnabledCORS() && isEnabledWriteCORS())  {
            builder.header(RESPONSE_HEADER_ACCESS_CONTROL_ALLOW_ORIGIN, RESPONSE_HEADER_ORIGIN_ALL_VALUE);
        }    
    }
    
    /**
     * Cria um objeto com os valores passados.
     * 
     * @param dto Objeto com dados a serem gravados.
     * 
     * @return Objeto salvo.
     * @throws Exception 
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response save(V dto) throws Exception {

        try {

        	return buildResponse(new Return(getService().save(dto)));

        } catch (Exception e) {
            e.printStackTrace();
            return error(e);
        }

    }

    /**
     * Cria uma lista de objetos com os valores passados.
     *
     * @param dtoList List com os objetos a serem salvos.
     *
     * @return List de objetos salvos.
     * @throws Exception
     */
    @POST
    @Path("/batchSave")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response batchSave(List<V> dtoList) throws Exception {

        try {

            // The list size is used as the total, so an empty list gives a total of 0 and a null
            // list ends in error().
            List<? extends GenericModelVO> ret = getService().batchSave(dtoList);
            return buildResponse(new Return(ret, ret.size()));

        } catch (Exception e) {
            e.printStackTrace();
            return error(e);
        }
    }

    /**
     * Modifica o objeto associando os valores passados.
     * 
     * @param dto Objeto com dados a serem gravados.
     * 
     * @return Objeto salvo.
     * @throws Exception 
     */
    @PUT
    @Path("{id:\\d+}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response update(V dto) throws Exception {

        // The {id} path value must be digits but is not read here. The target of the update comes
        // from dto.
        try {
        	
        	return buildResponse(new Return(getService().update(dto)));

        } catch (Exception e) {
            e.printStackTrace();
            return error(e);
        }
    }

    /**
     * Remove o objeto identificado pelo id passado.
     *
     * @param id Identificador do objeto.
     *
     * @throws Exception
     */
    @DELETE
    @Path("{id:\\d+}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response delete(@PathParam("id") long id) throws Exception {

        try {
        	// A successful delete answers with an empty Return. Service failures go through
        	// error() and come back as 400.
        	getService().delete(id);
        	return buildResponse(new Return());
            
        } catch (Exception e) {
            e.printStackTrace();
            return error(e);
        }
    }

}
