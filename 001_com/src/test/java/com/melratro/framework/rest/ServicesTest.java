/*
 * JUnit tests that call the /prg, /api and /dbo resources of the running app through
 * RestTestServer, using one client signed in as super. The send helper adds the birt header to
 * every request. The one call made without that header is expected to get 503. The definitions
 * test calls LoadDefinitionService directly on program files and checks the definitions it builds.
 */
package com.melratro.framework.rest;

import static com.melratro.framework.rest.RestTestServer.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.melratro.framework.rest.loaddef.LoadDefinitionService;
import com.melratro.framework.rest.resources.APIDefinition;
import com.melratro.framework.rest.resources.DBODefinition;

import java.io.File;
import java.io.FileOutputStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServicesTest {

    /**
     * Signed in once as super; its cookies carry the session for every test in the class.
     */
    private static HttpClient client;

    @BeforeClass
    public static void start() throws Exception {
        RestTestServer.start();
        client = RestTestServer.client();
        RestTestServer.login(client);
    }

    private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        // Every request gets the birt header; a call that must go without it uses client.send
        // directly.
        return client.send(request.header("birt", "true").build(), BodyHandlers.ofString());
    }

    private static HttpRequest.Builder json(String path, String method, String body) {
        // method() lets one helper send POST, PATCH or PUT with a JSON body.
        return request(path).header("Content-Type", "application/json").method(method, BodyPublishers.ofString(body));
    }

    @Test
    public void withoutLicenceTheServicesAnswer503() throws Exception {
        // No birt header here, and the call must be refused with 503.
        assertEquals(503, client.send(request("/api/crm/customers?name=Ana").build(), BodyHandlers.ofString()).statusCode());
    }

    @Test
    public void programCallsAnswerJsonDownloadsAndExceptions() throws Exception {
        // The program echoes the path segments after /prg/crm as a list and each query param as a
        // list of values.
        assertEquals("{\"pathParams\":[\"orders\",\"7\"],\"queryParams\":{\"q\":[\"x\"]}}",
                send(request("/prg/crm/orders/7?q=x")).body());
        // JSON bodies are echoed back as sent, with or without the api/v1 prefix and for PATCH as
        // well as POST.
        assertEquals("{\"name\":\"Ana\"}", send(json("/prg/api/v1/crm/orders", "POST", "{\"name\":\"Ana\"}")).body());
        assertEquals("{\"name\":\"Bia\"}", send(json("/prg/crm/orders", "PATCH", "{\"name\":\"Bia\"}")).body());

        // A hand-built multipart body; the CRLF line ends and the closing boundary followed by --
        // are required by the multipart format.
        String boundary = "b0undary";
        String form = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nhello\r\n--" + boundary + "--\r\n";
        HttpResponse<String> download = send(request("/prg/crm/upload").header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(BodyPublishers.ofString(form)));
        // The uploaded part comes back as a download, with its media type and file name in the
        // headers.
        assertEquals("hello", download.body());
        assertEquals("text/plain", download.headers().firstValue("Content-Type").get());
        assertEquals("attachment; filename=\"a.txt\"", download.headers().firstValue("Content-Disposition").get());

        // A body asking for an exception makes the program answer with that status and with the
        // message as the plain body.
        HttpResponse<String> exception = send(json("/prg/crm/orders", "POST", "{\"exception\":{\"status\":409,\"message\":\"Busy\"}}"));
        assertEquals(409, exception.statusCode());
        assertEquals("Busy", exception.body());
        assertEquals(422, send(json("/prg/crm/orders", "POST", "{\"exception\":{\"status\":422,\"message\":\"Bad\"}}")).statusCode());
        // %5C is a backslash; a path using ..\ to leave the crm folder must be treated as an
        // unknown service and answer 404.
        HttpResponse<String> escape = send(request("/prg/crm%5C..%5Csecret"));
        assertEquals(404, escape.statusCode());
        assertTrue(escape.body().contains("Service not found"));
    }

    @Test
    public void apiDefinitionIsBuiltOnceAndRebuiltWhenTheProgramChanges() throws Exception {
        // Definition JSON cached under target/rest and named after the program path.
        File definition = new File("target/rest/crm/customers.json");
        send(request("/api/crm/customers?name=Ana"));
        long built = definition.lastModified();
        // Waits past one second, because file times may have one-second resolution and a rebuild
        // could otherwise keep the same time.
        Thread.sleep(1100);
        send(request("/api/crm/customers?name=Ana"));
        assertEquals(built, definition.lastModified());
        // Appending a zero byte changes the program file, which must make the next call rebuild
        // the definition.
        try (FileOutputStream rcode = new FileOutputStream("target/test-config/rcode/crm/customers.r", true)) {
            rcode.write(0);
        }
        assertEquals(200, send(request("/api/crm/customers?name=Ana")).statusCode());
        assertNotEquals(built, definition.lastModified());
    }

    @Test
    public void apiMethodsMarshalParametersTablesAndDatasets() throws Exception {
        // Fields the program leaves unset come back as null; byCity leaves length null, while the
        // list call below sets it to 1.
        assertEquals("{\"messages\":[],\"length\":null,\"data\":[{\"name\":\"Ana\",\"city\":\"Recife\",\"custNum\":null}]}",
                send(request("/api/crm/customers/byCity/Recife?name=Ana")).body());
        assertEquals("{\"messages\":[],\"length\":1,\"data\":[{\"name\":\"Ana\",\"city\":null,\"custNum\":null}]}",
                send(request("/api/crm/customers?name=Ana")).body());
        // Leaving out the mandatory name param yields error code 17006, with a two-line detail in
        // the messages list.
        String errors = send(request("/api/crm/customers/byCity/Recife")).body();
        assertTrue(errors, errors.contains("{\"code\":\"17006\",\"detail\":\"name is mandatory\\nGive a value for name\",\"type\":\"error\"}"));

        // Two orders: the first has two ttItem rows linked by orderNum 1, the second has none; the
        // answer must keep that nesting.
        String order = "{\"ttOrder\":[{\"orderNum\":1,\"customer\":\"Ana\",\"ttItem\":[{\"orderNum\":1,\"item\":\"pen\",\"qty\":2},"
                + "{\"orderNum\":1,\"item\":\"ink\",\"qty\":1}]},{\"orderNum\":2,\"customer\":\"Bia\"}]}";
        String nested = send(json("/api/crm/customers/orders", "POST", order)).body();
        assertTrue(nested, nested.contains("{\"orderNum\":1,\"customer\":\"Ana\",\"ttItem\":[{\"orderNum\":1,\"item\":\"pen\",\"qty\":2},"
                + "{\"orderNum\":1,\"item\":\"ink\",\"qty\":1}]},{\"orderNum\":2,\"customer\":\"Bia\"}"));

        HttpResponse<String> download = send(request("/api/crm/customers/file?content=hi&filename=h.txt&mediatype=text/plain"));
        assertEquals("hi", download.body());
        assertEquals("attachment; filename=\"h.txt\"", download.headers().firstValue("Content-Disposition").get());

        // The customers definition declares no DELETE, so the call answers 404 like an unknown
        // service.
        assertEquals(404, send(request("/api/crm/customers").DELETE()).statusCode());
        assertEquals(404, send(request("/api/crm/nosuch")).statusCode());
        // A tenantId header is accepted, and the call still succeeds.
        assertEquals(200, send(request("/api/crm/customers?name=Ana").header("tenantId", "tenant-b")).statusCode());
    }

    @Test
    public void dboListsGetsSearchesCreatesUpdatesAndDeletes() throws Exception {
        // Seeds codes 1 to 3 with prices sent as strings; later answers return code and price as
        // numbers.
        for (String item : new String[] {"{\"code\":\"1\",\"name\":\"Pen\",\"price\":\"1.5\"}", "{\"code\":\"2\",\"name\":\"Ink\",\"price\":\"3\"}",
                "{\"code\":\"3\",\"name\":\"Paper\",\"price\":\"9\"}"}) {
            send(json("/dbo/crm/items", "POST", item));
        }
        // Reusing code 1 is refused with Record already exists.
        String duplicate = send(json("/dbo/crm/items", "POST", "{\"code\":\"1\",\"name\":\"Again\"}")).body();
        assertTrue(duplicate, duplicate.contains("Record already exists"));

        // Names in descending order are Pen, Paper, Ink; start=1 skips Pen and limit=1 keeps
        // Paper, so start counts from 0, and length is the full count of 3.
        assertEquals("{\"messages\":[],\"length\":3,\"data\":[{\"code\":3,\"name\":\"Paper\",\"price\":9}]}",
                send(request("/dbo/crm/items?order=name&asc=false&start=1&limit=1")).body());
        // value=P* matches names starting with P, that is Pen and Paper; fields=name limits each
        // row to that field.
        assertEquals("{\"messages\":[],\"length\":2,\"data\":[{\"name\":\"Pen\"},{\"name\":\"Paper\"}]}",
                send(request("/dbo/crm/items?property=name&value=P*&fields=name")).body());
        // The decoded where clause is price > '2' and not code = 3; of prices 1.5, 3 and 9 this
        // leaves only Ink.
        assertTrue(send(request("/dbo/crm/items?where=price%20%3E%20'2'%20and%20not%20code%20%3D%203")).body().contains("\"length\":1"));
        // A single record fetched by key returns data as an object instead of a list, with length
        // 0.
        assertEquals("{\"messages\":[],\"length\":0,\"data\":{\"code\":2,\"name\":\"Ink\",\"price\":3}}",
                send(request("/dbo/crm/items/2")).body());
        // gotoname finds the record by name instead of by key.
        assertTrue(send(request("/dbo/crm/items/gotoname/Paper")).body().contains("\"code\":3"));
        // search matches Pa against the name field only, so Paper is found and Pen is not.
        String found = send(request("/dbo/crm/items/search/Pa?searchfields=name")).body();
        assertTrue(found, found.contains("\"name\":\"Paper\"") && !found.contains("\"name\":\"Pen\""));

        // PUT on key 2 sends only the price, and the next get must show 4.
        send(json("/dbo/crm/items/2", "PUT", "{\"price\":\"4\"}"));
        assertTrue(send(request("/dbo/crm/items/2")).body().contains("\"price\":4"));
        send(request("/dbo/crm/items/2").DELETE());
        String missing = send(request("/dbo/crm/items/2")).body();
        // A missing record yields both message texts, which differ only in case.
        assertTrue(missing, missing.contains("Record not Found!") && missing.contains("Record not found"));

        // Escaped quotes inside a name must survive storage and then match a property search with
        // URL-encoded quotes.
        send(json("/dbo/crm/items", "POST", "{\"code\":\"4\",\"name\":\"Say \\\"hi\\\"\"}"));
        assertTrue(send(request("/dbo/crm/items?property=name&value=Say%20%22hi%22")).body().contains("\"length\":1"));
    }

    @Test
    public void definitionsAreReadFromVersion10And11Programs() throws Exception {
        // Builds the definition from the raw program bytes and writes its JSON to the path given
        // to the constructor.
        APIDefinition api = new LoadDefinitionService("target/defs/customers.json")
                .loadRFileAPI(Files.readAllBytes(new File("../config/rcode/crm/customers.r").toPath()), "crm/customers");
        // Method keys are path plus verb, with an empty root path, so the first key is just GET.
        assertEquals("[GET, byCity/{city}GET, docPOST, fileGET, ordersPOST, pairPOST]", api.getMethods().keySet().toString());
        assertEquals("template", api.getMethods().get("byCity/{city}GET").getParameters().get(0).getOrigin());
        // The three ttCustomer fields match the name, city and custNum seen in the API answers
        // above.
        assertEquals(3, api.getTables().get("ttCustomer").size());
        assertEquals("ttItem", api.getDatasets().get("dsOrder").getDsRels()[0].getChildTable());
        DBODefinition dbo = new LoadDefinitionService("target/defs/items.json")
                .loadRFileDBO(Files.readAllBytes(new File("../config/rcode/crm/items.r").toPath()), "crm/items");
        assertEquals("code", dbo.getKeyparameters()[0].getName());
        assertEquals(1, dbo.getGotomethods().get("gotoname").length);
        // getFieldsarray is zero-based, so get(2) is the third field.
        assertEquals(5, dbo.getFieldsarray().get(2).getDatatype());
        assertTrue(new File("target/defs/items.json").isFile());
    }
}
