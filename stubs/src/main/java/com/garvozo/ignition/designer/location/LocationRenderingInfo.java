// Stand-in for the host platform's location renderer (see README, stubs/).
package com.garvozo.ignition.designer.location;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * Collects the path elements and icon a location is shown with.
 */
public class LocationRenderingInfo {

    private final List<String> elements = new ArrayList<>();
    private Icon icon;

    /**
     * Adds an element; null is skipped.
     */
    public LocationRenderingInfo addPathElement(String element) {
        if (element != null) {
            elements.add(element);
        }
        return this;
    }

    public LocationRenderingInfo setIcon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getText() {
        return String.join(" > ", elements);
    }
}
