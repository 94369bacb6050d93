package com.melratro.framework.dcl.exception;

/**
 * Erro tecnico que carrega a causa original, examinada pelo interceptor de conexoes Progress.
 */
public class TechnicalException extends MelratroRuntimeException {

    private static final long serialVersionUID = 1L;

    public TechnicalException(Layer layer, Throwable cause) {
        super(layer, cause);
    }
}
