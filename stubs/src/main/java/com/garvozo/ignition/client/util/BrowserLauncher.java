// Stand-in for the host platform's browser launcher (see README, stubs/).
package com.garvozo.ignition.client.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Opens addresses in the system's browser.
 */
public final class BrowserLauncher {

    private BrowserLauncher() {
    }

    /**
     * Opens the address with java.awt.Desktop where it can browse; otherwise prints it to standard
     * output. Characters a URI can't hold, such as spaces in a path, are quoted as a browser does.
     *
     * @throws IOException when the address is malformed or the browser can't be started
     */
    public static void openURL(String url) throws IOException {
        URI uri;
        try {
            URL parsed = new URL(url);
            uri = new URI(parsed.getProtocol(), parsed.getUserInfo(), parsed.getHost(), parsed.getPort(),
                parsed.getPath(), parsed.getQuery(), parsed.getRef());
        } catch (URISyntaxException e) {
            throw new IOException("Not a valid address: " + url, e);
        }
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(uri);
        } else {
            System.out.println(uri);
        }
    }
}
