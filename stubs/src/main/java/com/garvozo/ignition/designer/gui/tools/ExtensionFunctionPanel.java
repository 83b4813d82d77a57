// Stand-in for the host platform's script function editor (see README, stubs/).
package com.garvozo.ignition.designer.gui.tools;

import com.garvozo.ignition.common.script.typing.ExtensionFunctionDescriptor;
import com.jidesoft.editor.CodeEditor;
import com.jidesoft.editor.DefaultSettings;
import com.jidesoft.editor.language.LanguageSpecManager;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits the body of one script function: the function's def line, fixed, above a Python editor
 * of the body. The def line's tooltip documents the function and its parameters.
 */
public class ExtensionFunctionPanel extends JPanel {

    /**
     * Hints for a function that runs in the gateway.
     */
    public static final String GATEWAY_HINTS = "Gateway";

    private final JLabel defLine = new JLabel();
    private final JLabel scope;
    private final CodeEditor editor;

    /**
     * @param hints where the function runs, e.g. {@link #GATEWAY_HINTS}; shown beside the def line
     */
    public ExtensionFunctionPanel(String hints) {
        super(new BorderLayout(0, 4));
        DefaultSettings settings = DefaultSettings.getDefaults();
        editor = new CodeEditor(settings);
        LanguageSpecManager.getInstance().getLanguageSpec("Python").configureCodeEditor(editor);
        defLine.setFont(settings.getFont().deriveFont(Font.BOLD));
        scope = new JLabel(hints + " scope");
        scope.setEnabled(false);
        JPanel header = new JPanel(new BorderLayout());
        header.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
        header.add(defLine, BorderLayout.CENTER);
        header.add(scope, BorderLayout.EAST);
        add(header, BorderLayout.NORTH);
        add(editor, BorderLayout.CENTER);
    }

    /**
     * Shows the function's def line, with its documentation as the tooltip.
     */
    public void setDescriptor(ExtensionFunctionDescriptor descriptor) {
        defLine.setText(descriptor.buildDef().trim());
        StringBuilder doc = new StringBuilder("<html>").append(descriptor.getDescription());
        for (ExtensionFunctionDescriptor.Param param : descriptor.getParams()) {
            doc.append("<br><b>").append(param.name()).append("</b>: ").append(param.description());
        }
        defLine.setToolTipText(doc.toString());
    }

    /**
     * Sets the function body; null is empty.
     */
    public void setUserScript(String code) {
        editor.setText(code == null ? "" : code);
    }

    /**
     * The function body as edited.
     */
    public String getUserScript() {
        return editor.getText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        defLine.setEnabled(enabled);
        editor.setEnabled(enabled);
    }

    @Override
    public boolean requestFocusInWindow() {
        return editor.requestFocusInWindow();
    }
}
