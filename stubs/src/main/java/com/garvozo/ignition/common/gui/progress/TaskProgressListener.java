// Stand-in for the host platform's task progress listener (see README, stubs/).
package com.garvozo.ignition.common.gui.progress;

/**
 * Told what a long task is doing.
 */
@FunctionalInterface
public interface TaskProgressListener {

    void setNote(String note);
}
