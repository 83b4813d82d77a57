// Stand-in for the host platform's save context (see README, stubs/).
package com.garvozo.ignition.designer.model;

/**
 * Handed to each module hook when a save starts.
 */
public class SaveContext {

    private final DesignerProject project;

    public SaveContext(DesignerProject project) {
        this.project = project;
    }

    public DesignerProject getProject() {
        return project;
    }
}
