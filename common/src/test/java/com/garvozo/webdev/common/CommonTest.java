/*
 * Unit tests for the common serialization helpers: the GSON adapter of MethodObject, the JSON
 * round trip of HttpSourceConfig, the def line wrapped around saved Python code, and the
 * conversion of a legacy data.bin property set into a config object. The last test traces the
 * whole legacy path: XML under data.bin, then a PropertySet, then a JsonObject, then a
 * MethodObject read with the same adapter the editors use.
 */
package com.garvozo.webdev.common;

import com.garvozo.ignition.common.config.PropertySet;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.common.gson.JsonParser;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.util.ResourceUtil;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.webdev.common.eventstream.HttpSourceConfig;
import com.garvozo.webdev.common.resources.PythonResource;
import com.garvozo.webdev.common.resources.ResourceUtils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommonTest {

    @Test
    void methodObjectRoundTripsUnderItsKeysAndKeepsDefaultsForMissingOnes() {
        MethodObject method = new MethodObject();
        // The code holds a tab, quotes and HTML characters, so the contains check below passes
        // only if WebDevModule.GSON writes them without HTML escaping.
        method.code = "\treturn {'html': '<b>&</b>'}";
        method.enabled = true;
        method.requireHttps = true;
        method.requireAuth = true;
        method.userSource = "default";
        method.requiredRoles = "Admin, Operator";
        method.maxRetryAttempts = 5;

        String json = WebDevModule.GSON.toJson(method);
        // The tree is read by the hyphenated keys the adapter writes, not by the field names.
        JsonObject tree = JsonParser.parseString(json).getAsJsonObject();
        assertEquals("Admin, Operator", tree.get("required-roles").getAsString());
        assertEquals(5, tree.get("max-retry-attempts").getAsInt());
        assertTrue(json.contains("<b>&</b>"), "HTML characters are written literally");

        MethodObject back = WebDevModule.GSON.fromJson(json, MethodObject.class);
        assertEquals(method.code, back.code);
        assertTrue(back.enabled && back.requireHttps && back.requireAuth);
        assertEquals("default", back.userSource);
        assertEquals("Admin, Operator", back.requiredRoles);
        assertEquals(5, back.maxRetryAttempts);

        // An empty object has no keys, so every field keeps its default: false flags, empty
        // strings and 3 retry attempts.
        MethodObject empty = WebDevModule.GSON.fromJson("{}", MethodObject.class);
        assertFalse(empty.enabled || empty.requireHttps || empty.requireAuth);
        assertEquals("", empty.userSource);
        assertEquals("", empty.requiredRoles);
        assertEquals(3, empty.maxRetryAttempts);
    }

    @Test
    void httpSourceConfigRoundTripsAndFallsBack() {
        HttpSourceConfig config = new HttpSourceConfig(false, true, "default", "Admin", 2);
        assertEquals(config, HttpSourceConfig.fromJson(config.toJson()));

        // A null and an empty object are both expected to give the same fallback values.
        assertEquals(new HttpSourceConfig(true, false, "", "", 0), HttpSourceConfig.fromJson(null));
        assertEquals(new HttpSourceConfig(true, false, "", "", 0), HttpSourceConfig.fromJson(new JsonObject()));
    }

    @Test
    void savedCodeLosesItsDefLineAgain() {
        String body = "\tx = 1\n\treturn {'response': str(x)}";
        // The saved text is the def line, a line break, then the body; maybeRemoveDef cuts through
        // the first line break, so the body comes back exactly.
        String saved = MethodObject.getCodeToSave("doPost", body);
        assertTrue(saved.startsWith("def doPost(request, session):\n"));
        assertEquals(body, PythonResource.maybeRemoveDef(saved));
        // The body starts with a tab, not "def ", so it is returned as it is.
        assertEquals(body, PythonResource.maybeRemoveDef(body), "text without a def line is unchanged");
        assertEquals("doPost", PythonResource.getMethodName(PythonResource.getDataKey("doPost")));
    }

    @Test
    void legacyDataBinBecomesAConfigWithMethodObjects() throws Exception {
        // Dotted names such as "doGet.enabled" end up as keys inside a "doGet" object in the
        // converted config.
        String xml = "<properties>"
            + "<property name=\"resource-type\" type=\"string\">python-resource</property>"
            + "<property name=\"doGet.enabled\" type=\"boolean\">true</property>"
            + "<property name=\"doGet.code\" type=\"string\">\treturn None</property>"
            + "<property name=\"doGet.max-retry-attempts\" type=\"int\">4</property>"
            + "<property name=\"bytes\" type=\"bytes\">AQID</property>"
            + "</properties>";
        Resource resource = Resource.builder("P", WebDevModule.RESOURCE_TYPE.rootPath().getChild("api"))
            .putData("data.bin", xml)
            .build();

        // The XML stored under data.bin is decoded into a PropertySet, as the legacy encoding is
        // read.
        PropertySet ps = ResourceUtil.decodeOrNull(resource, new XMLDeserializer(), PropertySet.class);
        JsonObject config = ResourceUtils.configFromPropertySet(ps);

        assertEquals("python-resource", config.get("resource-type").getAsString());
        assertEquals("AQID", config.get("bytes").getAsString(), "bytes are kept as base64 until saved as file.bin");
        // The property set itself still holds raw bytes, while the config holds only their base64
        // text.
        assertArrayEquals(new byte[] {1, 2, 3}, ps.getNonNull(LegacyProperties.Bytes, new byte[0]));
        // The nested object is read by the same adapter as config.json, so the legacy property
        // names must match the adapter's keys.
        MethodObject doGet = WebDevModule.GSON.fromJson(config.get("doGet"), MethodObject.class);
        assertTrue(doGet.enabled);
        assertEquals("\treturn None", doGet.code);
        assertEquals(4, doGet.maxRetryAttempts);
    }
}
