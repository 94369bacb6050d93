/*
 * Runs the client end to end against RecordServer. It logs in and calls a remote procedure with
 * scalar and temp-table parameters, then reads the output values back from those same parameter
 * objects. It then creates a record and reads it through the record endpoints. The server is
 * stopped in finally. Printing the procedure facade generated from Customer's annotations comes
 * last and needs no server.
 */
package com.melratro.framework.html.rest.client;

import com.melratro.framework.html.dto.Return;
import com.melratro.framework.html.rest.client.dto.ParameterProgressDTO;
import com.melratro.framework.html.rest.client.dto.ProgressDataType;
import com.melratro.framework.html.rest.client.dto.ProgressParameterType;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import com.sun.net.httpserver.HttpServer;

import standin.rest.RecordServer;

/**
 * Example: starts the REST server stand-in, calls it with the client and prints the facade generated for Customer.
 */
public class ClientExample {

    public static void main(String[] args) throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the server's address
        // below.
        HttpServer server = RecordServer.start(URI.create("http://localhost:0/"));
        try {
            TOTVSRestClient client = new TOTVSRestClient("super", "super", "http://localhost:" + server.getAddress().getPort());
            System.out.println("token: " + client.getToken());

            List<ParameterProgressDTO> parameters = Arrays.asList(
                    new ParameterProgressDTO("name", ProgressParameterType.INPUT, ProgressDataType.CHARACTER, "Ana"),
                    new ParameterProgressDTO("greeting", ProgressParameterType.OUTPUT, ProgressDataType.CHARACTER),
                    new ParameterProgressDTO("counter", ProgressParameterType.INPUT_OUTPUT, ProgressDataType.INTEGER, 7),
                    new ParameterProgressDTO(Customer.class, ProgressParameterType.INPUT, Arrays.asList(new Customer("Ana", 1))),
                    new ParameterProgressDTO(Customer.class, ProgressParameterType.OUTPUT));
            // The temp-table parameter built from the class alone gets the name found, the same
            // name ClientTest passes to getTTRecords.
            parameters.get(4).setName("found");
            client.callProgressAPI("crm/customer.p", "findByName", parameters);
            // callProgressAPI fills output values into the parameter objects passed in, so results
            // are read from the list.
            System.out.println("greeting: " + parameters.get(1).getStringValue());
            System.out.println("counter: " + parameters.get(2).getIntegerValue());
            System.out.println("found: " + ((Customer) parameters.get(4).getTempTableValue().get(0)).describe());

            Map<String, Object> record = new HashMap<>();
            record.put("name", "Ana");
            Return created = client.createRecord("crm/customer", record);
            System.out.println("created: " + created.getData());
            System.out.println("read: " + client.getRecords("crm/customer", null, null, 0L, 10L, null, null, "name=Ana", null).getData());
        } finally {
            // The executor is shut down separately, because stop does not shut down an executor
            // set on the server.
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdown();
        }
        System.out.println(new TOTVSFacadeGenerator(Customer.class).getProgressFacade());
    }
}
