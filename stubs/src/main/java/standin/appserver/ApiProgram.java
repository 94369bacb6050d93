/* Part of the AppServer stand-in: an API program, one compiled program of the r-code folder. Each of its procedures
 * fills every OUTPUT parameter from the INPUT ones, matching names as they are or else with their two-to-four letter
 * prefix ("PP_", "QP_", "DN_", "REST_"...) left out: a scalar takes the input of that name (an unmatched INTEGER takes
 * the number of output rows, as REST_count); a temp-table or dataset table takes the rows of the input table of the
 * same name, or else one row made of the scalar inputs whose names match its fields; RowErrors gets one row for each
 * INPUT scalar left unknown. INPUT-OUTPUT parameters stay as given. */
package standin.appserver;

import com.progress.open4gl.Open4GLException;
import com.progress.open4gl.ProDataGraph;
import com.progress.open4gl.ProDataGraphMetaData;
import com.progress.open4gl.ProDataObject;
import com.progress.open4gl.ProDataObjectMetaData;
import com.progress.open4gl.RunTime4GLErrorException;
import com.progress.open4gl.dynamicapi.ParameterSet;
import com.progress.open4gl.dynamicapi.ResultSetSchema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiProgram extends Program {
    private final Rcode rcode;

    public ApiProgram(Rcode rcode) {
        this.rcode = rcode;
    }

    static String base(String name) {
        return name.replaceFirst("^[A-Z]{2,4}_", "").toLowerCase();
    }

    private static boolean isGraph(ParameterSet parameters, int position) {
        return parameters.getType(position) == 36 || parameters.getType(position) == 37;
    }

    @Override
    public void run(String procedure, ParameterSet parameters, ResultSetSchema schema) throws Open4GLException {
        List<String> names = rcode.parameterNames(procedure);
        if (names == null || names.size() != parameters.size()) {
            throw new RunTime4GLErrorException("Procedure " + procedure + " not found in " + rcode.getName());
        }
        Map<String, Object> scalars = new LinkedHashMap<>();
        Map<String, Object> byBase = new LinkedHashMap<>();
        List<ProDataGraph> graphs = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (int i = 1; i <= parameters.size(); i++) {
            if (parameters.getMode(i) == ParameterSet.INPUT && isGraph(parameters, i)) {
                if (parameters.getValue(i) != null) {
                    graphs.add((ProDataGraph) parameters.getValue(i));
                }
            } else if (parameters.getMode(i) == ParameterSet.INPUT) {
                scalars.put(names.get(i - 1).toLowerCase(), parameters.getValue(i));
                byBase.putIfAbsent(base(names.get(i - 1)), parameters.getValue(i));
                if (parameters.getValue(i) == null) {
                    missing.add(names.get(i - 1));
                }
            }
        }
        int rows = 0;
        byBase.forEach(scalars::putIfAbsent);
        for (int i = 1; i <= parameters.size(); i++) {
            if (parameters.getMode(i) == ParameterSet.OUTPUT && isGraph(parameters, i)) {
                ProDataGraph output = new ProDataGraph(schema.getSchema(i));
                for (ProDataObjectMetaData table : output.getMetaData().getTables()) {
                    for (Map<String, Object> source : sourceRows(table, graphs, scalars, missing)) {
                        ProDataObject row = output.createProDataObject(table.getTableName());
                        for (String field : table.getFieldNames()) {
                            row.set(field, Values.convert(source.get(field.toLowerCase()), table.getType(field)));
                        }
                        output.addProDataObject(row);
                        rows++;
                    }
                }
                parameters.setOutput(i, output);
            }
        }
        for (int i = 1; i <= parameters.size(); i++) {
            if (parameters.getMode(i) == ParameterSet.OUTPUT && !isGraph(parameters, i)) {
                String name = scalars.containsKey(names.get(i - 1).toLowerCase()) ? names.get(i - 1).toLowerCase() : base(names.get(i - 1));
                Object value = scalars.containsKey(name) ? scalars.get(name) : parameters.getType(i) == 4 ? rows : null;
                parameters.setOutput(i, Values.convert(value, parameters.getType(i)));
            }
        }
        returnValue = "OK";
    }

    private static List<Map<String, Object>> sourceRows(ProDataObjectMetaData table, List<ProDataGraph> graphs,
            Map<String, Object> scalars, List<String> missing) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if ("RowErrors".equalsIgnoreCase(table.getTableName())) {
            for (String name : missing) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("errorsequence", rows.size() + 1);
                error.put("errornumber", 17006);
                error.put("errordescription", base(name) + " is mandatory");
                error.put("errorhelp", "Give a value for " + base(name));
                error.put("errortype", "ERROR");
                error.put("errorsubtype", "ERROR");
                rows.add(error);
            }
            return rows;
        }
        for (ProDataGraph graph : graphs) {
            ProDataGraphMetaData metaData = graph.getMetaData();
            if (metaData.getTable(table.getTableName()) != null) {
                for (ProDataObject source : graph.getProDataObjects(table.getTableName())) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String field : metaData.getTable(table.getTableName()).getFieldNames()) {
                        row.put(field.toLowerCase(), source.get(field));
                    }
                    rows.add(row);
                }
                return rows;
            }
        }
        Map<String, Object> row = new LinkedHashMap<>();
        for (String field : table.getFieldNames()) {
            if (scalars.containsKey(field.toLowerCase())) {
                row.put(field.toLowerCase(), scalars.get(field.toLowerCase()));
            }
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        return rows;
    }
}
