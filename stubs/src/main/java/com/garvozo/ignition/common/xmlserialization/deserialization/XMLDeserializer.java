// Stand-in for the host platform's XML deserializer (see README, stubs/).
package com.garvozo.ignition.common.xmlserialization.deserialization;

import com.garvozo.ignition.common.Base64;
import com.garvozo.ignition.common.config.BasicProperty;
import com.garvozo.ignition.common.config.PropertySet;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the legacy data.bin format: a plain XML list of named, typed properties,
 * &lt;properties&gt;&lt;property name="text" type="string"&gt;…&lt;/property&gt;&lt;/properties&gt;,
 * with the types string, boolean, int and bytes (base64).
 */
public class XMLDeserializer {

    public PropertySet deserialize(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList nodes = factory.newDocumentBuilder().parse(in).getElementsByTagName("property");
        PropertySet set = new PropertySet();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            String name = e.getAttribute("name");
            String text = e.getTextContent();
            switch (e.getAttribute("type")) {
                case "boolean" -> set.set(new BasicProperty<>(name, Boolean.class), Boolean.parseBoolean(text.trim()));
                case "int" -> set.set(new BasicProperty<>(name, Integer.class), Integer.parseInt(text.trim()));
                case "bytes" -> set.set(new BasicProperty<>(name, byte[].class), Base64.decode(text.trim()));
                case "string" -> set.set(new BasicProperty<>(name, String.class), text);
                default -> throw new IllegalArgumentException("Unknown property type of " + name);
            }
        }
        return set;
    }
}
