// Stand-in for the host platform's project script manager (see README, stubs/).
package com.garvozo.ignition.common.script;

import org.python.core.CompileMode;
import org.python.core.CompilerFlags;
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PyStringMap;
import org.python.core.PySystemState;

import java.util.Properties;

/**
 * Compiles a project's scripts with Jython; each project has its own interpreter state (its own
 * sys.modules).
 */
public class ScriptManager {

    static {
        Properties props = new Properties();
        props.setProperty("python.import.site", "false");
        props.setProperty("python.cachedir.skip", "true");
        PySystemState.initialize(System.getProperties(), props, new String[0], ScriptManager.class.getClassLoader());
    }

    private final PySystemState systemState = new PySystemState();

    /**
     * Runs the code in a fresh namespace and returns the function named funcName from it.
     *
     * @throws JythonExecException when the code doesn't compile or fails while it runs
     * @throws UndefinedFunctionException when the code defines no such function
     */
    public ScriptFunction compileFunction(String scriptName, String funcName, String code)
        throws JythonExecException, UndefinedFunctionException {
        PySystemState previous = Py.setSystemState(systemState);
        try {
            PyCode compiled = Py.compile_flags(code, scriptName, CompileMode.exec, new CompilerFlags());
            PyStringMap namespace = new PyStringMap();
            namespace.__setitem__("__name__", new PyString(scriptName));
            Py.runCode(compiled, namespace, namespace);
            PyObject function = namespace.__finditem__(funcName);
            if (function == null || !function.isCallable()) {
                throw new UndefinedFunctionException(scriptName, funcName);
            }
            return new ScriptFunction(scriptName, function, systemState);
        } catch (PyException e) {
            throw new JythonExecException(scriptName, e);
        } finally {
            Py.setSystemState(previous);
        }
    }

    /**
     * The compiled code defines no function of the asked name.
     */
    public static class UndefinedFunctionException extends Exception {

        public UndefinedFunctionException(String scriptName, String funcName) {
            super(scriptName + " defines no function " + funcName);
        }
    }
}
