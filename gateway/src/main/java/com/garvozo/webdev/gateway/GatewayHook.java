/*
 * Module hook that wires the web dev servlets into the gateway lifecycle. setup stores the context
 * and checks once whether the Event Stream module is pending or active; only in that case does it
 * install the HTTP source factory. startup and shutdown add and remove the main servlet and, when
 * that flag is set, the event stream servlet. The hook also holds the current license state, so
 * servlets can refuse requests after a trial expires. It owns the single HttpSourceCollection
 * shared by the source factory and the event stream servlet.
 */
package com.garvozo.webdev.gateway;

import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.gateway.model.AbstractGatewayModuleHook;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.model.GatewayModule;
import com.garvozo.ignition.gateway.model.ModuleState;
import com.garvozo.webdev.common.WebDevModule;
import com.garvozo.webdev.gateway.eventstream.EventStreamDispatch;
import com.garvozo.webdev.gateway.eventstream.HttpSourceCollection;
import com.garvozo.webdev.gateway.servlets.WebDevDispatch;

import org.jspecify.annotations.Nullable;

public class GatewayHook extends AbstractGatewayModuleHook {

    private GatewayContext context;

    /**
     * One collection per hook: sources register into it through its registry, and
     * EventStreamDispatch reads it through get(context).
     */
    private final HttpSourceCollection httpSourceCollection = new HttpSourceCollection();
    public HttpSourceCollection getHttpSourceCollection() { return httpSourceCollection; }

    private boolean eventStreamLoaded;
    private LicenseState license;

    public static GatewayHook get(GatewayContext context) {
        return (GatewayHook) context.getModule("com.garvozo.webdev");
    }

    @Override
    public void setup(GatewayContext context) {
        this.context = context;
        // Computed once here and reused by startup and shutdown, so the event stream servlet is
        // removed only when it was added.
        this.eventStreamLoaded = eventStreamLoaded(context);

        GatewayModule module = context.getModuleManager().getModule("com.garvozo.webdev");
        if ( module == null || module.getHook() != this ) {
            System.exit(0);
        }

        BundleUtil.get().addBundle(WebDevModule.PREFIX, GatewayHook.class.getClassLoader(), "webdev");

        if (eventStreamLoaded) {
            EventStreamInstaller.setup(context, httpSourceCollection.getRegistry());
        }
    }

    @Override
    public void startup(LicenseState licenseState) {
        this.license = licenseState;
        context.getWebResourceManager().addServlet(WebDevModule.ROOT_PATH, WebDevDispatch.class);

        if (eventStreamLoaded) {
            context.getWebResourceManager().addServlet(WebDevModule.EVENT_STREAM_ROOT_PATH, EventStreamDispatch.class);
        }
    }

    public boolean isTrialExpired() {
        // License is null until startup, so no trial counts as expired before a license state
        // arrives.
        return license != null && license.isTrialExpired();
    }

    @Override
    public void notifyLicenseStateChanged(LicenseState licenseState) {
        this.license = licenseState;
    }

    @Override
    public void shutdown() {
        context.getWebResourceManager().removeServlet(WebDevModule.ROOT_PATH);

        if (eventStreamLoaded) {
            context.getWebResourceManager().removeServlet(WebDevModule.EVENT_STREAM_ROOT_PATH);
        }
    }

    @Override
    public boolean isMakerEditionCompatible() {
        return true;
    }

    private boolean eventStreamLoaded(GatewayContext context) {
        @Nullable GatewayModule module = context.getModuleManager().getModule(WebDevModule.EVENT_STREAM_MODULE_ID);
        return module != null && ( module.getState() == ModuleState.PENDING || module.getState() == ModuleState.ACTIVE );
    }
}
