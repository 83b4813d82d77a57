package com.garvozo.webdev.common.resources;

/**
 * The HTTP methods of a Python resource and the data keys their scripts are stored under.
 */
public final class PythonResource {

    public static final String[] METHODS = {
        "doGet", "doPost", "doPut", "doDelete", "doHead", "doOptions", "doTrace", "doPatch"
    };

    private static final String EXTENSION = ".py";

    private PythonResource() {
    }

    /**
     * "doGet" gives "doGet.py".
     */
    public static String getDataKey(String method) {
        return method + EXTENSION;
    }

    /**
     * The inverse of getDataKey: "doGet.py" gives "doGet". A key without the extension is returned
     * as it is.
     */
    public static String getMethodName(String dataKey) {
        return dataKey.endsWith(EXTENSION) ? dataKey.substring(0, dataKey.length() - EXTENSION.length()) : dataKey;
    }

    /**
     * Drops a leading "def ...:" line, as MethodObject.getCodeToSave writes it, leaving the body.
     * Text without one is returned unchanged.
     */
    public static String maybeRemoveDef(String text) {
        if (text == null || !text.startsWith("def ")) {
            return text;
        }
        int newline = text.indexOf('\n');
        return newline < 0 ? "" : text.substring(newline + 1);
    }
}
