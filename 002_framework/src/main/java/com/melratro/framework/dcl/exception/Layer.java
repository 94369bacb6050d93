package com.melratro.framework.dcl.exception;

/**
 * Camada da aplicacao em que um erro ocorreu.
 */
public enum Layer {
    PERSISTENCE, SERVICE
}
