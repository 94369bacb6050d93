/*
 * Checked business-rule error carrying a message and a list of reasons, each a description with
 * help text. Reasons are added after construction and read back in the order they were added.
 */
package com.melratro.framework.dcl.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * Erro de regra de negocio, com os motivos informados pelo ERP.
 */
public class BusinessException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<ReasonExceptionImpl> reasons = new ArrayList<ReasonExceptionImpl>();

    public BusinessException(String message) {
        super(message);
    }

    public void addReason(ReasonExceptionImpl reason) {
        reasons.add(reason);
    }

    public List<ReasonExceptionImpl> getReasons() {
        return reasons;
    }
}
