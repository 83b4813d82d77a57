// Stand-in for the commercial code editor (see README, stubs/).
package com.jidesoft.editor;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * A syntax-highlighting text editor with line numbers, on RSyntaxTextArea. A LanguageSpec sets
 * its highlighting.
 */
public class CodeEditor extends RTextScrollPane {

    private final RSyntaxTextArea textArea;

    public CodeEditor(DefaultSettings settings) {
        super(new RSyntaxTextArea());
        textArea = (RSyntaxTextArea) getTextArea();
        textArea.setFont(settings.getFont());
        textArea.setTabSize(settings.getTabSize());
    }

    /**
     * Replaces the text; the change can't be undone.
     */
    public void setText(String text) {
        textArea.setText(text);
        textArea.setCaretPosition(0);
        textArea.discardAllEdits();
    }

    public String getText() {
        return textArea.getText();
    }

    /**
     * Sets the highlighting, one of RSyntaxTextArea's SyntaxConstants styles.
     */
    public void setSyntaxEditingStyle(String style) {
        textArea.setSyntaxEditingStyle(style);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textArea.setEnabled(enabled);
    }

    @Override
    public boolean requestFocusInWindow() {
        return textArea.requestFocusInWindow();
    }
}
