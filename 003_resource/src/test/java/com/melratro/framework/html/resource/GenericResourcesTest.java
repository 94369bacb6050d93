/*
 * End-to-end tests of the generic REST resources, run against an example person application served
 * by Jetty and called over HTTP by a Jersey client with Jackson. Class-wide setup seeds three
 * people whose names and cities the assertions rely on. Answers are JSON maps with data, length
 * and messages entries.
 */
package com.melratro.framework.html.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melratro.framework.html.resource.example.PersonApplication;

import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.eclipse.jetty.server.Server;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

@SuppressWarnings("unchecked")
public class GenericResourcesTest {

    private static Server server;
    private static WebTarget persons;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the server choose a free port, which is then read back from its URI.
        server = PersonApplication.start(0);
        Client client = ClientBuilder.newClient().register(JacksonFeature.class);
        persons = client.target("http://localhost:" + server.getURI().getPort() + "/resources/persons");
        // Seeds two people in one city and one in another; the second person seeded is later
        // fetched as id 2.
        for (String[] person : new String[][] {{"Ana", "Recife"}, {"Bia", "Olinda"}, {"Caio", "Recife"}}) {
            persons.request().post(Entity.json("{\"name\":\"" + person[0] + "\",\"city\":\"" + person[1] + "\"}")).close();
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static Map<String, Object> json(Response response) {
        return response.readEntity(Map.class);
    }

    /**
     * Joins the name of each entry under data, space-separated, in the order of the answer.
     */
    private static String names(Map<String, Object> answer) {
        StringBuilder names = new StringBuilder();
        for (Map<String, Object> person : (List<Map<String, Object>>) answer.get("data")) {
            names.append(person.get("name")).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void findPagesFiltersOrdersAndCounts() {
        // Filters by city, orders by name descending and takes one row from 0. Of the two matches,
        // the later name comes first, while length still reports both.
        Response response = persons.queryParam("properties", "city").queryParam("values", "Recife")
                .queryParam("orderBy", "name").queryParam("asc", "false").queryParam("start", 0).queryParam("max", 1)
                .request().get();
        Map<String, Object> answer = json(response);
        assertEquals("Caio", names(answer));
        assertEquals(2, answer.get("length"));
        assertEquals(3, json(persons.path("all").request().get()).get("length"));
        assertEquals("Bia", ((Map<String, Object>) json(persons.path("2").request().get()).get("data")).get("name"));
        Map<String, Object> searched = json(persons.path("searchByParam").request().post(Entity.json("{\"whereClause\":\"city=Olinda\"}")));
        assertEquals("Bia", names(searched));
    }

    @Test
    public void quickSearchZoomAndTypeaheadNeedAValue() {
        // The value is matched against both name and city, so the two people in the searched city
        // come back, ordered by name.
        assertEquals("Ana Caio", names(json(persons.path("quickSearch").queryParam("searchProperties", "name,city")
                .queryParam("value", "Recife").queryParam("orderProperties", "name").request().get())));
        // Zoom matches part of a city name and finds that city's one resident.
        assertEquals("Bia", names(json(persons.path("zoom").queryParam("searchProperties", "city")
                .queryParam("values", "Oli").request().get())));
        Map<String, Object> typeahead = json(persons.path("typeahead").queryParam("searchProperties", "name")
                .queryParam("values", "i").request().get());
        // Typeahead returns the two names containing i, yet its length is expected to be 0.
        assertEquals("Bia Caio", names(typeahead));
        assertEquals(0, typeahead.get("length"));
        // Without a value, the request still answers 200, with an error entry under messages.
        Response missing = persons.path("quickSearch").queryParam("searchProperties", "name").request().get();
        assertEquals(200, missing.getStatus());
        Map<String, Object> message = ((List<Map<String, Object>>) json(missing).get("messages")).get(0);
        assertEquals("error", message.get("type"));
        assertEquals("A value to search for is mandatory.", message.get("detail"));
    }

    @Test
    public void optionsPreflightAnswersTheCorsHeaders() {
        // OPTIONS on both the collection and an item path must answer CORS headers allowing any
        // origin and the six methods.
        for (WebTarget target : new WebTarget[] {persons, persons.path("1")}) {
            Response response = target.request().options();
            assertEquals("*", response.getHeaderString("Access-Control-Allow-Origin"));
            assertEquals("GET,HEAD,POST,PUT,DELETE,OPTIONS", response.getHeaderString("Access-Control-Allow-Methods"));
        }
    }

    @Test
    public void crudWritesWithoutOriginHeaderAndFailuresAs400() {
        // A successful write answers without the Allow-Origin header, while the failure below
        // carries it.
        Response saved = persons.request().post(Entity.json("{\"name\":\"Davi\",\"city\":\"Natal\"}"));
        assertNull(saved.getHeaderString("Access-Control-Allow-Origin"));
        Number id = (Number) ((Map<String, Object>) json(saved).get("data")).get("id");
        Map<String, Object> batch = json(persons.path("batchSave").request()
                .post(Entity.json("[{\"name\":\"Eva\",\"city\":\"Natal\"},{\"name\":\"Fabio\",\"city\":\"Natal\"}]")));
        // batchSave takes a JSON array and answers a length of 2 for the two people saved.
        assertEquals(2, batch.get("length"));
        Map<String, Object> updated = json(persons.path(id.toString()).request()
                .put(Entity.json("{\"id\":" + id + ",\"name\":\"Davi\",\"city\":\"Crato\"}")));
        assertEquals("Crato", ((Map<String, Object>) updated.get("data")).get("city"));
        assertEquals(200, persons.path(id.toString()).request().delete().getStatus());

        // Deleting the same id again gives 400. The message code holds the exception text, and the
        // detail starts with the exception class name and a slash.
        Response failed = persons.path(id.toString()).request().delete();
        assertEquals(400, failed.getStatus());
        assertEquals("*", failed.getHeaderString("Access-Control-Allow-Origin"));
        Map<String, Object> message = ((List<Map<String, Object>>) json(failed).get("messages")).get(0);
        assertEquals("Person " + id + " not found", message.get("code"));
        assertTrue(message.get("detail").toString().startsWith("java.lang.IllegalArgumentException / "));
        // A person without a name is refused with 400 as well.
        assertEquals(400, persons.request().post(Entity.json("{\"city\":\"Natal\"}")).getStatus());
    }
}
