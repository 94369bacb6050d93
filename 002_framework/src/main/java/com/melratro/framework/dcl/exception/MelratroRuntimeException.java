package com.melratro.framework.dcl.exception;

/**
 * Erro tecnico nao verificado do framework, com a camada em que ocorreu e detalhes para o log.
 */
public class MelratroRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private Layer layer;

    private String details;

    public MelratroRuntimeException(String message) {
        super(message);
    }

    public MelratroRuntimeException(String message, Throwable cause, String details) {
        super(message, cause);
        this.details = details;
    }

    public MelratroRuntimeException(Layer layer, Throwable cause) {
        super(cause);
        this.layer = layer;
    }

    public Layer getLayer() {
        return layer;
    }

    public String getDetails() {
        return details;
    }
}
