/*
 * Serves a WebDev Python resource by running a Jython function, chosen by HTTP method, that is
 * compiled from project configuration. The constructor reads one MethodObject per name in
 * PythonResource.METHODS and compiles each enabled, non-blank script into methodHandlers. Each do*
 * override sets logging MDC keys and hands the request to doRequest under the matching function
 * name. doRequest enforces HTTPS and Basic authentication as configured, builds a request
 * dictionary with wrapRequest, and runs the function inside a pushed ScriptContext with the
 * gateway class loader. It then turns the returned dictionary into a file, bytes, HTML, JSON or
 * text response, and passes a per-project PyDictionary kept on the HTTP session to every call as
 * its session argument.
 */
package com.garvozo.webdev.gateway.handlers;

import com.garvozo.ignition.common.Base64;
import com.garvozo.ignition.common.JsonUtilities;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.gson.JsonElement;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.common.project.GlobalProps;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionNotFoundException;
import com.garvozo.ignition.common.script.JythonExecException;
import com.garvozo.ignition.common.script.ScriptContext;
import com.garvozo.ignition.common.script.ScriptFunction;
import com.garvozo.ignition.common.script.ScriptManager;
import com.garvozo.ignition.common.script.builtin.SystemUtilities;
import com.garvozo.ignition.common.script.typing.ExtensionFunctionDescriptor;
import com.garvozo.ignition.common.user.AuthenticatedUser;
import com.garvozo.ignition.common.user.SimpleAuthChallenge;
import com.garvozo.ignition.common.util.LogUtil;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.project.ProjectManager;
import com.garvozo.webdev.common.MethodObject;
import com.garvozo.webdev.common.WebDevModule;
import com.garvozo.webdev.common.resources.PythonResource;
import com.garvozo.webdev.gateway.WebDevTagReferenceLocation;
import com.garvozo.webdev.gateway.servlets.PathParser;

import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.ParseException;
import org.apache.http.entity.ContentType;
import org.json.JSONException;
import org.python.core.Py;
import org.python.core.PyDictionary;
import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PyTuple;
import org.slf4j.MDC;

/**
 * The constructor fills both maps, and request handling only reads them afterwards.
 */
public class PythonResourceHandler extends BaseHandler {

    /**
     * Content types that wrapRequest reads as text. Matching is exact, so a value with parameters
     * such as "application/xml; charset=UTF-8" is not found here and is read as raw bytes unless
     * it starts with "text/".
     */
    private static final Set<String> TEXT_TYPES = Set.of(
        "application/json",
        "application/javascript",
        "application/xml",
        "text/plain",
        "text/html",
        "text/css",
        "text/csv",
        "text/xml"
    );

    private final GatewayContext context;
    private final String projectName;
    /**
     * Used by toString(method). doRequest uses its own path parameter instead for the Basic realm
     * and the script context description.
     */
    private final PathParser path;
    /**
     * Passed to scripts unchanged as request["remainingPath"].
     */
    private final String remainingPath;

    private static final LoggerEx log = LogUtil.getLogger("WebDev.PythonResource");

    /**
     * Maps a function name such as "doGet" to its compiled function. A name is missing when its
     * method is disabled, has blank code or failed to compile, and doRequest answers that method
     * with 501.
     */
    private final Map<String, ScriptFunction> methodHandlers = new HashMap<>();
    /**
     * Holds settings for every name in PythonResource.METHODS, disabled ones included, so
     * doRequest finds settings for any method that has a handler.
     */
    private final Map<String, MethodObject> methodObjects = new HashMap<>();

    public PythonResourceHandler(
            GatewayContext context,
            String projectName,
            PathParser path,
            JsonObject config,
            String remainingPath) {

        this.context = context;
        this.projectName = projectName;
        this.path = path;
        this.remainingPath = remainingPath;

        ProjectManager pm = context.getProjectManager();
        ScriptManager manager = pm.getProjectScriptManager(projectName);
        assert manager != null;

        for (String method : PythonResource.METHODS) {
            // A method absent from config reads as an empty object, so Gson builds a MethodObject
            // with no fields taken from config.
            JsonElement json = JsonUtilities.readObject(config, method).orElse(new JsonObject());
            MethodObject methodProps = WebDevModule.GSON.fromJson(json, MethodObject.class);
            methodObjects.put(method, methodProps);
            String code = methodProps.code;

            // Only enabled methods with non-blank code are compiled; the others keep their
            // settings but get no handler.
            if (methodProps.enabled && !StringUtils.isBlank(methodProps.code)) {
                ExtensionFunctionDescriptor desc =
                        new ExtensionFunctionDescriptor.Builder(method)
                                .param("request")
                                .param("session")
                                .build();
                // Prepends a def header taking request and session, so the stored body becomes the
                // function that compileFunction is asked to return by the same name.
                code = desc.buildDef() + code;

                Thread currentThread = Thread.currentThread();
                // Saved so the finally block can restore the caller's context class loader whether
                // or not compilation fails.
                ClassLoader currentClassLoader = currentThread.getContextClassLoader();

                try {
                    // Compile with the gateway classloader as the context classloader
                    currentThread.setContextClassLoader(GatewayContext.class.getClassLoader());
                    // The filename label looks like "<proj/res:doGet>", so parse errors and
                    // tracebacks point at this resource and method.
                    ScriptFunction function = manager.compileFunction(String.format("<%s>", toString(method)), method, code);
                    methodHandlers.put(method, function);
                } catch (PyException
                         | JythonExecException
                         | ScriptManager.UndefinedFunctionException e) {
                    // A parse error is logged, not thrown, and the method is left out of
                    // methodHandlers, so the resource still loads and that method answers 501.
                    log.error("Parse Error in " + method + " script.", e);
                } finally {
                    currentThread.setContextClassLoader(currentClassLoader);
                }
            }
        }
    }

    /**
     * Names session attributes per project. For example, projectName "demo" and purpose "dict"
     * give "webdev-demo-dict", so every resource of one project shares them within an HTTP
     * session.
     */
    private String sessionKey(String purpose) {
        return String.format("webdev-%s-%s", projectName, purpose);
    }

    /**
     * Runs one request through these steps in order: handler present (else 501), HTTPS if required
     * (else redirect), session dictionary, optional Basic auth with a retry limit and roles, then
     * the script and the response writing. Each failure path writes an error and returns, so no
     * later step runs.
     */
    private void doRequest(
            PathParser path,
            HttpServletRequest req,
            HttpServletResponse resp,
            String method) throws IOException {

        ScriptFunction func = methodHandlers.get(method);
        if (func == null) {
            resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
            return;
        }

        if (methodObjects.get(method).requireHttps && !req.isSecure()) {
            String redirectUrl = String.format(
                    "https://%s:%s%s",
                    req.getServerName(),
                    context.getWebResourceManager().getHttpsPort(),
                    req.getRequestURI());
            if (req.getQueryString() != null) {
                redirectUrl += String.format("?%s", req.getQueryString());
            }
            resp.sendRedirect(redirectUrl);
            return;
        }

        PyDictionary session;
        // The dictionary is created once per HTTP session and project, and the same object is
        // reused afterwards, so values the script puts in it persist across requests.
        // getSession(true) creates the session if needed.
        String dictKey = sessionKey("dict");
        session = (PyDictionary) req.getSession(true).getAttribute(dictKey);
        if (session == null) {
            session = new PyDictionary();
            req.getSession().setAttribute(dictKey, session);
        }

        // Empty when the project's props are not found, because the mapper returns null. Later
        // code then has no auth-profile fallback and sets no script defaults.
        Optional<GlobalProps> projectProps = Optional.of(context.getProjectManager())
                .map(pm -> {
                    try {
                        return pm.getProjectProps(projectName);
                    } catch (ResourceCollectionNotFoundException e) {
                        return null;
                    }
                });

        // Do authentication here
        if (methodObjects.get(method).requireAuth) {
            String authKey = sessionKey("user");
            // A user already stored on the HTTP session under the project's "user" key skips the
            // credential checks below.
            AuthenticatedUser user = (AuthenticatedUser) req.getSession(true).getAttribute(authKey);

            if (user == null) {
                String auth = req.getHeader("Authorization");

                // A missing, blank or non-Basic header gets a 401 with a challenge that names the
                // project as realm. The scheme check ignores case.
                if (!StringUtils.isNotBlank(auth) || !auth.toUpperCase().startsWith("BASIC ")) {
                    resp.setHeader("WWW-Authenticate", String.format("BASIC realm=\"%s\"", path.getProject()));
                    resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }

                // Drops the six characters of "Basic " before Base64 decoding.
                String userpassEncoded = auth.substring(6);
                String decoded = new String(Base64.decode(userpassEncoded), StandardCharsets.UTF_8);
                // Split only on the first colon; the password may contain colons
                String[] split = decoded.split(":", 2);
                // A decoded value with no colon splits into one element and gets a 403. For
                // example, "user:pa:ss" splits into "user" and "pa:ss".
                if (split.length != 2) {
                    resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Malformed auth request.");
                    return;
                }

                SimpleAuthChallenge challenge = new SimpleAuthChallenge(split[0], split[1]);

                // A per-method user source wins; otherwise the project's auth profile is used.
                // Having neither gives a 500.
                String userSource = methodObjects.get(method).userSource;

                if (StringUtils.isBlank(userSource)) {
                    userSource = projectProps
                        .map(GlobalProps::getAuthProfileName)
                        .orElse("");
                    if (StringUtils.isBlank(userSource)) {
                        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No user source for project.");
                        return;
                    }
                }

                try {
                    // Any exception from looking up the profile or authenticating, including an
                    // unknown source name, is caught below and answered with a 500.
                    user = context.getUserSourceManager().getProfile(userSource).authenticate(challenge);
                    if (user == null) {
                        // Failed attempts are counted in the session dictionary, and the count is
                        // compared before it is incremented. With maxRetryAttempts 2, counts 0, 1
                        // and 2 get 401 challenges, and the fourth failure onward gets 403.
                        int retryAttempts = 0;
                        if (session.get("retryAttempts") != null) {
                            retryAttempts = TypeUtilities.toInteger(session.get("retryAttempts"));
                        }
                        if (retryAttempts <= methodObjects.get(method).maxRetryAttempts) {
                            resp.setHeader("WWW-Authenticate", String.format("BASIC realm=\"%s\"", path.getProject()));
                            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Access denied.");
                            retryAttempts++;
                            session.put(
                                    Py.java2py("retryAttempts"),
                                    Py.java2py(retryAttempts));
                            return;
                        } else {
                            resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Access denied.");
                            return;
                        }
                    }

                    String[] roles;
                    // Role names are comma-separated and trimmed, and holding any one of them
                    // passes. For example, "Admin, Operator" accepts a user with Operator. A blank
                    // value means no role check.
                    String rolesStr = methodObjects.get(method).requiredRoles;
                    if (StringUtils.isNotBlank(rolesStr)) {
                        roles = StringUtils.split(rolesStr, ',');
                        boolean found = false;
                        for (String role : roles) {
                            if (user.getRoles().contains(role.trim())) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Access denied.");
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Logged only at debug level; the client sees a generic 500.
                    log.debug("Error authenticating.", e);
                    resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error authenticating.");
                    return;
                }
            }
            // Exposes the user to the script as session["user"].
            session.put(
                    Py.java2py("user"),
                    Py.java2py(user));
        }
        // Reads the request body here; wrapRequest uses the content type to pick the form that
        // data takes.
        PyDictionary request = wrapRequest(req, resp);

        // Fetched for each request. A null manager ends with a 500 before any script runs.
        ScriptManager manager = context.getProjectManager().getProjectScriptManager(projectName);

        if (manager == null) {
            log.errorf("Unable to retrieve script manager for project %s", projectName);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }

        // Run the script with the gateway classloader as the context classloader
        Thread currentThread = Thread.currentThread();
        ClassLoader currentClassLoader = currentThread.getContextClassLoader();
        // Swapped so the script runs with the gateway class loader, and restored in the finally
        // block below even when the script throws.
        currentThread.setContextClassLoader(GatewayContext.class.getClassLoader());

        // The pushed context names the project and sets a "WebDev - proj:res:doGet" description
        // and a tag reference location. It is popped when the try block closes.
        try (ScriptContext.ContextCloseable ignored = ScriptContext.push((ctx) -> {
            ctx.project(projectName)
                    .description(String.format(
                            "WebDev - %s:%s:%s",
                            path.getProject(),
                            path.getResource(),
                            method))
                    .tagReferenceLocation(new WebDevTagReferenceLocation(
                            path.getProject(),
                            path.getResource(),
                            method));
            // The default datasource and tag provider are set only when project props were found.
            projectProps.ifPresent(props -> ctx
                    .datasource(props.getDefaultDatasourceName())
                    .tagProvider(props.getDefaultSQLTagsProviderName()));
        })) {
            // The compiled function receives the request and session dictionaries as its two
            // arguments.
            PyObject retVal = func.invoke(new PyObject[] { request, session });

            // A None or null result writes nothing here and leaves the response as the script left
            // it, for instance after the script wrote through servletResponse.
            if (retVal != null && Py.None != retVal) {
                // Keys are tried in a fixed order and the first one present wins: file, bytes,
                // html, json, response. A non-mapping return value gives a 500.
                if (retVal.isMappingType()) {

                    // The file path is used as given. A file that does not exist gives a 404 with
                    // the path as the message.
                    String filePath = extract(retVal, "file", String.class);
                    if (filePath != null) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            String contentType = extract(retVal, "contentType", String.class);
                            if (contentType == null) {
                                // Without a contentType key, the type is guessed from the file,
                                // and the guess may be null.
                                contentType = Files.probeContentType(file.toPath());
                            }
                            resp.setContentType(contentType);
                            resp.setContentLengthLong(file.length());
                            try (FileInputStream fis = new FileInputStream(file)) {
                                IOUtils.copy(fis, resp.getOutputStream());
                            }
                        } else {
                            resp.sendError(HttpServletResponse.SC_NOT_FOUND, filePath);
                        }
                    } else {
                        byte[] responseBytes = extract(retVal, "bytes", byte[].class);
                        if (responseBytes != null) {
                            // Bytes default to application/octet-stream, and no charset is set in
                            // this branch.
                            resp.setContentType(getContentType(retVal, "application/octet-stream"));
                            IOUtils.write(responseBytes, resp.getOutputStream());
                        } else {
                            String html = extract(retVal, "html", String.class);
                            String userType = getContentType(retVal, null);
                            // The charset comes from a charset parameter in the script's
                            // contentType, else UTF-8. It is set before getWriter because the
                            // writer's encoding is fixed when the writer is obtained.
                            Charset charset = extractCharset(userType);
                            resp.setCharacterEncoding(charset.name());
                            try (PrintWriter writer = resp.getWriter()) {
                                if (html != null) {
                                    // This content type is set after getWriter, so the encoding
                                    // chosen above stays in force.
                                    resp.setContentType(getContentType(retVal, "text/html"));
                                    writer.write(html);
                                } else if (retVal.__contains__(Py.newStringOrUnicode("json"))) {
                                    PyObject json = retVal.__getitem__(Py.newStringOrUnicode("json"));
                                    resp.setContentType(getContentType(retVal, "application/json"));
                                    // A string is written as is, without encoding; any other value
                                    // is JSON-encoded.
                                    if (json instanceof PyString) {
                                        writer.write(json.toString());
                                    } else {
                                        writer.write(SystemUtilities.jsonEncode(json));
                                    }
                                } else {
                                    String response = extract(retVal, "response", String.class);
                                    if (response == null) {
                                        // Reached when none of the known keys is present, or when
                                        // the response value converts to null.
                                        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No response from " + toString(method));
                                    } else {
                                        resp.setContentType(getContentType(retVal, "text/plain"));
                                        writer.write(response);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    log.warnf(
                            "Return value should be a dictionary, not a: %s",
                            retVal);
                    resp.sendError(
                            HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                            "Bad return value from dynamic web target.");
                }
            } else {
                log.tracef("%s() returned None", toString(method));
            }

        } catch (Exception e) {
            // Any failure in the script or in writing the response is logged and answered with a
            // 500 that carries the exception message.
            log.errorf("Error executing %s", toString(method), e);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        } finally {
            currentThread.setContextClassLoader(currentClassLoader);
        }
    }

    /**
     * Returns the charset parameter of contentType; for example, "text/csv; charset=ISO-8859-1"
     * gives ISO-8859-1. A null value, a type without a charset, or an unparsable or unsupported
     * one gives UTF-8.
     */
    private Charset extractCharset(String contentType) {
        if (contentType != null) {
            ContentType parsedType;
            try {
                parsedType = ContentType.parse(contentType);
            } catch (ParseException | UnsupportedCharsetException e) {
                log.warnf("Unable to parse provided Content-Type value, serving content as UTF-8", e);
                //fall back to default if our provided value is malformed or unsupported
                return StandardCharsets.UTF_8;
            }

            if (parsedType.getCharset() != null) {
                return parsedType.getCharset();
            }
        }
        return StandardCharsets.UTF_8;
    }

    /**
     * The default applies only when the key is absent. A present key whose value converts to null
     * returns null.
     */
    private static String getContentType(PyObject dict, String defaultValue) {
        if (dict.__contains__(Py.newStringOrUnicode("contentType"))) {
            return extract(dict, "contentType", String.class);
        } else {
            return defaultValue;
        }
    }

    /**
     * Reads dict[key], converts it to Java and coerces it to type, returning null when the key is
     * absent. The cast is unchecked, so callers rely on coerceNullSafe returning the requested
     * type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T extract(PyObject dict, String key, Class<T> type) {
        PyString pykey = Py.newStringOrUnicode(key);
        if (dict.__contains__(pykey)) {
            PyObject obj = dict.__getitem__(pykey);
            return (T) TypeUtilities.coerceNullSafe(obj.__tojava__(Object.class), type);
        } else {
            return null;
        }
    }

    /**
     * Builds the request argument for scripts: scheme, remote address and host, remainingPath,
     * headers, params, the raw servlet request and response, the gateway context, and the body as
     * data, plus postData for POST.
     */
    private PyDictionary wrapRequest(
            HttpServletRequest req,
            HttpServletResponse resp) throws IOException {

        Map<PyObject, PyObject> map = new HashMap<>();

        map.put(Py.java2py("scheme"), Py.java2py(req.getScheme()));
        map.put(Py.java2py("remoteAddr"), Py.java2py(req.getRemoteAddr()));
        map.put(Py.java2py("remoteHost"), Py.java2py(req.getRemoteHost()));
        map.put(Py.java2py("remainingPath"), Py.java2py(remainingPath));

        // Build the headers dictionary

        Enumeration<String> headers = req.getHeaderNames();
        PyDictionary headerDict = new PyDictionary();
        while (headers.hasMoreElements()) {
            String hName = headers.nextElement();
            List<String> values = Collections.list(req.getHeaders(hName));
            // A header with one value maps to a string and one with several maps to a tuple in
            // arrival order. A header with zero values adds no key.
            if (values.size() == 1) {
                headerDict.__setitem__(hName, Py.java2py(values.get(0)));
            } else if (values.size() > 1) {
                PyObject[] pyValues = new PyObject[values.size()];
                for (int i = 0; i < values.size(); i++) {
                    pyValues[i] = Py.java2py(values.get(i));
                }
                headerDict.__setitem__(hName, new PyTuple(pyValues));
            }
        }

        map.put(Py.java2py("headers"), headerDict);

        // Build the parameters dictionary

        Enumeration<String> parameters = req.getParameterNames();
        PyDictionary paramDict = new PyDictionary();
        while (parameters.hasMoreElements()) {
            String pName = parameters.nextElement();
            String[] values = req.getParameterValues(pName);
            // Parameters follow the same rule as headers: one value gives a string, several give a
            // tuple.
            if (values != null && values.length == 1) {
                paramDict.__setitem__(pName, Py.java2py(values[0]));
            } else if (values != null && values.length > 1) {
                PyObject[] pyValues = new PyObject[values.length];
                for (int i = 0; i < values.length; i++) {
                    pyValues[i] = Py.java2py(values[i]);
                }
                paramDict.__setitem__(pName, new PyTuple(pyValues));
            }
        }
        map.put(Py.java2py("params"), paramDict);

        // Get the raw servlet data, useful for low level operations (such as reading a stream)

        map.put(Py.java2py("servletRequest"), Py.java2py(req));
        map.put(Py.java2py("servletResponse"), Py.java2py(resp));
        map.put(Py.java2py("context"), Py.java2py(context));

        // A missing Content-Type becomes an empty string, which takes the raw-bytes branch.
        String contentType = StringUtils.defaultString(req.getContentType());

        Object data;

        // This is a prefix match, so "application/json; charset=UTF-8" is decoded as JSON too. A
        // decode failure keeps the text instead.
        if (contentType.startsWith("application/json")) {
            String jsonString = readAll(req);
            try {
                data = SystemUtilities.jsonDecode(jsonString);
            } catch (JSONException e) {
                log.warn("Unable to parse JSON POST data.", e);
                data = jsonString; // Return it as a string
            }
        } else if (StringUtils.isNotBlank(contentType)
                   && (TEXT_TYPES.contains(contentType) || contentType.startsWith("text/"))) {
            // Text types are read through the request's reader, so the request's character
            // encoding applies.
            data = readAll(req);
        } else {
            // The stream is consumed and closed here, before the script runs.
            try (ServletInputStream inputStream = req.getInputStream()) {
                // Everything else is read as raw bytes
                data = IOUtils.toByteArray(inputStream);
            }
        }

        if(data != null) {
            // postData holds the same value as data and is set only for POST requests.
            if("POST".equalsIgnoreCase(req.getMethod())) {
                map.put(Py.java2py("postData"), Py.java2py(data));
            }
            map.put(Py.java2py("data"), Py.java2py(data));
        }

        return new PyDictionary(map);
    }

    /**
     * Reads line by line, so line endings become '\n' and every line, the last included, ends with
     * one. For example, "a\r\nb" becomes "a\nb\n", and an empty body gives an empty string.
     */
    private static String readAll(HttpServletRequest req) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        try (BufferedReader reader = req.getReader()) {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Builds a label like "proj/res:doGet", used in compile names, log lines and error messages.
     */
    private String toString(String method) {
        return String.format(
                "%s/%s:%s",
                path.getProject(),
                path.getResource(),
                method);
    }

    /**
     * Adds method, project and route-path to the SLF4J MDC for the log lines of this request. The
     * returned Closeable removes the same three keys.
     */
    private Closeable mdcSet(final String method, final PathParser path) {
        MDC.put("method", method);
        MDC.put("project", path.getProject());
        MDC.put("route-path", path.getResource());
        return () -> {
            MDC.remove("method");
            MDC.remove("project");
            MDC.remove("route-path");
        };
    }

    /**
     * The verb overrides differ only in the MDC method name and the script function they run; for
     * example, GET runs doGet.
     */
    @Override
    public void doGet(PathParser path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        try (Closeable ignored = mdcSet("GET", path)) {
            doRequest(path, req, resp, "doGet");
        }
    }

    @Override
    public void doPost(PathParser path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        try (Closeable ignored = mdcSet("POST", path)) {
            doRequest(path, req, resp, "doPost");
        }
    }

    @Override
    public void doPut(PathParser path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        try (Closeable ignored = mdcSet("PUT", path)) {
            doRequest(path, req, resp, "doPut");
        }
    }

    @Override
    public void doDelete(PathParser path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        try (Closeable ignored = mdcSet("DELETE", path)) {
            doRequest(path, req, resp, "doDelete");
        }
    }

    @Override
    public void doHead(PathParser path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        try (Closeable ignored = mdcSet("HEAD", path)) {
            doRequest(path, req, resp, "doHead");
        }
    }

    @Override
    public void doOptions(PathParser path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        try (Closeable ignored = mdcSet("OPTIONS", path)) {
            doRequest(path, req, resp, "doOptions");
        }
    }

    @Override
    public void doTrace(PathParser path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        try (Closeable ignored = mdcSet("TRACE", path)) {
            doRequest(path, req, resp, "doTrace");
        }
    }

    @Override
    public void doPatch(PathParser path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        try (Closeable ignored = mdcSet("PATCH", path)) {
            doRequest(path, req, resp, "doPatch");
        }
    }
}
