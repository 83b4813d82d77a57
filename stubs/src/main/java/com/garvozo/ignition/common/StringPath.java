// Stand-in for the host platform's slash path (see README, stubs/).
package com.garvozo.ignition.common;

import java.util.Arrays;

/**
 * A path of names joined by '/'; the empty path has no parts.
 */
public record StringPath(String[] parts) {

    public static StringPath parse(String path) {
        return new StringPath(Arrays.stream(path.split("/")).filter(p -> !p.isEmpty()).toArray(String[]::new));
    }

    public String[] getParts() {
        return parts.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringPath other && Arrays.equals(parts, other.parts);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts);
    }

    @Override
    public String toString() {
        return String.join("/", parts);
    }
}
