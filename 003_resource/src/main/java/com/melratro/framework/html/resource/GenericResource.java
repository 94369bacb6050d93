/*
 * Base for the REST resources: it builds JAX-RS responses and adds a wildcard
 * Access-Control-Allow-Origin header when isEnabledCORS returns true. Subclasses can override
 * isEnabledCORS, isEnabledWriteCORS and setCORS to change that header. buildResponse applies it
 * through setCORS, while ok and error check isEnabledCORS directly, so overriding setCORS affects
 * only buildResponse. error turns any exception into a 400 response whose Return holds one error
 * Message.
 */
package com.melratro.framework.html.resource;

import com.melratro.framework.html.dto.Message;
import com.melratro.framework.html.dto.Return;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Implementa as funcionalidades genéricas do resource, onde as demais requisições derivam
 * 
 *
 *
 */
@SuppressWarnings("unchecked")
public abstract class GenericResource implements Serializable {

    // Response HEADERS
    public static final String  RESPONSE_HEADER_ACCESS_CONTROL_ALLOW_ORIGIN   = "Access-Control-Allow-Origin";
    public static final String  RESPONSE_HEADER_ACCESS_CONTROL_ALLOW_HEADERS  = "Access-Control-Allow-Headers";
    public static final String  RESPONSE_HEADER_ACCESS_CONTROL_ALLOW_METHODS  = "Access-Control-Allow-Methods";
    public static final String  RESPONSE_HEADER_ORIGIN_ALL_VALUE              = "*";
    public static final String  RESPONSE_HEADER_HEADERS_ALL_VALUE             = "Content-Type, Accept, X-Requested-With";
    public static final String  RESPONSE_HEADER_METHODS_ALL_VALUE             = "GET,HEAD,POST,PUT,DELETE,OPTIONS";
	
	private static final long serialVersionUID = 1L;


	@Context
	private HttpServletRequest request;
	
	public HttpServletRequest getRequest() {
		return request;
	}

	public boolean isEnabledCORS() {
		return true;
	}
	
	public boolean isEnabledWriteCORS() {
		return false;
	}
    
    public Response buildResponse(Return result) {
    	// Status 0 with no server error selects the 200 OK branch, with result as the entity.
    	return buildResponse(result, 0, false);
    }
    
    public Response buildResponse(Return result, int status, boolean serverError) {
    	
    	Response.ResponseBuilder builder;
    	
        // serverError takes priority over status, and result becomes the entity only in the OK
        // branch: buildResponse(r, 404, false) gives a 404 with no body.
        if (serverError) {
            builder = Response.serverError();
        } else if (status > 0) {
            builder = Response.status(status);
        } else {
	        builder = Response.ok(result);
        }

    	// Subclasses can override this hook to restrict the CORS header, as the CRUD resource does
    	// for writes.
    	setCORS(builder);
        
        return builder.build();
        
    }
    
    protected void setCORS(Response.ResponseBuilder builder) {
        if (isEnabledCORS())  {
	        builder.header(RESPONSE_HEADER_ACCESS_CONTROL_ALLOW_ORIGIN, RESPONSE_HEADER_ORIGIN_ALL_VALUE);
        }
    }
    
    /**
     * Utilitário que gera um response com entity e CORS.
     *
     * @return A resposta com o payload de resposta criado.
     */
    protected Response ok(Object entity) {
    	Response.ResponseBuilder builder = Response.ok(entity);
    	if (isEnabledCORS()) {
    		builder.header(RESPONSE_HEADER_ACCESS_CONTROL_ALLOW_ORIGIN, RESPONSE_HEADER_ORIGIN_ALL_VALUE);
    	}
    	return builder.build();
    }
    
    /**
     * Utilitário que gera um response para exceções.
     *
     * @return A resposta com o payload de resposta criado.
     */
    protected Response error(Exception e) {

        Message message = new Message();
        
        message.setType(Message.ERROR);
        message.setCode(e.getLocalizedMessage());

        Throwable cause = e.getCause();
        StringBuffer sb = new StringBuffer();
        // Appends one line per cause message: a cause A that is itself caused by B gives "A\nB\n".
        while (cause != null) {
        	sb.append(cause.getMessage());
        	sb.append("\n");
        	cause = cause.getCause();
        }
        
        message.setDetail(sb.toString());
       	// With no cause the buffer is empty, so the detail falls back to "class name / message".
       	if ((message.getDetail() == null) || (message.getDetail().equals(""))) {
        	message.setDetail(e.getClass().getName() + " / " + e.getMessage());
        }
        
        Return errorReturn = new Return();
        errorReturn.addMessage(message);
        
        // Every exception maps to 400, whatever its type.
        Response.ResponseBuilder builder = Response.status(Response.Status.BAD_REQUEST).entity(errorReturn);
    	if (isEnabledCORS()) {
    		builder.header(RESPONSE_HEADER_ACCESS_CONTROL_ALLOW_ORIGIN, RESPONSE_HEADER_ORIGIN_ALL_VALUE);
    	}
    	return builder.build();

    }
    
}
