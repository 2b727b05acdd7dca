// Stand-in for Forge's Property: one typed value of a Configuration, kept as text, with a
// comment and a changed flag.
package net.minecraftforge.common.config;

public class Property {
    public enum Type {
        STRING('S'), INTEGER('I'), BOOLEAN('B'), DOUBLE('D');

        private final char id;

        Type(char id) {
            this.id = id;
        }

        /** The letter written before the property name in the .cfg file. */
        char getID() {
            return id;
        }

        /** The type for a letter read from the .cfg file, or null if the letter is unknown. */
        static Type tryParse(char id) {
            switch (id) {
                case 'S': return STRING;
                case 'I': return INTEGER;
                case 'B': return BOOLEAN;
                case 'D': return DOUBLE;
                default: return null;
            }
        }
    }

    private final String name;
    private final Type type;
    private String value;
    private String comment = "";
    private boolean changed;

    Property(String name, String value, Type type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getString() {
        return value;
    }

    public int getInt(int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double getDouble(double defaultValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(boolean defaultValue) {
        String text = value.trim();
        if (text.equalsIgnoreCase("true")) return true;
        if (text.equalsIgnoreCase("false")) return false;
        return defaultValue;
    }

    public void set(String value) {
        if (value == null) throw new IllegalArgumentException("Property value must not be null");
        if (!value.equals(this.value)) {
            this.value = value;
            changed = true;
        }
    }

    public void set(int value) {
        set(Integer.toString(value));
    }

    public void setComment(String comment) {
        this.comment = comment == null ? "" : comment;
    }

    public String getComment() {
        return comment;
    }

    public boolean hasChanged() {
        return changed;
    }

    void resetChangedState() {
        changed = false;
    }
}
