// Stand-in for Forge's ConfigCategory: a named, ordered group of Properties in a Configuration.
package net.minecraftforge.common.config;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores its full dotted name and no parent or child links, unlike Forge's, whose categories point
 * to their parent and children.
 */
public class ConfigCategory {
    private final String name;
    private final Map<String, Property> properties = new LinkedHashMap<String, Property>();
    private boolean changed;

    ConfigCategory(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    public Property get(String name) {
        return properties.get(name);
    }

    public boolean containsKey(String name) {
        return properties.containsKey(name);
    }

    public Property remove(String name) {
        Property removed = properties.remove(name);
        if (removed != null) changed = true;
        return removed;
    }

    /** Adds or replaces a property; the caller decides whether this counts as a change. */
    void put(Property property) {
        properties.put(property.getName(), property);
    }

    Collection<Property> getProperties() {
        return properties.values();
    }

    boolean hasChanged() {
        if (changed) return true;
        for (Property property : properties.values()) {
            if (property.hasChanged()) return true;
        }
        return false;
    }

    void resetChangedState() {
        changed = false;
        for (Property property : properties.values()) {
            property.resetChangedState();
        }
    }
}
