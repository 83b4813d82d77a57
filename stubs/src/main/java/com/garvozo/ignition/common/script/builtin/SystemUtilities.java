// Stand-in for the host platform's script utilities (see README, stubs/).
package com.garvozo.ignition.common.script.builtin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.python.core.AbstractDict;
import org.python.core.Py;
import org.python.core.PyBoolean;
import org.python.core.PyDictionary;
import org.python.core.PyFloat;
import org.python.core.PyInteger;
import org.python.core.PyList;
import org.python.core.PyLong;
import org.python.core.PyNone;
import org.python.core.PyObject;
import org.python.core.PySequence;
import org.python.core.PyString;

import java.math.BigDecimal;
import java.util.Iterator;

/**
 * JSON text from Python values and back, on org.json.
 */
public final class SystemUtilities {

    private SystemUtilities() {
    }

    /**
     * Dicts become objects, lists and tuples arrays, None null; Java values inside go through
     * org.json.
     */
    public static String jsonEncode(PyObject value) throws JSONException {
        return JSONObject.valueToString(toJava(value));
    }

    /**
     * Objects become dicts, arrays lists, null None.
     *
     * @throws JSONException when the text is not one JSON value
     */
    public static PyObject jsonDecode(String text) throws JSONException {
        JSONTokener tokener = new JSONTokener(text);
        Object value = tokener.nextValue();
        if (tokener.nextClean() != 0) {
            throw tokener.syntaxError("Text after the JSON value");
        }
        return toPython(value);
    }

    private static Object toJava(PyObject value) {
        if (value == null || value instanceof PyNone) {
            return JSONObject.NULL;
        } else if (value instanceof PyBoolean b) {
            return b.getBooleanValue();
        } else if (value instanceof PyInteger || value instanceof PyLong || value instanceof PyFloat) {
            return value.__tojava__(Number.class);
        } else if (value instanceof PyString) {
            return value.toString();
        } else if (value instanceof AbstractDict) {
            JSONObject object = new JSONObject();
            for (PyObject key : value.asIterable()) {
                object.put(key.toString(), toJava(value.__getitem__(key)));
            }
            return object;
        } else if (value instanceof PySequence) {
            JSONArray array = new JSONArray();
            for (PyObject item : value.asIterable()) {
                array.put(toJava(item));
            }
            return array;
        }
        Object java = value.__tojava__(Object.class);
        Object wrapped = JSONObject.wrap(java);
        return wrapped == null ? String.valueOf(java) : wrapped;
    }

    private static PyObject toPython(Object value) {
        if (value instanceof JSONObject object) {
            PyDictionary dict = new PyDictionary();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                dict.__setitem__(Py.newStringOrUnicode(key), toPython(object.get(key)));
            }
            return dict;
        } else if (value instanceof JSONArray array) {
            PyList list = new PyList();
            for (Object item : array) {
                list.append(toPython(item));
            }
            return list;
        } else if (value instanceof String s) {
            return Py.newStringOrUnicode(s);
        } else if (value instanceof BigDecimal d) {
            return Py.newFloat(d.doubleValue());
        } else if (JSONObject.NULL.equals(value)) {
            return Py.None;
        }
        // Boolean, Integer, Long, BigInteger, Double
        return Py.java2py(value);
    }
}
