/* Part of the AppServer stand-in: a DBO, one compiled program of the r-code folder that has the standard DBO
 * procedures. Its RowObject rows are kept in memory for the life of the process, shared by every run of the program;
 * each persistent run keeps its own query, position, current record and RowErrors. Keys are the fields named by the
 * parameters of goToKey (or of a goto... procedure). */
package standin.appserver;

import com.progress.open4gl.Open4GLException;
import com.progress.open4gl.ProDataGraph;
import com.progress.open4gl.ProDataGraphMetaData;
import com.progress.open4gl.ProDataObject;
import com.progress.open4gl.ProDataObjectMetaData;
import com.progress.open4gl.dynamicapi.ParameterSet;
import com.progress.open4gl.dynamicapi.ResultSetSchema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class DboProgram extends Program {
    private static final Map<String, List<Map<String, Object>>> TABLES = new ConcurrentHashMap<>();

    private final Rcode rcode;
    private final List<Map<String, Object>> table;
    private final List<Map<String, Object>> errors = new ArrayList<>();
    private String where;
    private String by;
    private List<Map<String, Object>> query = new ArrayList<>();
    private int cursor;
    private Map<String, Object> current;
    private Map<String, Object> pending = new LinkedHashMap<>();

    public DboProgram(Rcode rcode) {
        this.rcode = rcode;
        this.table = TABLES.computeIfAbsent(rcode.getName(), name -> new CopyOnWriteArrayList<>());
    }

    private void error(int number, String description) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("errorsequence", errors.size() + 1);
        error.put("errornumber", number);
        error.put("errordescription", description);
        error.put("errorparameters", "");
        error.put("errortype", "ERROR");
        error.put("errorhelp", description);
        error.put("errorsubtype", "ERROR");
        errors.add(error);
    }

    private static ProDataGraph graph(ProDataGraphMetaData metaData, List<Map<String, Object>> rows) throws Open4GLException {
        ProDataGraph graph = new ProDataGraph(metaData);
        ProDataObjectMetaData tableMetaData = metaData.getTables().get(0);
        for (Map<String, Object> source : rows) {
            ProDataObject row = graph.createProDataObject(tableMetaData.getTableName());
            for (String field : tableMetaData.getFieldNames()) {
                Object value = source.get(field.toLowerCase());
                row.set(field, value == null ? Values.initial(tableMetaData.getType(field)) : value);
            }
            graph.addProDataObject(row);
        }
        return graph;
    }

    private Map<String, Object> find(List<String> keys, ParameterSet parameters) {
        for (Map<String, Object> row : table) {
            boolean match = true;
            for (int i = 0; i < keys.size(); i++) {
                match &= String.valueOf(row.get(keys.get(i).toLowerCase())).equalsIgnoreCase(String.valueOf(parameters.getValue(i + 1)));
            }
            if (match) {
                return row;
            }
        }
        return null;
    }

    @Override
    public void run(String procedure, ParameterSet parameters, ResultSetSchema schema) throws Open4GLException {
        returnValue = null;
        switch (procedure) {
        case "setQueryWhere":
            where = (String) parameters.getValue(1);
            break;
        case "setQueryBy":
            by = (String) parameters.getValue(1);
            break;
        case "openQueryDynamic":
            try {
                query = table.stream().filter(WhereClause.parse(where)).sorted(WhereClause.order(by)).collect(Collectors.toList());
                cursor = 0;
                returnValue = "OK";
            } catch (IllegalArgumentException e) {
                error(565, e.getMessage());
                returnValue = "NOK";
            }
            break;
        case "countQuery":
            parameters.setOutput(1, query.size());
            break;
        case "reposisionQuery":
            cursor = Math.max(0, (Integer) parameters.getValue(1) - 1);
            break;
        case "getBatchRecords":
            List<Map<String, Object>> batch = query.subList(Math.min(cursor, query.size()),
                    Math.min(cursor + (Integer) parameters.getValue(3), query.size()));
            cursor += batch.size();
            parameters.setOutput(4, batch.size());
            parameters.setOutput(5, graph(schema.getSchema(5), batch));
            returnValue = "OK";
            break;
        case "getRecord":
            parameters.setOutput(1, graph(schema.getSchema(1), current == null ? List.of() : List.of(current)));
            break;
        case "newRecord":
            current = new LinkedHashMap<>();
            returnValue = "OK";
            break;
        case "setRecord":
            pending = new LinkedHashMap<>();
            ProDataGraph input = (ProDataGraph) parameters.getValue(1);
            ProDataObject row = input.getProDataObjects(0).get(0);
            for (String field : row.getMetaData().getFieldNames()) {
                if (row.isSet(field)) {
                    pending.put(field.toLowerCase(), row.get(field));
                }
            }
            break;
        case "createRecord":
            List<String> keys = rcode.parameterNames("goToKey");
            ParameterSet key = new ParameterSet(keys.size());
            for (int i = 0; i < keys.size(); i++) {
                key.setParameter(i + 1, pending.get(keys.get(i).toLowerCase()), ParameterSet.INPUT, 1, false, 0);
            }
            if (find(keys, key) != null) {
                error(1, "Record already exists");
            } else {
                table.add(new ConcurrentHashMap<>(pending.entrySet().stream().filter(e -> e.getValue() != null)
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue))));
            }
            break;
        case "updateRecord":
            current.putAll(pending.entrySet().stream().filter(e -> e.getValue() != null)
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
            break;
        case "deleteRecord":
            table.remove(current);
            current = null;
            break;
        case "getRowErrors":
            parameters.setOutput(1, graph(schema.getSchema(1), errors));
            break;
        case "destroy":
            break;
        default:
            List<String> names = procedure.toLowerCase().startsWith("goto") ? rcode.parameterNames(procedure) : null;
            if (names == null) {
                super.run(procedure, parameters, schema);
            }
            current = find(names, parameters);
            if (current == null) {
                error(2, "Record not found");
            }
            returnValue = current == null ? "NOK" : "OK";
        }
    }
}
