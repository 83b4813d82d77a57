/*
 * Exercises the WebDev workspace end to end on a real designer: the nav tree and home tab, new
 * resources, the text, file, Python and mounted-folder editors, launch, rename and locate. Each
 * test starts from one text resource, "site/page.html", whose text is JSON typed application/json,
 * with the Event Stream module loaded. Changes go through Swing components found by type or label.
 * Most tests call context.save before reading config.json and code files from disk, so they check
 * what the editors write, not only what they show.
 */
package com.garvozo.webdev.designer;

import static com.garvozo.webdev.designer.Fixture.button;
import static com.garvozo.webdev.designer.Fixture.find;
import static com.garvozo.webdev.designer.Fixture.path;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvozo.ignition.client.gateway_interface.GatewayConnectionManager;
import com.garvozo.ignition.common.FormatUtil;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.designer.location.Location;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.gui.tools.ExtensionFunctionPanel;
import com.garvozo.webdev.designer.nav.WebDevNode;
import com.jidesoft.editor.CodeEditor;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The WebDev workspace's jobs, done through the components a user clicks, with File &gt; Save
 * writing the project to disk.
 */
class WorkspaceJobsTest {

    @TempDir
    Path data;
    Fixture f;

    @BeforeEach
    void start() throws Exception {
        f = new Fixture(data);
        // After JSON unescaping, the stored text is {"a": 1}.
        f.write("site/page.html", "config.json",
            "{\"resource-type\": \"text-resource\", \"content-type\": \"application/json\", \"text\": \"{\\\"a\\\": 1}\"}");
        f.start(true);
    }

    private Component open(String path) {
        // Opens the editor tab, then returns its component for the same path.
        f.workspace.open(path(path));
        return f.workspace.getEditor(path(path));
    }

    @Test
    void navTreeAndHomeTabShowTheProject() {
        AbstractNavTreeNode root = f.workspace.getRootNode();
        root.reload();
        // The root is labeled "WebDev", and the first folder is "site".
        assertEquals("WebDev", root.getText());
        assertNotNull(root.getIcon());
        assertEquals("site", ((AbstractNavTreeNode) root.getChildAt(0)).getText());
        // Resource nodes are WebDevNode instances, which the rename test relies on.
        assertInstanceOf(WebDevNode.class, f.node("site/page.html"));

        JComponent home = (JComponent) f.workspace.getTabs().getComponentAt(0);
        // Buttons with empty text are filtered out, leaving the four create buttons in order.
        assertEquals(List.of("Python Resource", "File Resource", "Text Resource", "Mounted Folder"),
            find(home, JButton.class).stream().map(JButton::getText).filter(t -> !t.isEmpty()).toList());
        // Row 0, column 1 of the home table holds the resource path.
        assertEquals("site/page.html", find(home, JTable.class).get(0).getValueAt(0, 1));
    }

    @Test
    void newResourcesFromPopupAndHomeTabAreSaved() throws Exception {
        JPopupMenu menu = f.node("site").getPopupMenu(new TreePath[0], List.of());
        button(menu, JMenuItem.class, "New Python Resource").doClick();
        // The second click gets "python1" because "python" is already taken.
        button(menu, JMenuItem.class, "New Python Resource").doClick();
        // A new text resource in "site" is named newfile.html and typed text/html.
        button(menu, JMenuItem.class, "New Text Resource").doClick();
        // The home-tab button creates at the project root, under the name "text-resource".
        button((Component) f.workspace.getTabs().getComponentAt(0), JButton.class, "Text Resource").doClick();
        f.context.save();

        assertTrue(f.config("site/python").getAsJsonObject("doGet").get("enabled").getAsBoolean());
        // A new Python resource gets a doGet template returning an 'html' value.
        assertTrue(f.read("site/python1", "doGet.py").startsWith("def doGet(request, session):\n\treturn {'html'"));
        assertEquals("text/html", f.config("site/newfile.html").get("content-type").getAsString());
        assertEquals("text-resource", f.config("text-resource").get("resource-type").getAsString());
    }

    @Test
    void textEditorSwitchesEditorAndKeepsTextOnContentTypeChange() throws Exception {
        Component editor = open("site/page.html");
        // JSON text is shown in a code editor.
        assertEquals(1, find(editor, CodeEditor.class).size());
        find(editor, JComboBox.class).get(0).setSelectedItem("text/plain");
        // Switching to text/plain replaces the code editor with a plain text area.
        assertTrue(find(editor, CodeEditor.class).isEmpty());
        JTextArea area = find(editor, JTextArea.class).get(0);
        // The text carries over unchanged to the new editor.
        assertEquals("{\"a\": 1}", area.getText());
        area.setText("plain words");
        f.context.save();

        JsonObject config = f.config("site/page.html");
        assertEquals("text/plain", config.get("content-type").getAsString());
        assertEquals("plain words", config.get("text").getAsString());
    }

    @Test
    void fileEditorShowsImageOrSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 3 PNG, so the icon width can be checked.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        f.write("logo", "config.json", "{\"resource-type\": \"file-resource\", \"content-type\": \"image/png\"}");
        Files.write(f.file("logo", "file.bin"), png.toByteArray());

        Component editor = open("logo");
        JLabel label = find(editor, JLabel.class).get(0);
        assertEquals(4, ((ImageIcon) label.getIcon()).getIconWidth());
        find(editor, JComboBox.class).get(0).setSelectedItem("application/octet-stream");
        // With a non-image type, the same label shows the size formatted by FormatUtil.
        assertEquals(FormatUtil.formatByteSize(png.size()), label.getText());
        f.context.save();
        assertEquals("application/octet-stream", f.config("logo").get("content-type").getAsString());
    }

    @Test
    void pythonEditorKeepsEachMethodsSettingsAndSavesCodeApart() throws Exception {
        // Only doGet is configured; doPost has no entry yet.
        f.write("api", "config.json", "{\"resource-type\": \"python-resource\", \"doGet\": {\"enabled\": true}}");
        f.write("api", "doGet.py", "def doGet(request, session):\n\treturn {'html': 'hi'}");
        Component editor = open("api");
        JComboBox<?> methods = find(editor, JComboBox.class).get(0);
        ExtensionFunctionPanel code = find(editor, ExtensionFunctionPanel.class).get(0);

        // Each later change applies to doPost until the selection changes.
        methods.setSelectedItem("doPost");
        button(editor, JCheckBox.class, "Enabled").setSelected(true);
        button(editor, JCheckBox.class, "Require HTTPS").setSelected(true);
        // The panel holds only the method body; the saved file adds the def line.
        code.setUserScript("\treturn {'json': 1}");
        methods.setSelectedItem("doGet");
        // Back on doGet, the box shows doGet's own setting, which is still off.
        assertFalse(button(editor, JCheckBox.class, "Require HTTPS").isSelected());
        // doGet's body is shown without its def line.
        assertEquals("\treturn {'html': 'hi'}", code.getUserScript());
        methods.setSelectedItem("doPost");
        // doPost's settings were kept while doGet was shown.
        assertTrue(button(editor, JCheckBox.class, "Require HTTPS").isSelected());
        f.context.save();

        JsonObject doPost = f.config("api").getAsJsonObject("doPost");
        assertTrue(doPost.get("enabled").getAsBoolean() && doPost.get("require-https").getAsBoolean());
        // Code goes to doPost.py, never into config.json.
        assertFalse(doPost.has("code"));
        assertEquals("def doPost(request, session):\n\treturn {'json': 1}", f.read("api", "doPost.py"));
    }

    @Test
    void mountedFolderPathIsEditedAndLegacyDataIsReplacedOnSave() throws Exception {
        f.write("files", "config.json", "{\"resource-type\": \"mounted-folder-resource\", \"folder-path\": \"/a\"}");
        // A resource stored only in the XML property format, with no config.json.
        f.write("old", "data.bin", "<properties><property name=\"resource-type\" type=\"string\">text-resource"
            + "</property><property name=\"text\" type=\"string\">legacy</property></properties>");
        find(open("files"), JTextField.class).get(0).setText("/srv/www");
        // Only opened, not edited; the save below still writes its config.json and deletes
        // data.bin.
        open("old");
        f.context.save();

        assertEquals("/srv/www", f.config("files").get("folder-path").getAsString());
        assertEquals("legacy", f.config("old").get("text").getAsString());
        assertFalse(Files.exists(f.file("old", "data.bin")));
    }

    @Test
    void launchPrintsTheResourcesAddress() {
        // The trailing slash on the gateway URL must not cause a doubled slash in the printed
        // address.
        GatewayConnectionManager.getInstance().setGatewayWebURL("http://localhost:18088/");
        open("site/page.html");
        JMenuBar bar = new JMenuBar();
        // The workspace menu is merged into a bare bar so that its items can be found and clicked.
        f.workspace.getMenu().mergeInto(bar);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Launch Resource prints the address, and this captures it.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            button(bar.getMenu(0), JMenuItem.class, "Launch Resource").doClick();
        } finally {
            // Restores stdout and the default gateway URL even if the click throws, so other tests
            // are unaffected.
            System.setOut(out);
            GatewayConnectionManager.getInstance().setGatewayWebURL("http://localhost:8088");
        }
        assertEquals("http://localhost:18088/system/webdev/MyProject/site/page.html",
            printed.toString(StandardCharsets.UTF_8).trim());
    }

    @Test
    void renameRefusesInvalidAndTakenNames() {
        // Copies the page to "site/other" so that name is taken.
        f.context.getProject().createOrModify(f.context.getProject().getResource(path("site/page.html")).get()
            .copy(b -> b.setResourcePath(path("site/other"))));
        WebDevNode node = (WebDevNode) f.node("site/page.html");
        // Refused: a name with two dots, a name starting with a dot, and the existing "other".
        assertFalse(node.rename("a.b.js"));
        assertFalse(node.rename(".hidden"));
        assertFalse(node.rename("other"));
        // Failed renames leave the resource under its old path.
        assertTrue(f.context.getProject().getResource(path("site/page.html")).isPresent());
        // Spaces, a hyphen, a digit and one dot are accepted.
        assertTrue(node.rename("my page-2.js"));
        assertTrue(f.context.getProject().getResource(path("site/my page-2.js")).isPresent());
    }

    @Test
    void locateOpensThePythonEditorOnTheNamedMethod() throws Exception {
        f.write("api", "config.json", "{\"resource-type\": \"python-resource\"}");
        ((DesignerHook) f.context.getModule("com.garvozo.webdev")).locate(
            new Location(path("api"), Map.of("script", "doPut")));
        // The "script" value picks doPut in the method box, although the config has no doPut
        // entry.
        assertEquals("doPut", find(f.workspace.getSelectedEditor(), JComboBox.class).get(0).getSelectedItem());
    }
}
