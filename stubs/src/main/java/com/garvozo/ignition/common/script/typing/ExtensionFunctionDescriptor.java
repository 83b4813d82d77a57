// Stand-in for the host platform's script function descriptor (see README, stubs/).
package com.garvozo.ignition.common.script.typing;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A script function's name, documentation and parameters; buildDef() gives its def line.
 */
public final class ExtensionFunctionDescriptor {

    /**
     * One parameter of the function.
     */
    public record Param(String name, String description, TypeDescriptor type) {
    }

    private final String name;
    private final String description;
    private final List<Param> params;

    private ExtensionFunctionDescriptor(String name, String description, List<Param> params) {
        this.name = name;
        this.description = description;
        this.params = List.copyOf(params);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<Param> getParams() {
        return params;
    }

    /**
     * "def name(a, b):" and a line break.
     */
    public String buildDef() {
        return "def " + name + "(" + params.stream().map(Param::name).collect(Collectors.joining(", ")) + "):\n";
    }

    /**
     * Builds a descriptor; parameters keep the order they were added in.
     */
    public static final class Builder {
        private final String name;
        private String description = "";
        private final List<Param> params = new ArrayList<>();

        public Builder(String name) {
            this.name = name;
        }

        public Builder description(String text) {
            this.description = text;
            return this;
        }

        public Builder param(String paramName) {
            return param(paramName, "", null);
        }

        public Builder param(String paramName, String paramDescription, TypeDescriptor type) {
            params.add(new Param(paramName, paramDescription, type));
            return this;
        }

        public ExtensionFunctionDescriptor build() {
            return new ExtensionFunctionDescriptor(name, description, params);
        }
    }
}
