package com.garvozo.webdev.gateway;

import com.garvozo.ignition.common.project.resource.ProjectResourceId;
import com.garvozo.ignition.common.tags.config.model.TagReferenceLocation;
import com.garvozo.webdev.common.WebDevModule;

/**
 * Creates the necessary {@link TagReferenceLocation} so that a tag monitored
 * by a given WebDev script is associated with that script.
 */
public class WebDevTagReferenceLocation extends TagReferenceLocation {
    /**
     * Ties a monitored tag to the WebDev resource at this project path; the "script" attribute
     * records which handler method references the tag.
     */
    public WebDevTagReferenceLocation(final String project, final String path, final String method) {
        super(TagReferenceLocation.builder(new ProjectResourceId(project, WebDevModule.RESOURCE_TYPE, path))
                .set("script", method));
    }
}
