// Stand-in for the commercial code editor's language registry (see README, stubs/).
package com.jidesoft.editor.language;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

import java.util.Map;

/**
 * The languages by name: "Java", "HTML" and "Python".
 */
public final class LanguageSpecManager {

    private static final LanguageSpecManager INSTANCE = new LanguageSpecManager();

    private final Map<String, LanguageSpec> specs = Map.of(
        "Java", new LanguageSpec(SyntaxConstants.SYNTAX_STYLE_JAVA),
        "HTML", new LanguageSpec(SyntaxConstants.SYNTAX_STYLE_HTML),
        "Python", new LanguageSpec(SyntaxConstants.SYNTAX_STYLE_PYTHON)
    );

    private LanguageSpecManager() {
    }

    public static LanguageSpecManager getInstance() {
        return INSTANCE;
    }

    /**
     * The language of that name, or null when there is none.
     */
    public LanguageSpec getLanguageSpec(String name) {
        return specs.get(name);
    }
}
