// Stand-in for the host platform's Find/Replace search object (see README, stubs/).
package com.garvozo.ignition.designer.findreplace;

import java.util.function.Consumer;

/**
 * A search object made of its parts: setText hands the new text to the whenAltered consumer,
 * locate runs the onLocate action.
 */
public final class DefaultSearchObject implements SearchObject {

    private String location;
    private String propertyName;
    private String value;
    private boolean mutable;
    private Runnable onLocate = () -> { };
    private Consumer<String> whenAltered = s -> { };

    private DefaultSearchObject() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }

    @Override
    public String getText() {
        return value;
    }

    @Override
    public boolean isEditable() {
        return mutable;
    }

    /**
     * @throws IllegalStateException when the object isn't editable
     */
    @Override
    public void setText(String text) {
        if (!mutable) {
            throw new IllegalStateException(location + " can't be changed.");
        }
        whenAltered.accept(text);
        value = text;
    }

    @Override
    public void locate() {
        onLocate.run();
    }

    /**
     * Sets the parts one by one.
     */
    public static final class Builder {
        private final DefaultSearchObject o = new DefaultSearchObject();

        public Builder onLocate(Runnable action) {
            o.onLocate = action;
            return this;
        }

        public Builder setPropertyName(String name) {
            o.propertyName = name;
            return this;
        }

        public Builder setLocation(String location) {
            o.location = location;
            return this;
        }

        public Builder setValue(String value) {
            o.value = value;
            return this;
        }

        public Builder whenAltered(Consumer<String> consumer) {
            o.whenAltered = consumer;
            return this;
        }

        public Builder setMutable(boolean mutable) {
            o.mutable = mutable;
            return this;
        }

        public SearchObject build() {
            return o;
        }
    }
}
