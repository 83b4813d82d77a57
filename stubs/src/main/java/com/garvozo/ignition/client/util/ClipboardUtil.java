// Stand-in for the host platform's clipboard helper (see README, stubs/).
package com.garvozo.ignition.client.util;

import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

/**
 * Puts content on the system clipboard.
 */
public final class ClipboardUtil {

    private ClipboardUtil() {
    }

    public static void doCopyTransferableToClipboard(Transferable content) {
        Toolkit.getDefaultToolkit().getSystemClipboard()
            .setContents(content, content instanceof ClipboardOwner owner ? owner : null);
    }
}
