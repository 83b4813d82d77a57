/*
 * Runs the designer's Find/Replace over WebDev resources of every kind and writes the replacements
 * back. The project holds text, file, mounted-folder and Python resources, each with "needle" in a
 * property the search should reach. The hits are formatted as location plus property name and
 * sorted, which gives a fixed list to compare. Then each hit's text is replaced and the project
 * saved, so the files on disk show which properties were both searched and written.
 */
package com.garvozo.webdev.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garvozo.ignition.designer.findreplace.FindReplace;
import com.garvozo.ignition.designer.findreplace.SearchObject;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edit &gt; Find/Replace over the WebDevSearchProvider the hook registers.
 */
class FindReplaceTest {

    @TempDir
    Path data;

    @Test
    void findsTextContentTypesEnabledCodeAndFolderPathsAndReplacesThem() throws Exception {
        Fixture f = new Fixture(data).start(false);
        f.write("page", "config.json", "{\"resource-type\": \"text-resource\", \"text\": \"a needle\","
            + " \"content-type\": \"text/needle\"}");
        f.write("logo", "config.json", "{\"resource-type\": \"file-resource\", \"content-type\": \"image/needle\"}");
        f.write("files", "config.json", "{\"resource-type\": \"mounted-folder-resource\", \"folder-path\": \"/needle\"}");
        // doPost is disabled in "api", so its code must not be searched or changed.
        f.write("api", "config.json", "{\"resource-type\": \"python-resource\", \"doGet\": {\"enabled\": true},"
            + " \"doPost\": {\"enabled\": false}}");
        f.write("api", "doGet.py", "def doGet(request, session):\n\treturn 'needle'");
        f.write("api", "doPost.py", "def doPost(request, session):\n\treturn 'needle'");
        // "two" enables both methods, giving two hits in one resource.
        f.write("two", "config.json", "{\"resource-type\": \"python-resource\", \"doGet\": {\"enabled\": true},"
            + " \"doPost\": {\"enabled\": true}}");
        f.write("two", "doGet.py", "def doGet(request, session):\n\treturn 'needle'");
        f.write("two", "doPost.py", "def doPost(request, session):\n\treturn 'needle'");

        // The upper-case query still matches the lower-case text, so this search ignores case.
        List<SearchObject> hits = FindReplace.find(f.context, "NEEDLE", false, note -> { });
        // There are seven hits: "api doPost" is missing because that method is disabled, and the
        // page yields two, its text and its content type.
        assertEquals(List.of("WebDev/api doGet", "WebDev/files Mounted Folder Path", "WebDev/logo Content-Type",
                "WebDev/page Content-Type", "WebDev/page Text", "WebDev/two doGet", "WebDev/two doPost"),
            hits.stream().map(h -> h.getLocation() + " " + h.getPropertyName()).sorted().toList());

        // Replaced through the hits of one search, several of them in one resource.
        hits.forEach(hit -> hit.setText(hit.getText().replace("needle", "pin")));
        // The replaced values reach disk only through this save.
        f.context.save();
        assertEquals("a pin", f.config("page").get("text").getAsString());
        assertEquals("text/pin", f.config("page").get("content-type").getAsString());
        assertEquals("image/pin", f.config("logo").get("content-type").getAsString());
        assertEquals("/pin", f.config("files").get("folder-path").getAsString());
        assertEquals("def doGet(request, session):\n\treturn 'pin'", f.read("api", "doGet.py"));
        // The disabled method's code still says needle, since it was never a hit.
        assertEquals("def doPost(request, session):\n\treturn 'needle'", f.read("api", "doPost.py"));
        assertEquals("def doGet(request, session):\n\treturn 'pin'", f.read("two", "doGet.py"));
        assertEquals("def doPost(request, session):\n\treturn 'pin'", f.read("two", "doPost.py"));
    }
}
