// Stand-in for the host platform's Find/Replace search object (see README, stubs/).
package com.garvozo.ignition.designer.findreplace;

/**
 * One searchable text: where it is, which property, its value; setText replaces it.
 */
public interface SearchObject {

    String getLocation();

    String getPropertyName();

    String getText();

    boolean isEditable();

    void setText(String text);

    void locate();
}
