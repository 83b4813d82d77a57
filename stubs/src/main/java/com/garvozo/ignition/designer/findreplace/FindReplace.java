// Stand-in for the host platform's Find/Replace (see README, stubs/).
package com.garvozo.ignition.designer.findreplace;

import com.garvozo.ignition.common.gui.progress.TaskProgressListener;
import com.garvozo.ignition.designer.model.DesignerContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds text in the search objects of every registered SearchProvider and replaces it through
 * them. Open editors are committed first, so the search sees what they show.
 */
public final class FindReplace {

    private FindReplace() {
    }

    private static Pattern pattern(String text, boolean matchCase) {
        return Pattern.compile(Pattern.quote(text), matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    /**
     * The search objects whose text holds the given text; none for empty text.
     */
    public static List<SearchObject> find(DesignerContext context, String text, boolean matchCase,
                                          TaskProgressListener progress) {
        List<SearchObject> hits = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return hits;
        }
        context.commitAll();
        Pattern pattern = pattern(text, matchCase);
        for (SearchProvider provider : context.getSearchProviders()) {
            progress.setNote("Searching " + provider.getName());
            Iterator<SearchObject> objects = provider.retrieveSearchableObjects(provider.getCategories(), List.of(),
                progress);
            while (objects.hasNext()) {
                SearchObject object = objects.next();
                if (object.getText() != null && pattern.matcher(object.getText()).find()) {
                    hits.add(object);
                }
            }
        }
        progress.setNote(hits.size() + " found");
        return hits;
    }

    /**
     * Names a hit by location and property, the same across searches.
     */
    public static String key(SearchObject object) {
        return object.getLocation() + "\n" + object.getPropertyName();
    }

    /**
     * Replaces the text in each hit named by the keys. Each is searched for again just before, so
     * every replacement starts from the project as the one before left it.
     *
     * @return the number of texts replaced
     */
    public static int replace(DesignerContext context, String text, String replacement, boolean matchCase,
                              Collection<String> keys) {
        int count = 0;
        for (String key : keys) {
            for (SearchObject object : find(context, text, matchCase, note -> { })) {
                if (key(object).equals(key) && object.isEditable()) {
                    object.setText(pattern(text, matchCase).matcher(object.getText())
                        .replaceAll(Matcher.quoteReplacement(replacement)));
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Replaces the text wherever it is found.
     */
    public static int replaceAll(DesignerContext context, String text, String replacement, boolean matchCase) {
        List<String> keys = find(context, text, matchCase, note -> { }).stream().map(FindReplace::key).distinct()
            .toList();
        return replace(context, text, replacement, matchCase, keys);
    }
}
