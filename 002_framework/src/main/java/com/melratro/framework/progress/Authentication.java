/*
 * Holds the credentials given to setToken and, on login, runs the ERP login program on the
 * EmsflexImpl session with them as inputs. It returns the company the program writes to its output
 * parameter. setToken must come before login, or the program receives null, zero and false.
 */
package com.melratro.framework.progress;

import com.progress.open4gl.Open4GLException;
import com.progress.open4gl.dynamicapi.ParameterSet;

/**
 * Signs a user on to the ERP through an AppServer session.
 */
public class Authentication {

    public static final String LOGIN_PROGRAM = "fwk/login.p";

    private final EmsflexImpl impl;

    private String user;

    private String password;

    private int instance;

    private boolean externalUser;

    public Authentication(EmsflexImpl impl) {
        this.impl = impl;
    }

    public void setToken(String user, String password, int instance, boolean externalUser) {
        this.user = user;
        this.password = password;
        this.instance = instance;
        this.externalUser = externalUser;
    }

    /** Runs the login with the token set and answers the user's company. */
    public String login() throws Open4GLException {
        // Positions 1 to 4 are inputs in the order user, password, instance, external flag.
        // Position 5 is the only output and is seeded with null.
        ParameterSet parameters = new ParameterSet(5);
        parameters.setStringParameter(1, user, ParameterSet.INPUT);
        parameters.setStringParameter(2, password, ParameterSet.INPUT);
        parameters.setIntegerParameter(3, instance, ParameterSet.INPUT);
        parameters.setBooleanParameter(4, externalUser, ParameterSet.INPUT);
        parameters.setStringParameter(5, null, ParameterSet.OUTPUT);
        // CreatePO throws Open4GLException once the proxy has been released.
        impl.CreatePO(LOGIN_PROGRAM, parameters);
        return (String) parameters.getOutputParameter(5);
    }
}
