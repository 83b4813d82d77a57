// Stand-in for the host platform's compiled script function (see README, stubs/).
package com.garvozo.ignition.common.script;

import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.core.PySystemState;

/**
 * A Python function compiled by a project's script manager; it runs with that project's
 * interpreter state.
 */
public final class ScriptFunction {

    private final String scriptName;
    private final PyObject function;
    private final PySystemState systemState;

    ScriptFunction(String scriptName, PyObject function, PySystemState systemState) {
        this.scriptName = scriptName;
        this.function = function;
        this.systemState = systemState;
    }

    /**
     * Calls the function with the arguments and gives back what it returns.
     */
    public PyObject invoke(PyObject[] args) throws JythonExecException {
        PySystemState previous = Py.setSystemState(systemState);
        try {
            return function.__call__(args);
        } catch (PyException e) {
            throw new JythonExecException(ScriptContext.describe(scriptName), e);
        } finally {
            Py.setSystemState(previous);
        }
    }
}
