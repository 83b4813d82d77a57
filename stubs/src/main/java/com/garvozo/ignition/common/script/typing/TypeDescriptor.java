// Stand-in for the host platform's script type hints (see README, stubs/).
package com.garvozo.ignition.common.script.typing;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The type of a script value, with named items for a dictionary.
 */
public final class TypeDescriptor {

    public static final TypeDescriptor String = new TypeDescriptor("str", List.of());
    public static final TypeDescriptor Dictionary = new TypeDescriptor("dict", List.of());

    /**
     * One documented key of a dictionary.
     */
    public record Item(java.lang.String name, java.lang.String description, Supplier<TypeDescriptor> type) {
    }

    private final java.lang.String name;
    private final List<Item> items;

    private TypeDescriptor(java.lang.String name, List<Item> items) {
        this.name = name;
        this.items = List.copyOf(items);
    }

    public java.lang.String getName() {
        return name;
    }

    public List<Item> getItems() {
        return items;
    }

    public Builder toBuilder() {
        return new Builder(name, items);
    }

    /**
     * Adds documented items to a copy of a type.
     */
    public static final class Builder {
        private final java.lang.String name;
        private final List<Item> items;

        private Builder(java.lang.String name, List<Item> items) {
            this.name = name;
            this.items = new ArrayList<>(items);
        }

        public Builder addItem(java.lang.String key, java.lang.String description, Supplier<TypeDescriptor> type) {
            items.add(new Item(key, description, type));
            return this;
        }

        public Builder addItem(java.lang.String key, java.lang.String description) {
            return addItem(key, description, () -> null);
        }

        public TypeDescriptor build() {
            return new TypeDescriptor(name, items);
        }
    }
}
