/*
 * JUnit 4 tests of the REST client against one RecordServer, started per class on a free port.
 * They cover record CRUD and search, a procedure call whose outputs are written back into its
 * parameters, and failures on a missing URL or bad credentials. They also cover parsing of API
 * output and row errors, and the facade generated from Customer. The server and client are static
 * and shared, so records created in one test stay visible to the others.
 */
package com.melratro.framework.html.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melratro.framework.dcl.exception.MelratroRuntimeException;
import com.melratro.framework.html.dto.FieldWrapper;
import com.melratro.framework.html.dto.Return;
import com.melratro.framework.html.rest.client.dto.ParameterProgressDTO;
import com.melratro.framework.html.rest.client.dto.ProgressDataType;
import com.melratro.framework.html.rest.client.dto.ProgressParameterType;
import com.melratro.framework.html.rest.client.dto.ProgressProcedureDTO;
import com.melratro.framework.html.rest.client.dto.TTRowErrors;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.rest.RecordServer;

public class ClientTest {

    private static HttpServer server;
    private static TOTVSRestClient client;

    @BeforeClass
    public static void start() {
        server = RecordServer.start(URI.create("http://localhost:0/"));
        client = new TOTVSRestClient("super", "super", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recordsAreCreatedReadUpdatedSearchedAndDeleted() throws Exception {
        Map<String, Object> ana = new HashMap<>();
        ana.put("name", "Ana");
        ana.put("city", "Recife");
        // The id comes from the created record map in data. toString followed by Long.valueOf
        // accepts whatever number type it was parsed as.
        Long id = Long.valueOf(((Map<String, Object>) client.createRecord("test/person", ana).getData()).get("id").toString());
        Map<String, Object> bia = new HashMap<>();
        bia.put("name", "Bia");
        bia.put("city", "Recife");
        client.createRecord("test/person", bia);

        // Filters on city='Recife', keeps only the name field, sorts by name descending and takes
        // start 0, max 1. length counts both matches, while data holds only the first record of
        // the descending order.
        Return page = client.getRecords("test/person", null, "name", 0L, 1L, "name", "desc", "city='Recife'", null);
        assertEquals(Integer.valueOf(2), page.getLength());
        assertEquals("[{name=Bia}]", page.getData().toString());

        Map<String, Object> change = new HashMap<>();
        change.put("city", "Olinda");
        // Only city is sent. The later search for city=Olinda counts exactly this record, because
        // the other one stays in Recife.
        client.updateRecord("test/person", change, id);
        FieldWrapper fw = new FieldWrapper();
        fw.setWhereClause("city=Olinda");
        assertEquals(Integer.valueOf(1), client.searchByParam(fw).getLength());

        // A successful delete returns no messages. Deleting the same id again reports a message of
        // type error instead of throwing.
        assertTrue(client.deleteRecord("test/person", id).getMessages().isEmpty());
        assertEquals("error", client.deleteRecord("test/person", id).getMessages().get(0).getType());
    }

    @Test
    public void progressCallWritesOutputParametersBack() throws Exception {
        // Covers every direction: input text, output text, input-output integer, an input
        // temp-table of two Customer rows, and an output temp-table built from the class.
        List<ParameterProgressDTO> parameters = Arrays.asList(
                new ParameterProgressDTO("name", ProgressParameterType.INPUT, ProgressDataType.CHARACTER, "Ana"),
                new ParameterProgressDTO("greeting", ProgressParameterType.OUTPUT, ProgressDataType.CHARACTER),
                new ParameterProgressDTO("counter", ProgressParameterType.INPUT_OUTPUT, ProgressDataType.INTEGER, 7),
                new ParameterProgressDTO(Customer.class, ProgressParameterType.INPUT,
                        Arrays.asList(new Customer("Ana", 1), new Customer("Bia", 2))),
                new ParameterProgressDTO(Customer.class, ProgressParameterType.OUTPUT));
        parameters.get(4).setName("found");
        ProgressProcedureDTO procedure = new ProgressProcedureDTO("crm/customer.p", "findByName", parameters);
        client.callProgressAPI(procedure);

        // The assertions expect greeting to echo the input name, counter to come back as 7, and
        // found to return both input rows in order.
        assertEquals("Ana", parameters.get(1).getStringValue());
        assertEquals(Integer.valueOf(7), parameters.get(2).getIntegerValue());
        List<Object> found = parameters.get(4).getTempTableValue();
        assertEquals(2, found.size());
        Customer bia = (Customer) found.get(1);
        assertEquals("Bia 2", bia.describe());
        // getTTRecords reads the raw JSON rows of the temp-table parameter by name, so it relies
        // on the name found given above.
        JSONArray records = TOTVSRestHelper.getTTRecords(procedure, "found");
        assertEquals(2, records.length());
    }

    @Test
    public void withoutServerUrlOrTokenTheClientFails() throws Exception {
        try {
            // Without a server URL, asking for a token fails with IllegalStateException.
            new TOTVSRestClient("super", "super").getToken();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("The REST server URL is mandatory.", e.getMessage());
        }
        // When the server rejects a token, the failure arrives as a message in the Return. A login
        // with a wrong password instead throws MelratroRuntimeException.
        TOTVSRestClient stranger = new TOTVSRestClient(null, null, client.getServerURL());
        stranger.setToken("forged");
        assertEquals("Invalid token", stranger.callProgressAPI("p.p", "x", Arrays.asList()).getMessages().get(0).getDetail());
        try {
            new TOTVSRestClient("super", "wrong", client.getServerURL()).callProgressAPI("p.p", "x", Arrays.asList());
            fail();
        } catch (MelratroRuntimeException expected) {
        }
    }

    @Test
    public void apiOutputIsParsedIntoParametersAndRowErrorsIntoMessages() throws Exception {
        // Three parameters: a decimal output, a temp-table whose value is JSON encoded inside a
        // string, and a text output with escaped quotes and a backslash.
        List<ParameterProgressDTO> parsed = TOTVSRestHelper.parseAPIOutput("[{\"name\":\"total\",\"type\":\"output\","
                + "\"dataType\":\"decimal\",\"value\":1.5},{\"name\":\"tt\",\"value\":\"{\\\"name\\\":\\\"tt\\\","
                + "\\\"fields\\\":[{\\\"name\\\":\\\"a\\\",\\\"label\\\":\\\"A\\\",\\\"type\\\":"
                + "\\\"integer\\\"}],\\\"records\\\":[{\\\"a\\\":3}]}\",\"type\":\"input-output\",\"dataType\":\"temptable\"},"
                + "{\"name\":\"msg\",\"type\":\"output\",\"dataType\":\"character\",\"value\":\"say \\\"hi\\\" to C:\\\\tmp\"}]");
        assertEquals(ProgressParameterType.OUTPUT, parsed.get(0).getType());
        assertEquals(1.5, parsed.get(0).getValue());
        assertEquals(ProgressParameterType.INPUT_OUTPUT, parsed.get(1).getType());
        assertTrue(parsed.get(1).getValue().toString().contains("records=[{a=3}]"));
        assertEquals("say \"hi\" to C:\\tmp", parsed.get(2).getValue());

        // The row-error parameter gets a temptable value whose records hold one error row keyed as
        // below.
        ParameterProgressDTO rowErrors = new ParameterProgressDTO().buildAsRowErrors();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ErrorSequence", 1);
        row.put("ErrorNumber", 17006);
        row.put("ErrorDescription", "Customer missing");
        row.put("ErrorParameters", "");
        row.put("ErrorType", "ERROR");
        row.put("ErrorHelp", "Give a number");
        row.put("ErrorSubType", "ERROR");
        Map<String, Object> table = new HashMap<>();
        table.put("records", Arrays.asList(row));
        Map<String, Object> value = new HashMap<>();
        value.put("dataType", "temptable");
        value.put("value", table);
        rowErrors.setValue(value);
        Return ret = new Return();
        // setReturnMessages returns the number of messages added. The detail joins description and
        // help in parentheses, and the code is the error number as text.
        assertEquals(1, TTRowErrors.setReturnMessages(ret, new ProgressProcedureDTO("p", "x", Arrays.asList(rowErrors))));
        assertEquals("Customer missing(Give a number)", ret.getMessages().get(0).getDetail());
        assertEquals("17006", ret.getMessages().get(0).getCode());
    }

    @Test
    public void facadeIsGeneratedFromTheAnnotatedClass() {
        // The expected facade has one PROCEDURE per annotated method and positional names such as
        // param0 for arguments. A class return type becomes an output table, and an Integer return
        // becomes an output named out. It runs crm/customerapi.p, derived from crm/customer.p, and
        // contains the cust-num field; ignored members are left out.
        String facade = new TOTVSFacadeGenerator(Customer.class).getProgressFacade();
        assertTrue(facade.contains("PROCEDURE findByName:"));
        assertTrue(facade.contains("DEFINE INPUT PARAMETER  param0 AS CHARACTER NO-UNDO."));
        assertTrue(facade.contains("DEFINE OUTPUT PARAMETER TABLE FOR "));
        assertTrue(facade.contains("RUN crm/customerapi.p PERSISTENT SET h-api."));
        assertTrue(facade.contains("PROCEDURE renumber:"));
        assertTrue(facade.contains("DEFINE OUTPUT PARAMETER  out AS INTEGER NO-UNDO."));
        assertTrue(facade.contains("FIELD cust-num AS INTEGER"));
        assertFalse(facade.contains("describe"));
        assertFalse(facade.contains("FIELD note"));
    }
}
