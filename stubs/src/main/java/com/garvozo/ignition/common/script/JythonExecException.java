// Stand-in for the host platform's script error (see README, stubs/).
package com.garvozo.ignition.common.script;

import org.python.core.PyException;

/**
 * A script failed to compile or run; the message is the Python traceback.
 */
public class JythonExecException extends Exception {

    public JythonExecException(String context, PyException cause) {
        super(context + ": " + cause, cause);
    }
}
