/*
 * Provides an editable combo box of common MIME types that also accepts typed values, starts on
 * the JSON object's "content-type" value (or "text/plain" when it is absent) and passes each newly
 * selected value to the caller's callback. The static image check tests the three image types in
 * that list.
 */
package com.garvozo.webdev.designer.workspace;

import com.garvozo.ignition.common.JsonUtilities;
import com.garvozo.ignition.common.gson.JsonObject;
import com.jidesoft.swing.AutoCompletionComboBox;

import java.awt.event.ItemEvent;
import java.util.function.Consumer;

import javax.annotation.Nullable;

class ContentTypePicker extends AutoCompletionComboBox {

    private static final String[] MIME_TYPES = {
        "application/json",
        "application/javascript",
        "application/octet-stream",
        "application/pdf",
        "application/xml",
        "application/zip",
        "application/gzip",
        "image/gif",
        "image/jpeg",
        "image/png",
        "text/css",
        "text/csv",
        "text/html",
        "text/plain",
        "text/xml"
    };

    /**
     * Matches are exact and case-sensitive, so null, "image/svg+xml" or "image/png; q=1" all
     * return false.
     */
    static boolean isImage(@Nullable String contentType) {
        return "image/gif".equals(contentType)
            ||
            "image/jpeg".equals(contentType)
            ||
            "image/png".equals(contentType);
    }

    public ContentTypePicker(JsonObject object, Consumer<String> callback) {
        super(MIME_TYPES);
        setEditable(true);
        // With strict mode off, a typed value that is not in the list is kept rather than
        // rejected.
        setStrict(false);
        setSelectedItem(JsonUtilities.readString(object, "content-type", "text/plain"));
        addItemListener(e -> {
            // Changing the selection fires a DESELECTED event for the old item as well, so
            // filtering on SELECTED keeps the callback from running with the value being replaced.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                callback.accept((String) getSelectedItem());
            }
        });
    }

}
