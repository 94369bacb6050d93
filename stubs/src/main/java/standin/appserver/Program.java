/* Part of the AppServer stand-in (the Progress AppServer, an ABL engine, can't be had here): a program that a session runs. No ABL is interpreted; each program is Java code that computes its outputs from its inputs. */
package standin.appserver;

import com.progress.open4gl.Open4GLException;
import com.progress.open4gl.RunTime4GLErrorException;
import com.progress.open4gl.dynamicapi.ParameterSet;
import com.progress.open4gl.dynamicapi.ResultSetSchema;

public abstract class Program {
    protected String returnValue;

    /** The main block, run when the program is started (persistently or not). */
    public void main(ParameterSet parameters) throws Open4GLException {
    }

    /** An internal procedure of a persistent program. */
    public void run(String procedure, ParameterSet parameters, ResultSetSchema schema) throws Open4GLException {
        throw new RunTime4GLErrorException("Procedure " + procedure + " not found in " + getClass().getSimpleName());
    }

    public String getReturnValue() {
        return returnValue;
    }
}
