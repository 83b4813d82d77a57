// Stand-in for the host platform's resource builder delegate (see README, stubs/).
package com.garvozo.ignition.designer.workspacewelcome;

import com.garvozo.ignition.common.resourcecollection.ResourceBuilder;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.model.DesignerContext;

import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.Icon;

/**
 * One kind of resource a ResourceBuilderPanel offers to make.
 */
public interface ResourceBuilderDelegate {

    String getDisplayName();

    Icon getIcon();

    /**
     * Makes a resource in the folder; empty when the user gave up.
     */
    Optional<ResourcePath> createResource(DesignerContext context, ResourcePath parent);

    /**
     * A delegate named by the bundle key whose resources the consumer fills.
     */
    static ResourceBuilderDelegate build(String key, Icon icon, Consumer<ResourceBuilder> configurer) {
        return new DefaultResourceBuilderDelegate(key, icon) {
            @Override
            protected void configureResource(ResourceBuilder builder) {
                configurer.accept(builder);
            }
        };
    }
}
