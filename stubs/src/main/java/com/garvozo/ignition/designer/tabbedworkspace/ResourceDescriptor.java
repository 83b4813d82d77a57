// Stand-in for the host platform's resource descriptor (see README, stubs/).
package com.garvozo.ignition.designer.tabbedworkspace;

import com.garvozo.ignition.common.resourcecollection.ResourceType;

import javax.swing.Icon;

/**
 * What a tabbed workspace edits: the resource type, the root folder's text and icon, the resources'
 * icon, the bundle key of their noun and their scope.
 */
public final class ResourceDescriptor {

    private ResourceType resourceType;
    private String rootFolderText;
    private Icon navRootIcon;
    private Icon smallIcon;
    private String nounKey;
    private int scope;

    private ResourceDescriptor() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public String getRootFolderText() {
        return rootFolderText;
    }

    public Icon getNavRootIcon() {
        return navRootIcon;
    }

    public Icon getSmallIcon() {
        return smallIcon;
    }

    public String getNounKey() {
        return nounKey;
    }

    public int getScope() {
        return scope;
    }

    /**
     * Sets the parts one by one.
     */
    public static final class Builder {
        private final ResourceDescriptor d = new ResourceDescriptor();

        public Builder resourceType(ResourceType type) {
            d.resourceType = type;
            return this;
        }

        public Builder rootFolderText(String text) {
            d.rootFolderText = text;
            return this;
        }

        public Builder rootIcon(Icon icon) {
            d.navRootIcon = icon;
            return this;
        }

        public Builder icon(Icon icon) {
            d.smallIcon = icon;
            return this;
        }

        public Builder nounKey(String key) {
            d.nounKey = key;
            return this;
        }

        public Builder scope(int scope) {
            d.scope = scope;
            return this;
        }

        public ResourceDescriptor build() {
            return d;
        }
    }
}
