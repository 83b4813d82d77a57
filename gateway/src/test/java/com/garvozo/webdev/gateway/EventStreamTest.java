/*
 * Starts one gateway with the WebDev and Event Stream modules over a temporary data folder and
 * checks the HTTP source of event streams from outside, through real requests. Before the gateway
 * starts, start() writes a user source, a project that names it and five stream configs. The tests
 * then check that a POST to a stream logs an event, that unknown or deleted streams give 404, that
 * requireHttps redirects, and that requireAuth accepts, remembers or refuses credentials. The data
 * folder and gateway are static and shared by every test, and one test deletes a stream file as
 * part of its check.
 */
package com.garvozo.webdev.gateway;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.garvozo.webdev.gateway.TestGateway.assertStatus;
import static com.garvozo.webdev.gateway.TestGateway.basic;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The HTTP source of the Event Stream module, on a started gateway with both modules.
 */
class EventStreamTest {

    /**
     * Text of a stream's config.json; the %s slot takes the HTTP source's own config as raw JSON
     * text, so callers pass a JSON object literal.
     */
    private static final String STREAM = "{\"source\": {\"type\": \"com.garvozo.webdev.http\", \"config\": %s}}";

    @TempDir
    static Path data;
    private static TestGateway gateway;

    @BeforeAll
    static void start() throws Exception {
        // User source "users": ann has the Admin role and bob has none, both with password pw.
        Files.writeString(data.resolve("users.json"), """
            {"users": {"ann": {"password": "pw", "roles": ["Admin"]}, "bob": {"password": "pw", "roles": []}}}""");
        Files.createDirectories(data.resolve("projects/P"));
        // Project P names the users profile; project Q gets no project.json, and the last check of
        // the auth test expects 500 for Q even with valid credentials.
        Files.writeString(data.resolve("projects/P/project.json"), "{\"authProfile\": \"users\"}");
        // Mixed-case path, which the first test reaches through a URL in other letter case.
        stream("P", "Orders/New", "{\"requireHttps\": false}");
        stream("P", "gone", "{\"requireHttps\": false}");
        // Empty config, so requireHttps keeps the module's default; the redirect test expects a
        // 302 for this stream.
        stream("P", "tls", "{}");
        // With maxRetryAttempts 1, the auth test expects the second wrong password on one session
        // to give 403 instead of 401.
        stream("P", "auth", "{\"requireHttps\": false, \"requireAuth\": true, \"requiredRoles\": \"Admin\", \"maxRetryAttempts\": 1}");
        stream("Q", "auth", "{\"requireHttps\": false, \"requireAuth\": true}");
        // Started after all files are written, so the streams are on disk when the gateway starts.
        gateway = new TestGateway(data, true);
    }

    private static void stream(String project, String path, String config) throws Exception {
        // Streams live in projects/<project>/com.garvozo.eventstream/<path>/config.json; a path
        // such as Orders/New becomes nested folders.
        Path file = data.resolve("projects/" + project + "/com.garvozo.eventstream/" + path + "/config.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, STREAM.formatted(config));
    }

    @AfterAll
    static void stop() {
        gateway.close();
    }

    @Test
    void requestToAStreamInAnyCaseBecomesAnEvent() throws Exception {
        PrintStream err = System.err;
        // System.err is swapped for a buffer because the test finds the event in what is printed
        // there; the finally block puts the old stream back even when the send or assertion fails.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // Project and path are given as p and ORDERS/new, yet the log must name P/Orders/New.
            HttpResponse<String> response = gateway.send(TestGateway.client(), "POST",
                "/system/eventstream/p/ORDERS/new?a=1", "order 7", "X-Test", "yes");
            assertStatus(200, response);
        } finally {
            System.setErr(err);
        }
        String logged = log.toString(StandardCharsets.UTF_8);
        // For remoteHost only the key is matched, not its value.
        for (String part : new String[] {"Event on P/Orders/New: payload=order 7", "method=POST", "X-Test=yes",
            "parameters={a=1}", "scheme=http", "remoteAddr=127.0.0.1", "remoteHost="}) {
            assertTrue(logged.contains(part), part + " in " + logged);
        }
    }

    @Test
    void missingOrStoppedStreamGives404() throws Exception {
        assertStatus(404, gateway.send(TestGateway.client(), "POST", "/system/eventstream/P/nothing", "x"));
        // The stream first answers 200; after its config is deleted, eventually keeps asking until
        // the gateway answers 404.
        assertStatus(200, gateway.send(TestGateway.client(), "POST", "/system/eventstream/P/gone", "x"));
        Files.delete(data.resolve("projects/P/com.garvozo.eventstream/gone/config.json"));
        TestGateway.eventually(() -> status("/system/eventstream/P/gone") == 404);
    }

    /**
     * Turns the checked exceptions of send into an unchecked one so the call fits a
     * BooleanSupplier.
     */
    private static int status(String path) {
        try {
            return gateway.send(TestGateway.client(), "POST", path, "x").statusCode();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void requireHttpsRedirects() throws Exception {
        HttpResponse<String> response = gateway.send(TestGateway.client(), "POST", "/system/eventstream/P/tls?x=1", "x");
        assertStatus(302, response);
        // The Location keeps the path and query and switches to the HTTPS port the gateway bound.
        assertEquals("https://localhost:" + gateway.context.getWebResourceManager().getHttpsPort()
            + "/system/eventstream/P/tls?x=1", response.headers().firstValue("Location").orElseThrow());
    }

    @Test
    void requireAuthChecksCredentialsAndRemembersTheUser() throws Exception {
        String url = "/system/eventstream/P/auth";
        HttpClient client = TestGateway.client();
        assertStatus(200, gateway.send(client, "POST", url, "x", "Authorization", basic("ann", "pw")));
        // No credentials this time, yet 200: the same client's cookie manager carries the session
        // in which ann logged in.
        assertStatus(200, gateway.send(client, "POST", url, "x"));

        // A fresh client has no session, so it gets 401 and a challenge with realm "p".
        HttpResponse<String> none = gateway.send(TestGateway.client(), "POST", url, "x");
        assertStatus(401, none);
        assertEquals("BASIC realm=\"p\"", none.headers().firstValue("WWW-Authenticate").orElseThrow());
        // A scheme other than Basic is answered with 401, not 403.
        assertStatus(401, gateway.send(TestGateway.client(), "POST", url, "x", "Authorization", "Bearer t"));
        assertStatus(403, gateway.send(TestGateway.client(), "POST", url, "x", "Authorization", "Basic bm9jb2xvbg=="));
        // bob has valid credentials but not the Admin role.
        assertStatus(403, gateway.send(TestGateway.client(), "POST", url, "x", "Authorization", basic("bob", "pw")));
        // One client keeps one session over both wrong tries: the first gives 401 and the second
        // 403.
        HttpClient retrying = TestGateway.client();
        for (int status : new int[] {401, 403}) {
            assertStatus(status, gateway.send(retrying, "POST", url, "x", "Authorization", basic("ann", "wrong")));
        }
        // Q has no project.json and so no user source, so valid credentials still give 500.
        assertStatus(500, gateway.send(TestGateway.client(), "POST", "/system/eventstream/Q/auth", "x",
            "Authorization", basic("ann", "pw")));
    }
}
