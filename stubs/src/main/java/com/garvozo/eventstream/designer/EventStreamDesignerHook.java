// Stand-in for the Event Stream module's designer hook (see README, stubs/).
package com.garvozo.eventstream.designer;

import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.designer.model.AbstractDesignerModuleHook;
import com.garvozo.ignition.designer.model.DesignerContext;

/**
 * Module "com.garvozo.eventstream" in the designer: makes the EventStreamManager of the context.
 */
public class EventStreamDesignerHook extends AbstractDesignerModuleHook {

    public static final String MODULE_ID = "com.garvozo.eventstream";

    @Override
    public void startup(DesignerContext context, LicenseState activationState) {
        EventStreamManager.install(context);
    }
}
