// Stand-in for the host platform's error dialogs (see README, stubs/).
package com.garvozo.ignition.client.util.gui;

import com.garvozo.ignition.common.util.LogUtil;
import com.garvozo.ignition.common.util.LoggerEx;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

/**
 * Shows errors to the user in a message dialog, and logs them. Without a display they are only
 * logged.
 */
public final class ErrorUtil {

    private static final LoggerEx LOG = LogUtil.getLogger("ErrorUtil");

    private ErrorUtil() {
    }

    public static void showError(Throwable error) {
        showError(null, error);
    }

    /**
     * @param message shown above the error's own message; may be null
     */
    public static void showError(String message, Throwable error) {
        String detail = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
        String text = message == null ? detail : message + "\n" + detail;
        LOG.error(text, error);
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        Runnable show = () -> JOptionPane.showMessageDialog(
            KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
            text, "Error", JOptionPane.ERROR_MESSAGE);
        if (EventQueue.isDispatchThread()) {
            show.run();
        } else {
            EventQueue.invokeLater(show);
        }
    }
}
