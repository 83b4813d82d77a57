/*
 * Collects constants shared by the webdev module: identifiers, the resource type keyed by the
 * module id, root paths, and one preconfigured Gson instance.
 */
package com.garvozo.webdev.common;

import com.garvozo.ignition.common.gson.Gson;
import com.garvozo.ignition.common.gson.GsonBuilder;
import com.garvozo.ignition.common.resourcecollection.ResourceType;

public final class WebDevModule {
    public static final String PREFIX = "webdev";
    public static final String MODULE_ID = "com.garvozo.webdev";
    public static final ResourceType RESOURCE_TYPE = new ResourceType(MODULE_ID, "resources");

    public static final String EVENT_STREAM_SOURCE_ID = "com.garvozo.webdev.http";
    public static final String EVENT_STREAM_MODULE_ID = "com.garvozo.eventstream";

    public static final String ROOT_PATH = PREFIX;
    public static final String EVENT_STREAM_ROOT_PATH = "eventstream";

    /**
     * Pretty-prints output and leaves characters such as < and > unescaped; MethodObject values go
     * through their own registered adapter.
     */
    public static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .registerTypeAdapter(MethodObject.class, new MethodObject.GsonAdapter())
        .create();

    /**
     * Private so the class is never instantiated.
     */
    private WebDevModule() {
    }
}
