/*
 * Immutable, serializable reason for a business error: a description and a help text, both fixed
 * at construction, which BusinessException keeps in its list of reasons.
 */
package com.melratro.framework.dcl.exception;

import java.io.Serializable;

/**
 * Um motivo de um erro de negocio: descricao e ajuda.
 */
public class ReasonExceptionImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String description;

    private final String help;

    public ReasonExceptionImpl(String description, String help) {
        this.description = description;
        this.help = help;
    }

    public String getDescription() {
        return description;
    }

    public String getHelp() {
        return help;
    }
}
