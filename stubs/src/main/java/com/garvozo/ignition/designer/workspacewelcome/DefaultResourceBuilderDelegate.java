// Stand-in for the host platform's default resource builder delegate (see README, stubs/).
package com.garvozo.ignition.designer.workspacewelcome;

import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceBuilder;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.model.DesignerProject;

import java.util.Optional;

import javax.swing.Icon;

/**
 * Makes a resource named after the delegate ("Python Resource" gives "python-resource", a number
 * added when taken) and lets configureResource fill it.
 */
public class DefaultResourceBuilderDelegate implements ResourceBuilderDelegate {

    private final String key;
    private final Icon icon;

    public DefaultResourceBuilderDelegate(String key, Icon icon) {
        this.key = key;
        this.icon = icon;
    }

    @Override
    public String getDisplayName() {
        return BundleUtil.i18n(key);
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    protected void configureResource(ResourceBuilder builder) {
    }

    @Override
    public Optional<ResourcePath> createResource(DesignerContext context, ResourcePath parent) {
        DesignerProject project = context.getProject();
        String name = getDisplayName().trim().toLowerCase().replaceAll("[^\\w]+", "-");
        ResourcePath path = project.uniquePath(parent, name);
        ResourceBuilder builder = Resource.builder(project.getName(), path);
        configureResource(builder);
        project.createOrModify(builder.build());
        return Optional.of(path);
    }
}
