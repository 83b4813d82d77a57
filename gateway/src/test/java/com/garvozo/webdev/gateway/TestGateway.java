/*
 * Runs a gateway through its launcher over a given data folder with the WebDev module, and with
 * the Event Stream module when asked, and gives tests the means to call it over HTTP. Tests build
 * one, write project files with write or resource, send requests with get or send, and close it to
 * stop the launcher. URLs are built from the HTTP port the started context reports, so the chosen
 * port never has to be known in advance. Static helpers give cookie-keeping clients, Basic
 * credentials, status assertions, polling waits and a keytool-made keystore that httpsClient
 * trusts.
 */
package com.garvozo.webdev.gateway;

import com.garvozo.ignition.gateway.GatewayLauncher;
import com.garvozo.ignition.gateway.model.GatewayContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The gateway started by its launcher on free ports over a test data folder, with clients to call
 * it over HTTP.
 */
final class TestGateway implements AutoCloseable {

    /**
     * The same password opens the keystore for the launcher, for keytool in keystore() and for
     * httpsClient().
     */
    static final String PASSWORD = GatewayLauncher.DEFAULT_KEYSTORE_PASSWORD;

    final Path data;
    final GatewayContext context;
    private final GatewayLauncher launcher;

    TestGateway(Path data, boolean eventStream) throws Exception {
        this.data = data;
        // LinkedHashMap keeps insertion order, so the WebDev module id is always the first entry
        // start receives.
        Map<String, String> modules = new LinkedHashMap<>();
        modules.put("com.garvozo.webdev", GatewayHook.class.getName());
        if (eventStream) {
            modules.put("com.garvozo.eventstream", "com.garvozo.eventstream.gateway.EventStreamGatewayHook");
        }
        // Ports of 0 let the launcher pick free ports; url() and the tests read the bound ones
        // back from the context.
        launcher = new GatewayLauncher(data, 0, 0, PASSWORD);
        context = launcher.start(modules);
    }

    /**
     * Writes a file of the data folder, making its folders.
     */
    void write(String path, String text) throws IOException {
        Path file = data.resolve(path);
        // Parent folders are made first, so nested paths need no set-up.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /**
     * A WebDev resource of project P: its config.json and its other files, given as name, text.
     */
    void resource(String project, String path, String config, String... files) throws IOException {
        // Resources live in projects/<project>/com.garvozo.webdev/resources/<path>/, with
        // config.json beside the extra files.
        String dir = "projects/" + project + "/com.garvozo.webdev/resources/" + path + "/";
        write(dir + "config.json", config);
        // files must hold name, text pairs: for example {"a.txt", "x", "b.txt", "y"} writes two
        // files.
        for (int i = 0; i < files.length; i += 2) {
            write(dir + files[i], files[i + 1]);
        }
    }

    String url(String path) {
        return "http://localhost:" + context.getWebResourceManager().getHttpPort() + path;
    }

    /**
     * A client that keeps its session cookie.
     */
    static HttpClient client() {
        // Each call gives a new cookie jar, so a fresh client starts without a session while a
        // reused one keeps its own.
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    HttpResponse<String> get(String path, String... headers) throws Exception {
        // Sent from a fresh client with no body, so no session carries over between get calls.
        return send(client(), "GET", path, null, headers);
    }

    HttpResponse<String> send(HttpClient client, String method, String path, String body, String... headers)
        throws Exception {
        // A path starting with http is taken as the full URI, which lets tests follow a Location
        // to the HTTPS port; a null body sends none.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : url(path)))
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        // headers come as name, value pairs.
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    static String basic(String user, String password) {
        // Basic scheme with user:password in Base64; getBytes() uses the platform charset.
        return "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
    }

    static void assertStatus(int status, HttpResponse<?> response) {
        // The failure message, built only when the check fails, names the URI and the body.
        assertEquals(status, response.statusCode(), () -> response.uri() + ": " + response.body());
    }

    /**
     * Waits, up to a few project polls, until the condition holds.
     */
    static void eventually(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 50 times 100 ms apart, about five seconds; the final assertTrue checks once
        // more, so a condition that turns true after the last sleep still passes.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * keystore.p12 in the data folder, made with the JDK's keytool for localhost.
     */
    static void keystore(Path data) throws Exception {
        // Runs keytool from the JDK running the tests, found through java.home, to make an RSA key
        // pair for CN and SAN localhost in keystore.p12.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-alias", "gateway", "-keyalg", "RSA", "-storetype", "PKCS12", "-dname", "CN=localhost",
            "-ext", "san=dns:localhost", "-keystore", data.resolve("keystore.p12").toString(),
            "-storepass", PASSWORD).redirectErrorStream(true).start();
        // The output, with stderr merged in, is read to its end before waitFor so a full pipe
        // cannot stall keytool; exit code 0 is required.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
    }

    /**
     * A client that trusts the data folder's keystore.
     */
    HttpClient httpsClient() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(data.resolve("keystore.p12").toFile())) {
            store.load(in, PASSWORD.toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust managers come from the same keystore, so the gateway's self-signed localhost
        // certificate is accepted.
        trust.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // null key managers mean the client sends no certificate of its own.
        ssl.init(null, trust.getTrustManagers(), null);
        return HttpClient.newBuilder().sslContext(ssl).build();
    }

    @Override
    public void close() {
        launcher.stop();
    }
}
