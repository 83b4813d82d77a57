/*
 * Starts one gateway with only the WebDev module over a temporary folder that holds a keystore and
 * a users file with two user sources, then checks what the WebDev servlet returns for resources
 * written into project folders. The tests cover text and file resources, Range requests, each
 * Python method and the shapes of its return value, redirects to HTTPS, Basic authentication,
 * mounted folders, error answers, legacy data.bin resources, reloading after disk changes and the
 * 402 answer once the license state expires. The gateway and data folder are shared by every test,
 * each of which writes its resources under its own names; only the license test starts a second
 * gateway of its own.
 */
package com.garvozo.webdev.gateway;

import com.garvozo.ignition.common.licensing.LicenseState;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.garvozo.webdev.gateway.TestGateway.assertStatus;
import static com.garvozo.webdev.gateway.TestGateway.basic;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The WebDev servlet of a started gateway, serving resources written into its data folder.
 */
class WebDevGatewayTest {

    /**
     * Config of a Python resource; %s takes the per-method settings without the outer braces.
     */
    private static final String PY = """
        {"resource-type": "python-resource", %s}""";

    @TempDir
    static Path data;
    private static TestGateway gateway;

    @BeforeAll
    static void start() throws Exception {
        // Made before the gateway starts; httpsClient later trusts this same keystore.p12.
        TestGateway.keystore(data);
        // Two user sources: users, which project P names, and other, which a resource can pick
        // with user-source.
        Files.writeString(data.resolve("users.json"), """
            {"users": {"ann": {"password": "pw", "roles": ["Admin"]}, "bob": {"password": "pw", "roles": []}},
             "other": {"cy": {"password": "pw", "roles": []}}}""");
        gateway = new TestGateway(data, false);
        gateway.write("projects/P/project.json", "{\"authProfile\": \"users\"}");
    }

    @AfterAll
    static void stop() {
        gateway.close();
    }

    @Test
    void textResourceIsServedInUtf8AndIndexHtmlAtTheRoot() throws Exception {
        // ü and ß in the text check that the body is UTF-8 and that the content type gains
        // charset=utf-8.
        gateway.resource("P", "index.html", "{\"resource-type\": \"text-resource\", \"content-type\": \"text/html\", \"text\": \"<p>Grüße</p>\"}");
        // The same page must answer by its name and at the project root, with or without a
        // trailing slash.
        for (String path : new String[] {"/system/webdev/P/index.html", "/system/webdev/P/", "/system/webdev/P"}) {
            HttpResponse<String> response = gateway.get(path);
            assertStatus(200, response);
            assertEquals("text/html;charset=utf-8", response.headers().firstValue("Content-Type").orElseThrow());
            assertEquals("<p>Grüße</p>", response.body());
        }
    }

    @Test
    void fileResourceAnswersHeadAndRangeRequests() throws Exception {
        // Ten bytes "0123456789", so each expected range and length can be read off the digits.
        gateway.resource("P", "logo", "{\"resource-type\": \"file-resource\", \"content-type\": \"image/png\"}",
            "file.bin", "0123456789");
        HttpResponse<String> whole = gateway.get("/system/webdev/P/logo");
        assertEquals("0123456789", whole.body());
        assertEquals("image/png", whole.headers().firstValue("Content-Type").orElseThrow());
        // HEAD gives 200 and the same Content-Length of 10 as GET, without a body.
        HttpResponse<String> head = gateway.send(TestGateway.client(), "HEAD", "/system/webdev/P/logo", null);
        assertStatus(200, head);
        assertEquals("10", head.headers().firstValue("Content-Length").orElseThrow());

        // Range ends are inclusive: 2-4 is three bytes, "234".
        HttpResponse<String> one = gateway.get("/system/webdev/P/logo", "Range", "bytes=2-4");
        assertStatus(206, one);
        assertEquals("bytes 2-4/10", one.headers().firstValue("Content-Range").orElseThrow());
        assertEquals("234", one.body());

        // Two ranges give a multipart body where each part has its Content-Range line, a blank
        // line, the bytes and then a CRLF before the next delimiter.
        HttpResponse<String> two = gateway.get("/system/webdev/P/logo", "Range", "bytes=0-1,8-9");
        assertStatus(206, two);
        assertTrue(two.headers().firstValue("Content-Type").orElseThrow().startsWith("multipart/byteranges; boundary="));
        assertTrue(two.body().contains("Content-Range: bytes 0-1/10\r\n\r\n01\r\n"), two.body());
        assertTrue(two.body().contains("Content-Range: bytes 8-9/10\r\n\r\n89\r\n"), two.body());

        HttpResponse<String> none = gateway.get("/system/webdev/P/logo", "Range", "bytes=20-30");
        assertStatus(416, none);
        assertEquals("bytes */10", none.headers().firstValue("Content-Range").orElseThrow());
    }

    @Test
    void everyPythonMethodRunsWithTheRequestAndTheSession() throws Exception {
        // Every method is enabled, each with a script that counts calls in the session and echoes
        // chosen request fields.
        String[] methods = {"doGet", "doPost", "doPut", "doDelete", "doHead", "doOptions", "doTrace", "doPatch"};
        StringBuilder config = new StringBuilder();
        String[] files = new String[methods.length * 2];
        for (int i = 0; i < methods.length; i++) {
            config.append(i == 0 ? "" : ", ").append('"').append(methods[i]).append("\": {\"enabled\": true}");
            files[2 * i] = methods[i] + ".py";
            // Each script adds 1 to n in the session and returns a json dict with its method name,
            // n, the listed request keys and the X-Test header.
            files[2 * i + 1] = "def %s(request, session):\n    session['n'] = session.get('n', 0) + 1\n".formatted(methods[i])
                + "    return {'json': {'method': '%s', 'n': session['n'], 'request': dict((k, request[k]) for k in request\n".formatted(methods[i])
                + "        if k in ('scheme', 'remoteAddr', 'remoteHost', 'remainingPath', 'params', 'data', 'postData'))\n"
                + "        , 'header': request['headers'].get('X-Test')}}\n";
        }
        gateway.resource("P", "api", PY.formatted(config), files);

        // One client for all eight calls shares one session, so call i sees n = i + 1; HEAD
        // returns no body, so only its status is checked.
        HttpClient client = TestGateway.client();
        for (int i = 0; i < methods.length; i++) {
            String method = methods[i].substring(2).toUpperCase();
            HttpResponse<String> response = gateway.send(client, method, "/system/webdev/P/api", null);
            assertStatus(200, response);
            if (!method.equals("HEAD")) {
                assertTrue(response.body().contains("\"method\":\"" + methods[i] + "\""), response.body());
                assertTrue(response.body().contains("\"n\":" + (i + 1)), response.body());
            }
        }
        // A fresh client, so n is 1 again; the text after the resource name becomes remainingPath,
        // the repeated a becomes a list, the single b a plain string, and the JSON body appears
        // parsed as both data and postData.
        HttpResponse<String> post = gateway.send(TestGateway.client(), "POST", "/system/webdev/P/api/items/7?a=1&a=2&b=x",
            "{\"k\": [1, true]}", "Content-Type", "application/json", "X-Test", "yes");
        String body = post.body();
        for (String part : new String[] {"\"n\":1", "\"scheme\":\"http\"", "\"remoteAddr\":\"127.0.0.1\"", "\"remoteHost\":",
            "\"remainingPath\":\"/items/7\"", "\"params\":{", "\"a\":[\"1\",\"2\"]", "\"b\":\"x\"", "\"data\":{\"k\":[1,true]}",
            "\"postData\":{\"k\":[1,true]}", "\"header\":\"yes\""}) {
            assertTrue(body.contains(part), part + " in " + body);
        }
    }

    @Test
    void pythonReturnValuesMakeTheResponse() throws Exception {
        // A file outside the resources, which the file return value names by absolute path.
        Path file = data.resolve("page.html");
        Files.writeString(file, "<b>file</b>");
        // The kind parameter picks the return: none writes through servletResponse and returns
        // None, list returns a value that is not a dict, and each other kind returns a dict under
        // that key; r'%s' keeps backslashes of the path as they are.
        gateway.resource("P", "out", PY.formatted("\"doGet\": {\"enabled\": true}"), "doGet.py", """
            def doGet(request, session):
                kind = request['params']['kind']
                if kind == 'none':
                    request['servletResponse'].setStatus(202)
                    request['servletResponse'].getWriter().write('by hand')
                    return None
                if kind == 'list':
                    return ['no', 'dict']
                return {'html': {'html': u'<i>\\u00e9</i>', 'contentType': 'text/html; charset=ISO-8859-1'},
                        'json': {'json': {'a': [1, None]}},
                        'file': {'file': r'%s'},
                        'bytes': {'bytes': 'raw', 'contentType': 'application/x-raw'},
                        'response': {'response': 'plain'}}[kind]
            """.formatted(file));
        // Each row is the kind, the expected Content-Type and the expected body.
        String[][] cases = {
            {"html", "text/html;charset=iso-8859-1", "<i>é</i>"},
            {"json", "application/json", "{\"a\":[1,null]}"},
            {"file", "text/html", "<b>file</b>"},
            {"bytes", "application/x-raw", "raw"},
            {"response", "text/plain;charset=utf-8", "plain"},
        };
        for (String[] c : cases) {
            // Bodies are read as bytes and decoded with the row's charset, so é is compared as
            // ISO-8859-1 for html and as UTF-8 for the rest.
            HttpResponse<byte[]> response = TestGateway.client().send(HttpRequest.newBuilder(
                URI.create(gateway.url("/system/webdev/P/out?kind=" + c[0]))).build(), HttpResponse.BodyHandlers.ofByteArray());
            assertEquals(c[1], response.headers().firstValue("Content-Type").orElseThrow(), c[0]);
            String charset = c[1].contains("iso-8859-1") ? "ISO-8859-1" : "UTF-8";
            assertEquals(c[2], new String(response.body(), charset), c[0]);
        }
        // With None returned, the status and text the script wrote itself are what the client
        // gets.
        HttpResponse<String> none = gateway.get("/system/webdev/P/out?kind=none");
        assertStatus(202, none);
        assertEquals("by hand", none.body());
        assertStatus(500, gateway.get("/system/webdev/P/out?kind=list"));
    }

    @Test
    void pythonMethodThatIsDisabledBlankOrBrokenGives501() throws Exception {
        // doGet is disabled, doPost's body is blank, doPut does not parse and DELETE has no entry;
        // all four must give 501.
        gateway.resource("P", "no", PY.formatted("""
            "doGet": {"enabled": false}, "doPost": {"enabled": true}, "doPut": {"enabled": true}"""),
            "doGet.py", "def doGet(request, session):\n    return {'response': 'off'}\n",
            "doPost.py", "def doPost(request, session):\n    \n",
            "doPut.py", "def doPut(request, session):\n    return {'response': (\n");
        for (String method : new String[] {"GET", "POST", "PUT", "DELETE"}) {
            assertStatus(501, gateway.send(TestGateway.client(), method, "/system/webdev/P/no", null));
        }
    }

    @Test
    void requireHttpsRedirectsToTheHttpsPortWhichServesIt() throws Exception {
        // Only doGet exists, with require-https on; the script answers with the scheme it saw.
        gateway.resource("P", "tls", PY.formatted("\"doGet\": {\"enabled\": true, \"require-https\": true}"),
            "doGet.py", "def doGet(request, session):\n    return {'response': request['scheme']}\n");
        HttpResponse<String> redirect = gateway.get("/system/webdev/P/tls?x=1");
        assertStatus(302, redirect);
        String location = redirect.headers().firstValue("Location").orElseThrow();
        assertEquals("https://localhost:" + gateway.context.getWebResourceManager().getHttpsPort() + "/system/webdev/P/tls?x=1", location);
        // The Location is a full https URL, so send uses it as it stands and the client trusts the
        // test keystore.
        HttpResponse<String> secure = gateway.send(gateway.httpsClient(), "GET", location, null);
        assertStatus(200, secure);
        assertEquals("https", secure.body());
    }

    @Test
    void requireAuthLetsInAUserOfTheUserSourceWithARole() throws Exception {
        // Both resources answer with the session's user, which shows who was let in.
        String script = "def doGet(request, session):\n    return {'response': str(session['user'])}\n";
        gateway.resource("P", "own", PY.formatted("\"doGet\": {\"enabled\": true, \"require-auth\": true, \"user-source\": \"other\"}"),
            "doGet.py", script);
        // ann has Admin but not Op, and is let in, so one of the listed roles is enough.
        gateway.resource("P", "admin", PY.formatted("\"doGet\": {\"enabled\": true, \"require-auth\": true, \"required-roles\": \"Op, Admin\"}"),
            "doGet.py", script);

        HttpResponse<String> ok = gateway.get("/system/webdev/P/admin", "Authorization", basic("ann", "pw"));
        assertStatus(200, ok);
        assertEquals("ann", ok.body());
        assertEquals("cy", gateway.get("/system/webdev/P/own", "Authorization", basic("cy", "pw")).body());
    }

    @Test
    void requireAuthRefusesWhatIsWrong() throws Exception {
        // doGet needs Admin and allows one retry; doPost names a user source that does not exist
        // in users.json.
        gateway.resource("P", "locked", PY.formatted("""
            "doGet": {"enabled": true, "require-auth": true, "required-roles": "Admin", "max-retry-attempts": 1},
            "doPost": {"enabled": true, "require-auth": true, "user-source": "missing"}"""),
            "doGet.py", "def doGet(request, session):\n    return {'response': 'in'}\n",
            "doPost.py", "def doPost(request, session):\n    return {'response': 'in'}\n");
        // Project Q has no project.json, so it names no user source.
        gateway.resource("Q", "locked", PY.formatted("\"doGet\": {\"enabled\": true, \"require-auth\": true}"),
            "doGet.py", "def doGet(request, session):\n    return {'response': 'in'}\n");
        String url = "/system/webdev/P/locked";

        HttpResponse<String> none = gateway.get(url);
        assertStatus(401, none);
        // The challenge's realm is the project name, P.
        assertEquals("BASIC realm=\"P\"", none.headers().firstValue("WWW-Authenticate").orElseThrow());
        assertStatus(401, gateway.get(url, "Authorization", "Bearer token"));
        // A Basic value with no colon between user and password gives 403.
        assertStatus(403, gateway.get(url, "Authorization", "Basic " + Base64.getEncoder().encodeToString("nocolon".getBytes())));
        assertStatus(403, gateway.get(url, "Authorization", basic("bob", "pw")));
        HttpClient client = TestGateway.client();
        // Three wrong passwords on one session: the first two give 401 and the third 403.
        for (int status : new int[] {401, 401, 403}) {
            assertStatus(status, gateway.send(client, "GET", url, null, "Authorization", basic("ann", "wrong")));
        }
        assertStatus(500, gateway.send(TestGateway.client(), "POST", url, "", "Authorization", basic("ann", "pw")));
        // The 500 for Q must say in its body why it failed.
        HttpResponse<String> noSource = gateway.get("/system/webdev/Q/locked", "Authorization", basic("ann", "pw"));
        assertStatus(500, noSource);
        assertTrue(noSource.body().contains("No user source for project."), noSource.body());
    }

    @Test
    void mountedFolderServesItsFilesOnly() throws Exception {
        gateway.write("mounted/app.js", "run()");
        gateway.write("mounted/sub/page.html", "<p>page</p>");
        // secret.txt lies outside the mounted folder, one level above it.
        gateway.write("secret.txt", "hidden words");
        // Backslashes are doubled so a Windows path stays valid inside the JSON string.
        gateway.resource("P", "site", "{\"resource-type\": \"mounted-folder-resource\", \"folder-path\": \""
            + data.resolve("mounted").toString().replace("\\", "\\\\") + "\"}");
        HttpResponse<String> js = gateway.get("/system/webdev/P/site/app.js");
        assertEquals("run()", js.body());
        assertTrue(js.headers().firstValue("Content-Type").orElseThrow().startsWith("text/javascript"));
        HttpResponse<String> html = gateway.get("/system/webdev/P/site/sub/page.html");
        assertEquals("<p>page</p>", html.body());
        assertEquals("text/html", html.headers().firstValue("Content-Type").orElseThrow());
        assertStatus(404, gateway.get("/system/webdev/P/site/missing.txt"));
        // ../.. would reach secret.txt if resolved against the mounted folder; the test requires
        // only that its text is not returned and that the status is 404 or 400.
        HttpResponse<String> out = gateway.get("/system/webdev/P/site/../../secret.txt");
        assertFalse(out.body().contains("hidden words"));
        assertTrue(out.statusCode() == 404 || out.statusCode() == 400, out::body);
    }

    @Test
    void errorsNameWhatIsWrong() throws Exception {
        // An unknown resource type and a config with no type both give 500.
        gateway.resource("P", "odd", "{\"resource-type\": \"odd-resource\"}");
        gateway.resource("P", "empty", "{}");
        // A missing project and a missing resource give 404 bodies that name what was not found.
        HttpResponse<String> project = gateway.get("/system/webdev/Nope/x");
        assertStatus(404, project);
        assertTrue(project.body().contains("Nope"), project.body());
        HttpResponse<String> resource = gateway.get("/system/webdev/P/not/here");
        assertStatus(404, resource);
        assertTrue(resource.body().contains("not/here"), resource.body());
        assertStatus(500, gateway.get("/system/webdev/P/odd"));
        assertStatus(500, gateway.get("/system/webdev/P/empty"));
        // A project name starting with a digit gives 404 as well.
        assertStatus(404, gateway.get("/system/webdev/9P/x"));
        // without the Event Stream module there is no eventstream servlet
        assertStatus(404, gateway.get("/system/eventstream/P/x"));
    }

    @Test
    void legacyDataBinResourcesAreServed() throws Exception {
        // Legacy resources are XML property lists in data.bin; each property has a name, a type
        // and a text value.
        String xml = "<properties><property name=\"resource-type\" type=\"string\">%s</property>%s</properties>";
        String prop = "<property name=\"%s\" type=\"%s\">%s</property>";
        gateway.write("legacy/a.txt", "mounted");
        // resource() makes the folder and config.json, which is then deleted, leaving data.bin
        // alone to describe old/text.
        gateway.resource("P", "old/text", "{}");
        Files.delete(data.resolve("projects/P/com.garvozo.webdev/resources/old/text/config.json"));
        gateway.write("projects/P/com.garvozo.webdev/resources/old/text/data.bin", xml.formatted("text-resource",
            prop.formatted("content-type", "string", "text/css") + prop.formatted("text", "string", "b {}")));
        // A bytes property carries the file's contents in Base64.
        gateway.write("projects/P/com.garvozo.webdev/resources/old/file/data.bin", xml.formatted("file-resource",
            prop.formatted("bytes", "bytes", Base64.getEncoder().encodeToString("PDF".getBytes()))));
        // doGet.code holds only the indented body of the function, not its def line.
        gateway.write("projects/P/com.garvozo.webdev/resources/old/py/data.bin", xml.formatted("python-resource",
            prop.formatted("doGet.enabled", "boolean", "true") + prop.formatted("doGet.code", "string", "    return {'response': 'py'}")));
        gateway.write("projects/P/com.garvozo.webdev/resources/old/dir/data.bin", xml.formatted("mounted-folder-resource",
            prop.formatted("folder-path", "string", data.resolve("legacy"))));

        HttpResponse<String> text = gateway.get("/system/webdev/P/old/text");
        assertEquals("b {}", text.body());
        assertEquals("text/css;charset=utf-8", text.headers().firstValue("Content-Type").orElseThrow());
        assertEquals("PDF", gateway.get("/system/webdev/P/old/file").body());
        assertEquals("py", gateway.get("/system/webdev/P/old/py").body());
        assertEquals("mounted", gateway.get("/system/webdev/P/old/dir/a.txt").body());
    }

    @Test
    void changesOnDiskAreServedWithoutARestart() throws Exception {
        // Text resource with no content-type.
        String text = "{\"resource-type\": \"text-resource\", \"text\": \"%s\"}";
        gateway.resource("P", "news", text.formatted("old"));
        assertEquals("old", gateway.get("/system/webdev/P/news").body());
        // The project New does not exist yet, so its root gives 404 before the files are written.
        assertStatus(404, gateway.get("/system/webdev/New/"));
        gateway.resource("P", "news", text.formatted("new"));
        gateway.resource("New", "index.html", text.formatted("created"));
        // The new text and the new project are picked up by a later poll, so both checks wait with
        // eventually.
        TestGateway.eventually(() -> body("/system/webdev/P/news").equals("new"));
        TestGateway.eventually(() -> body("/system/webdev/New/").equals("created"));
    }

    /**
     * Turns the checked exceptions of get into an unchecked one so the call fits a
     * BooleanSupplier.
     */
    private static String body(String path) {
        try {
            return gateway.get(path).body();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void everyPathAnswers402OnceTheTrialHasExpired(@TempDir Path other) throws Exception {
        // A gateway of its own over another folder, so an expired license here can't touch the
        // shared one; true adds the Event Stream module so its path can be checked too.
        try (TestGateway expired = new TestGateway(other, true)) {
            expired.resource("P", "index.html", "{\"resource-type\": \"text-resource\", \"text\": \"hi\"}");
            assertStatus(200, expired.get("/system/webdev/P/"));
            // A license state whose instant is one second in the past; after it, every path must
            // give 402.
            GatewayHook.get(expired.context).notifyLicenseStateChanged(new LicenseState(Instant.now().minusSeconds(1)));
            for (String path : new String[] {"/system/webdev/P/", "/system/webdev/", "/system/eventstream/P/s"}) {
                assertStatus(402, expired.get(path));
            }
            // POST is refused with 402 as well, not only GET.
            assertStatus(402, expired.send(TestGateway.client(), "POST", "/system/webdev/P/", "x"));
        }
    }
}
