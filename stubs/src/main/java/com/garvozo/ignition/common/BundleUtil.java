// Stand-in for the host platform's resource bundles (see README, stubs/).
package com.garvozo.ignition.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the bundles added by modules: "&lt;name&gt;.properties" from the classpath root, found
 * under "prefix.key". An unknown key is returned as it is.
 */
public final class BundleUtil {

    private static final BundleUtil INSTANCE = new BundleUtil();
    private final Map<String, Properties> bundles = new ConcurrentHashMap<>();

    public static BundleUtil get() {
        return INSTANCE;
    }

    public void addBundle(String prefix, Class<?> owner, String name) {
        addBundle(prefix, owner.getClassLoader(), name);
    }

    public void addBundle(String prefix, ClassLoader loader, String name) {
        Properties props = new Properties();
        try (InputStream in = loader.getResourceAsStream(name + ".properties")) {
            if (in != null) {
                props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read bundle " + name, e);
        }
        bundles.put(prefix, props);
    }

    public static String i18n(String key) {
        int dot = key.indexOf('.');
        Properties props = dot < 0 ? null : INSTANCE.bundles.get(key.substring(0, dot));
        return props == null ? key : props.getProperty(key.substring(dot + 1), key);
    }
}
