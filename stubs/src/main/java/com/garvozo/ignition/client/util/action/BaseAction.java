// Stand-in for the host platform's base action (see README, stubs/).
package com.garvozo.ignition.client.util.action;

import com.garvozo.ignition.common.BundleUtil;

import javax.swing.AbstractAction;

/**
 * An action named by a bundle key, whose enabled state comes from {@link #evaluateEnabled()}.
 */
public abstract class BaseAction extends AbstractAction {

    /**
     * @param key the bundle key ("prefix.key") of the action's name
     */
    protected BaseAction(String key) {
        super(BundleUtil.i18n(key));
    }

    /**
     * Whether the action can run now; true unless overridden.
     */
    protected boolean evaluateEnabled() {
        return true;
    }

    /**
     * Sets the enabled state from {@link #evaluateEnabled()}.
     */
    public void updateEnabled() {
        setEnabled(evaluateEnabled());
    }
}
