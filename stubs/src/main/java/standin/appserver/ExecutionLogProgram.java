/* Part of the AppServer stand-in: utp/ut-logexecapi.p, which records each program run (program, kind). */
package standin.appserver;

import com.progress.open4gl.dynamicapi.ParameterSet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExecutionLogProgram extends Program {
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    @Override
    public void main(ParameterSet parameters) {
        LOG.add(parameters.getValue(1) + " (" + parameters.getValue(2) + ")");
    }
}
