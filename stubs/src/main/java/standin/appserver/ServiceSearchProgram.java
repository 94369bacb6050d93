/* Part of the AppServer stand-in: fwk/rest/restSearchService.p, which finds REST services among the compiled programs. */
package standin.appserver;

import com.progress.common.util.Base64;
import com.progress.open4gl.Open4GLException;
import com.progress.open4gl.dynamicapi.ParameterSet;
import com.progress.open4gl.dynamicapi.ResultSetSchema;

public class ServiceSearchProgram extends Program {

    @Override
    public void run(String procedure, ParameterSet parameters, ResultSetSchema schema) throws Open4GLException {
        if ("getServiceIsAvail".equals(procedure)) {
            // (INPUT path "a/b/c/", OUTPUT service name, OUTPUT hash, OUTPUT rest of the path): the longest prefix of
            // the path that names a compiled program; an empty name when none does.
            String[] segments = String.valueOf(parameters.getValue(1)).split("/");
            parameters.setOutput(2, "");
            for (int size = segments.length; size > 0; size--) {
                String name = String.join("/", java.util.Arrays.copyOfRange(segments, 0, size));
                Rcode rcode = Rcode.find(name);
                if (rcode != null) {
                    parameters.setOutput(2, name);
                    parameters.setOutput(3, rcode.hash());
                    parameters.setOutput(4, String.join("/", java.util.Arrays.copyOfRange(segments, size, segments.length)));
                    return;
                }
            }
        } else if ("getRcodeService".equals(procedure)) {
            // (INPUT service name, OUTPUT the compiled program in Base64)
            Rcode rcode = Rcode.find(String.valueOf(parameters.getValue(1)));
            parameters.setOutput(2, rcode == null ? "" : Base64.encode(rcode.getBytes()));
        } else {
            super.run(procedure, parameters, schema);
        }
    }
}
