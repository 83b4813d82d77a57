/*
 * Drives the WebDev popup actions that show a file chooser or write to the system clipboard, and
 * skips every test when no display is available. Each test starts the designer with the Event
 * Stream module and one text resource, "site/my page", so the "site" folder begins with exactly
 * one child. clickWithChooser starts a Swing timer before it clicks a menu item, because the
 * chooser is modal and the click does not return until the chooser closes. The timer finds the
 * showing chooser and answers it. Results are checked in the project model and, after a save, in
 * the files on disk.
 */
package com.garvozo.webdev.designer;

import static com.garvozo.webdev.designer.Fixture.button;
import static com.garvozo.webdev.designer.Fixture.find;
import static com.garvozo.webdev.designer.Fixture.path;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs that need a display: the file choosers of the new-resource actions, and the clipboard.
 */
class ChoosersAndClipboardTest {

    @TempDir
    Path data;
    Fixture f;

    @BeforeEach
    void start() throws Exception {
        // Skips rather than fails on a headless JVM, since windows and the clipboard need a
        // display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        f = new Fixture(data);
        // This is the only child of "site", which is why later assertions expect a count of 1.
        f.write("site/my page", "config.json", "{\"resource-type\": \"text-resource\", \"text\": \"x\"}");
        f.start(true);
    }

    /**
     * Clicks the folder's popup item and answers the file chooser it shows.
     */
    private void clickWithChooser(String item, Consumer<JFileChooser> answer) throws Exception {
        JPopupMenu menu = f.node("site").getPopupMenu(new TreePath[0], List.of());
        // The listener is added after construction so that the lambda can refer to timer and stop
        // it; it polls every 100 ms.
        Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                // Only a window that is still showing counts, so a chooser window already closed
                // by an earlier click is ignored.
                if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) {
                    // Stopping before answering keeps a later tick from answering the same chooser
                    // a second time.
                    timer.stop();
                    answer.accept(find(w, JFileChooser.class).get(0));
                }
            }
        });
        timer.start();
        // invokeAndWait runs the click on the event dispatch thread and returns only after the
        // modal chooser has closed; the timer ticks on that same thread inside the modal loop.
        SwingUtilities.invokeAndWait(() -> button(menu, JMenuItem.class, item).doClick());
        // Also stops the timer when no chooser ever appeared.
        timer.stop();
    }

    @Test
    void newFileResourceTakesThePickedFileAndCancelMakesNothing() throws Exception {
        Path picked = Files.write(data.resolve("logo.png"), new byte[]{1, 2, 3});
        clickWithChooser("New File Resource", JFileChooser::cancelSelection);
        // Cancel leaves "site" with only "my page".
        assertEquals(1, f.context.getProject().getChildren(path("site")).size());

        clickWithChooser("New File Resource", chooser -> {
            chooser.setSelectedFile(new File(picked.toString()));
            chooser.approveSelection();
        });
        f.context.save();
        // The new resource takes the picked file's name, logo.png, and its content type.
        assertEquals("image/png", f.config("site/logo.png").get("content-type").getAsString());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(f.file("site/logo.png", "file.bin")));
    }

    @Test
    void importOfATextFileThatIsNotUtf8MakesNothing() throws Exception {
        // The lone 0xe9 byte is not valid UTF-8, so the import must be refused.
        Path picked = Files.write(data.resolve("latin.txt"), new byte[]{'c', 'a', 'f', (byte) 0xe9});
        // A second timer disposes the error dialog the refused import shows; without it, the modal
        // dialog would block the test.
        Timer closeError = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !find(w, JOptionPane.class).isEmpty()) {
                    w.dispose();
                }
            }
        });
        closeError.start();
        clickWithChooser("Import Text Resource...", chooser -> {
            chooser.setSelectedFile(new File(picked.toString()));
            chooser.approveSelection();
        });
        closeError.stop();
        // The failed import added nothing to "site".
        assertEquals(1, f.context.getProject().getChildren(path("site")).size());
    }

    @Test
    void copyMountedPathPutsTheEncodedAddressOnTheClipboard() throws Exception {
        // The node is passed as the selection for its own popup.
        JPopupMenu menu = f.node("site/my page").getPopupMenu(new TreePath[0], List.of(f.node("site/my page")));
        button(menu, JMenuItem.class, "Copy Mounted Path").doClick();
        Object copied = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        // The space in the resource name is encoded as %20 in the copied address.
        assertEquals("/system/webdev/MyProject/site/my%20page", copied);
        // Copying the path leaves the resource in place.
        assertTrue(f.context.getProject().getResource(path("site/my page")).isPresent());
    }
}
