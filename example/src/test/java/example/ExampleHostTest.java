/*
 * Starts the full example host on a free port as user alice and requests the servlet twice over
 * HTTP. It then reads the REST JSON with Jackson to check that the servlet's two measurements
 * became instruments in the "example" registry.
 */
package example;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ExampleHostTest {
    private String base;

    private String get(String path) throws IOException {
        try (InputStream in = new URL(base + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private JsonNode json(String path) throws IOException {
        return new ObjectMapper().readTree(get(path));
    }

    @Test
    public void servletRequestsShowUpAsInstruments() throws Exception {
        Server server = ExampleHost.start(0, "alice");
        try {
            // Port 0 was requested, so the actual port is read back from the first connector.
            base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            assertEquals("Hello world", get("/plugins/servlet/example"));
            assertEquals("Hello world", get("/plugins/servlet/example"));

            assertEquals("example", json("/rest/instruments").at("/registries/0/name").asText());
            // Two instruments: the servlet's get counter and its time timer.
            assertEquals(2, json("/rest/instruments/example").get("instruments").size());
            String instrument = "/rest/instruments/example/atlassian.instrumentation.sample.servlet.";
            assertEquals(2, json(instrument + "get").get("value").asLong());
            // The servlet times a request after closing its response, so the second timing may land a moment later.
            JsonNode timer = json(instrument + "time");
            // Polls up to 50 times, 100 ms apart, for about five seconds in all, until both
            // timings are counted.
            for (int tries = 0; tries < 50 && timer.get("invocationCount").asLong() < 2; tries++) {
                Thread.sleep(100);
                timer = json(instrument + "time");
            }
            assertEquals(2, timer.get("invocationCount").asLong());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound or the
            // framework running.
            server.stop();
        }
    }
}
