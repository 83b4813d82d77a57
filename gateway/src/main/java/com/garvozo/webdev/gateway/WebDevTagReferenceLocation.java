/*
 * Tag reference location for a web dev resource, identified by project and resource path, with the
 * handling method recorded under the script key.
 */
package com.garvozo.webdev.gateway;

import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.tags.config.model.TagReferenceLocation;
import com.garvozo.webdev.common.WebDevModule;

public class WebDevTagReferenceLocation extends TagReferenceLocation {

    public WebDevTagReferenceLocation(String project, String path, String method) {
        super(builder(new ResourceId(project, WebDevModule.RESOURCE_TYPE, path)).set("script", method));
    }

}
