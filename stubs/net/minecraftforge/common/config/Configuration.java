// Stand-in for Forge's Configuration: reads and writes a Forge-style .cfg text file made of
// categories ("name { ... }") holding typed properties ("S:name=value"), and tracks changes.
package net.minecraftforge.common.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration {
    /**
     * Lines always end with a bare newline here, while Forge writes the platform's line separator.
     */
    private static final String NEW_LINE = "\n";

    private final File file;
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<String, ConfigCategory>();
    private boolean changed;

    /**
     * Forge's constructor loads the file at once; this one only stores it, so load() must be
     * called before reading values, or every getter creates its default.
     */
    public Configuration(File file) {
        this.file = file;
    }

    /** Replaces the in-memory contents with the file's, if the file exists; creates no file. */
    public void load() {
        categories.clear();
        changed = false;
        if (file == null || !file.isFile()) return;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            parse(reader);
        } catch (IOException e) {
            throw new RuntimeException("Error reading config file " + file, e);
        }
        resetChangedState();
    }

    private void parse(BufferedReader reader) throws IOException {
        Deque<String> openCategories = new ArrayDeque<String>();
        ConfigCategory current = null;
        String line;
        int lineNumber = 0;
        while ((line = reader.readLine()) != null) {
            lineNumber++;
            if (lineNumber == 1 && line.startsWith("\uFEFF")) line = line.substring(1);
            String text = stripLeading(line);
            String trimmed = text.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;

            if (trimmed.equals("}")) {
                if (openCategories.isEmpty()) throw parseError("Unmatched '}'", lineNumber);
                openCategories.pop();
                current = openCategories.isEmpty() ? null : getCategory(openCategories.peek());
                continue;
            }

            if (trimmed.endsWith("{") && !looksLikeProperty(trimmed)) {
                String name = unquote(trimmed.substring(0, trimmed.length() - 1).trim());
                if (name.isEmpty()) throw parseError("Missing category name", lineNumber);
                String fullName = openCategories.isEmpty() ? name : openCategories.peek() + "." + name;
                openCategories.push(fullName);
                current = getCategory(fullName);
                continue;
            }

            // Forge list properties, written as a name followed by '<' with one entry per line up
            // to '>', have no '=' and fail here as an unknown line format.
            if (!looksLikeProperty(text)) throw parseError("Unknown line format", lineNumber);
            if (current == null) throw parseError("Property outside a category", lineNumber);
            Property.Type type = Property.Type.tryParse(text.charAt(0));
            String rest = text.substring(2);
            String name;
            int equals;
            if (rest.startsWith("\"")) {
                int close = rest.indexOf('"', 1);
                if (close < 0) throw parseError("Unterminated quoted name", lineNumber);
                name = rest.substring(1, close);
                equals = close + 1;
                if (equals >= rest.length() || rest.charAt(equals) != '=') {
                    throw parseError("Expected '=' after property name", lineNumber);
                }
            } else {
                equals = rest.indexOf('=');
                if (equals < 0) throw parseError("Expected '=' after property name", lineNumber);
                name = rest.substring(0, equals).trim();
            }
            if (name.isEmpty()) throw parseError("Missing property name", lineNumber);
            String value = rest.substring(equals + 1);
            current.put(new Property(name, value, type));
        }
        if (!openCategories.isEmpty()) {
            throw parseError("Missing '}' for category " + openCategories.peek(), lineNumber);
        }
    }

    /** A property line starts with a known type letter and ':' and has an '=' later on. */
    private static boolean looksLikeProperty(String text) {
        return text.length() >= 2 && text.charAt(1) == ':'
                && Property.Type.tryParse(text.charAt(0)) != null && text.indexOf('=', 2) >= 0;
    }

    private RuntimeException parseError(String message, int lineNumber) {
        return new RuntimeException(message + " in config file " + file + " at line " + lineNumber);
    }

    private static String stripLeading(String line) {
        int start = 0;
        while (start < line.length() && Character.isWhitespace(line.charAt(start))) start++;
        return line.substring(start);
    }

    private static String unquote(String name) {
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }

    private static String quoteIfNeeded(String name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            boolean plain = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '.';
            if (!plain) return "\"" + name + "\"";
        }
        return name.isEmpty() ? "\"\"" : name;
    }

    /** Writes every category and property to the file, creating parent directories. */
    public void save() {
        if (file == null) return;
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new RuntimeException("Could not create directory " + parent);
        }
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            writer.write("# Configuration file" + NEW_LINE + NEW_LINE);
            // Categories are written without the comment banners Forge adds above each category.
            for (ConfigCategory category : categories.values()) {
                writer.write(quoteIfNeeded(category.getName()) + " {" + NEW_LINE);
                boolean first = true;
                for (Property property : category.getProperties()) {
                    if (!first) writer.write(NEW_LINE);
                    first = false;
                    String comment = property.getComment();
                    if (comment != null && !comment.isEmpty()) {
                        for (String commentLine : comment.split("\r?\n", -1)) {
                            writer.write("    # " + commentLine + NEW_LINE);
                        }
                    }
                    writer.write("    " + property.getType().getID() + ":" + quoteIfNeeded(property.getName())
                            + "=" + property.getString() + NEW_LINE);
                }
                writer.write("}" + NEW_LINE + NEW_LINE);
            }
        } catch (IOException e) {
            throw new RuntimeException("Error writing config file " + file, e);
        }
        resetChangedState();
    }

    public ConfigCategory getCategory(String category) {
        ConfigCategory result = categories.get(category);
        if (result == null) {
            result = new ConfigCategory(category);
            categories.put(category, result);
        }
        return result;
    }

    public boolean hasKey(String category, String name) {
        ConfigCategory found = categories.get(category);
        return found != null && found.containsKey(name);
    }

    public boolean hasChanged() {
        if (changed) return true;
        for (ConfigCategory category : categories.values()) {
            if (category.hasChanged()) return true;
        }
        return false;
    }

    private void resetChangedState() {
        changed = false;
        for (ConfigCategory category : categories.values()) {
            category.resetChangedState();
        }
    }

    /** Returns the named property, creating it with the default value (a change) if missing. */
    private Property getOrCreate(String category, String name, String defaultValue, Property.Type type) {
        ConfigCategory cat = getCategory(category);
        Property property = cat.get(name);
        if (property == null) {
            property = new Property(name, defaultValue, type);
            cat.put(property);
            changed = true;
        }
        return property;
    }

    public Property get(String category, String name, int defaultValue) {
        return getOrCreate(category, name, Integer.toString(defaultValue), Property.Type.INTEGER);
    }

    public String getString(String name, String category, String defaultValue, String comment) {
        Property property = getOrCreate(category, name, defaultValue, Property.Type.STRING);
        property.setComment(comment + " [default: " + defaultValue + "]");
        return property.getString();
    }

    public int getInt(String name, String category, int defaultValue, int minValue, int maxValue, String comment) {
        Property property = getOrCreate(category, name, Integer.toString(defaultValue), Property.Type.INTEGER);
        property.setComment(comment + " [range: " + minValue + " ~ " + maxValue + ", default: " + defaultValue + "]");
        int value = property.getInt(defaultValue);
        return value < minValue ? minValue : (value > maxValue ? maxValue : value);
    }

    public boolean getBoolean(String name, String category, boolean defaultValue, String comment) {
        Property property = getOrCreate(category, name, Boolean.toString(defaultValue), Property.Type.BOOLEAN);
        property.setComment(comment + " [default: " + defaultValue + "]");
        return property.getBoolean(defaultValue);
    }
}
