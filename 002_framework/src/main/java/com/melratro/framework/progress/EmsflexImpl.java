package com.melratro.framework.progress;

import com.progress.open4gl.Open4GLException;
import com.progress.open4gl.dynamicapi.ParameterSet;
import com.progress.open4gl.dynamicapi.Session;
import com.progress.open4gl.javaproxy.Connection;
import com.progress.open4gl.javaproxy.Procedure;

/**
 * Proxy of the ERP's application object: one AppServer session on which programs are run.
 */
public class EmsflexImpl {

    private final Session session;

    private boolean released;

    public EmsflexImpl(Connection connection) throws Open4GLException {
        this.session = new Session(connection);
    }

    public Session getSession() {
        return session;
    }

    public String _getConnectionId() {
        return session.getConnectionId();
    }

    /** Runs the program persistently and answers its handle. */
    public Procedure CreatePO(String program, ParameterSet parameters) throws Open4GLException {
        if (released) {
            throw new Open4GLException("Proxy already released");
        }
        return new Procedure(session, program, parameters);
    }

    public void _release() {
        released = true;
    }
}
