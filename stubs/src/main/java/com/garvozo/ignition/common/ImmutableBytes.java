// Stand-in for the host platform's byte holder (see README, stubs/).
package com.garvozo.ignition.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * An unchangeable copy of some bytes; text views read them as UTF-8.
 */
public final class ImmutableBytes {

    public static final ImmutableBytes EMPTY = new ImmutableBytes(new byte[0]);

    private final byte[] bytes;

    private ImmutableBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ImmutableBytes copyOf(byte[] bytes) {
        return new ImmutableBytes(bytes.clone());
    }

    public static ImmutableBytes fromFile(Path path) throws IOException {
        return new ImmutableBytes(Files.readAllBytes(path));
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    public InputStream getBytesAsStream() {
        return new ByteArrayInputStream(bytes);
    }

    public Reader getBytesAsReader() {
        return new InputStreamReader(getBytesAsStream(), StandardCharsets.UTF_8);
    }

    public String getBytesAsString() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public boolean hasBytes() {
        return bytes.length > 0;
    }

    public int length() {
        return bytes.length;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImmutableBytes other && Arrays.equals(bytes, other.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
