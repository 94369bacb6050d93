/*
 * Mutable principal pairing a user name with the numeric ERP instance the user signed on to. Both
 * values stay null until their setters are called.
 */
package com.melratro.framework.dcl.security.jaas;

import java.io.Serializable;
import java.security.Principal;

/**
 * Usuario autenticado e a instancia do ERP em que entrou.
 */
public class MelratroPrincipal implements Principal, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private Long instance;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getInstance() {
        return instance;
    }

    public void setInstance(Long instance) {
        this.instance = instance;
    }

    /**
     * Answers the bare name, which is null until setName has been called.
     */
    @Override
    public String toString() {
        return name;
    }
}
