// Stand-in for the commercial code editor's language definition (see README, stubs/).
package com.jidesoft.editor.language;

import com.jidesoft.editor.CodeEditor;

/**
 * A language a code editor can highlight.
 */
public class LanguageSpec {

    private final String syntaxStyle;

    /**
     * @param syntaxStyle one of RSyntaxTextArea's SyntaxConstants styles
     */
    public LanguageSpec(String syntaxStyle) {
        this.syntaxStyle = syntaxStyle;
    }

    /**
     * Makes the editor highlight this language.
     */
    public void configureCodeEditor(CodeEditor editor) {
        editor.setSyntaxEditingStyle(syntaxStyle);
    }
}
