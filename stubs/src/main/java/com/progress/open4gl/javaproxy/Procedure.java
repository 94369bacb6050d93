/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl.javaproxy;

import com.progress.open4gl.Open4GLException;
import com.progress.open4gl.dynamicapi.ParameterSet;
import com.progress.open4gl.dynamicapi.ResultSetSchema;
import com.progress.open4gl.dynamicapi.Session;

import standin.appserver.Program;

/** A persistent procedure: the program's main block runs on creation, its internal procedures on request. */
public class Procedure {
    private final Session session;
    private final Program program;

    public Procedure(Session session, String programName, ParameterSet parameters) throws Open4GLException {
        this.session = session;
        this.program = session.getServer().load(programName);
        program.main(parameters);
    }

    public void runProcedure(String name, ParameterSet parameters) throws Open4GLException {
        runProcedure(name, parameters, null);
    }

    public void runProcedure(String name, ParameterSet parameters, ResultSetSchema schema) throws Open4GLException {
        session.getServer();
        program.run(name, parameters, schema);
    }

    public String _getProcReturnString() {
        return program.getReturnValue();
    }
}
