// Stand-in for the host platform's binding holder (see README, stubs/).
package com.garvozo.ignition.designer.mvvm.binders.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Holds the bindings made for a component (as a client property of it) until
 * {@link #disposeAndClean(JComponent)} ends them.
 */
public final class BinderContext {

    private static final String KEY = BinderContext.class.getName();

    private final List<Runnable> disposers = new ArrayList<>();

    private BinderContext() {
    }

    /**
     * The component's context, made and attached first if it has none.
     */
    public static BinderContext getIfAbsentCreateThenAddComponent(JComponent component) {
        if (component.getClientProperty(KEY) instanceof BinderContext context) {
            return context;
        }
        BinderContext context = new BinderContext();
        component.putClientProperty(KEY, context);
        return context;
    }

    /**
     * Ends every binding of the component's context and detaches it.
     */
    public static void disposeAndClean(JComponent component) {
        if (component.getClientProperty(KEY) instanceof BinderContext context) {
            context.disposers.forEach(Runnable::run);
            context.disposers.clear();
            component.putClientProperty(KEY, null);
        }
    }

    /**
     * Adds what ends one binding: unsubscribing, removing a listener.
     */
    public void add(Runnable disposer) {
        disposers.add(disposer);
    }
}
