// Stand-in for Minecraft's JsonToNBT: parses 1.12-style NBT text ("SNBT") into an
// NBTTagCompound. Lists ('[...]') are not supported and are reported as an NBTException.
package net.minecraft.nbt;

import java.util.regex.Pattern;

public class JsonToNBT {
    private static final Pattern DOUBLE_PLAIN =
            Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE =
            Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT =
            Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String input;
    private int cursor;

    private JsonToNBT(String input) {
        this.input = input;
    }

    /** getTagFromJson: parses one compound; anything but whitespace after it is an error. */
    public static NBTTagCompound func_180713_a(String jsonString) throws NBTException {
        if (jsonString == null) throw new NBTException("Null NBT text", "", 0);
        JsonToNBT parser = new JsonToNBT(jsonString);
        parser.skipWhitespace();
        NBTTagCompound result = parser.readCompound();
        parser.skipWhitespace();
        if (parser.cursor < jsonString.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return result;
    }

    private NBTException error(String message) {
        return new NBTException(message, input, cursor);
    }

    private void skipWhitespace() {
        while (cursor < input.length() && Character.isWhitespace(input.charAt(cursor))) cursor++;
    }

    private boolean atEnd() {
        return cursor >= input.length();
    }

    private char peek() {
        return input.charAt(cursor);
    }

    private void expect(char c) throws NBTException {
        skipWhitespace();
        if (atEnd() || peek() != c) throw error("Expected '" + c + "'");
        cursor++;
    }

    private static boolean isBareChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || c == '_' || c == '.' || c == '+' || c == '-';
    }

    private NBTTagCompound readCompound() throws NBTException {
        expect('{');
        NBTTagCompound compound = new NBTTagCompound();
        skipWhitespace();
        if (!atEnd() && peek() == '}') {
            cursor++;
            return compound;
        }
        while (true) {
            skipWhitespace();
            String key = readKey();
            expect(':');
            skipWhitespace();
            compound.func_74782_a(key, readValue());
            skipWhitespace();
            if (atEnd()) throw error("Expected ',' or '}'");
            char c = peek();
            cursor++;
            if (c == '}') return compound;
            if (c != ',') {
                cursor--;
                throw error("Expected ',' or '}'");
            }
        }
    }

    private String readKey() throws NBTException {
        if (atEnd()) throw error("Expected key");
        if (peek() == '"') return readQuoted();
        String key = readBare();
        if (key.isEmpty()) throw error("Expected key");
        return key;
    }

    private String readBare() {
        int start = cursor;
        while (cursor < input.length() && isBareChar(input.charAt(cursor))) cursor++;
        return input.substring(start, cursor);
    }

    private String readQuoted() throws NBTException {
        cursor++; // opening quote
        StringBuilder out = new StringBuilder();
        while (!atEnd()) {
            char c = input.charAt(cursor++);
            if (c == '"') return out.toString();
            if (c == '\\') {
                if (atEnd()) break;
                char escaped = input.charAt(cursor);
                if (escaped != '"' && escaped != '\\') throw error("Invalid escape sequence '\\" + escaped + "'");
                cursor++;
                out.append(escaped);
            } else {
                out.append(c);
            }
        }
        throw error("Unterminated quoted string");
    }

    private NBTBase readValue() throws NBTException {
        if (atEnd()) throw error("Expected value");
        char c = peek();
        if (c == '{') return readCompound();
        // The game's parser reads lists and typed arrays here; this stub rejects every '['.
        if (c == '[') throw error("Lists are not supported");
        if (c == '"') return new NBTTagString(readQuoted());
        String word = readBare();
        if (word.isEmpty()) throw error("Expected value");
        return typeBareWord(word);
    }

    /** Numbers by suffix (b, s, L, f, d) or form, true/false as bytes, anything else a string. */
    private static NBTBase typeBareWord(String word) {
        try {
            if (FLOAT.matcher(word).matches()) {
                return new NBTPrimitive(5, Float.parseFloat(word.substring(0, word.length() - 1)));
            }
            if (BYTE.matcher(word).matches()) {
                return new NBTPrimitive(1, Byte.parseByte(word.substring(0, word.length() - 1)));
            }
            if (LONG.matcher(word).matches()) {
                return new NBTPrimitive(4, Long.parseLong(word.substring(0, word.length() - 1)));
            }
            if (SHORT.matcher(word).matches()) {
                return new NBTPrimitive(2, Short.parseShort(word.substring(0, word.length() - 1)));
            }
            if (INT.matcher(word).matches()) {
                return new NBTPrimitive(3, Integer.parseInt(word));
            }
            if (DOUBLE.matcher(word).matches()) {
                return new NBTPrimitive(6, Double.parseDouble(word.substring(0, word.length() - 1)));
            }
            if (DOUBLE_PLAIN.matcher(word).matches()) {
                return new NBTPrimitive(6, Double.parseDouble(word));
            }
        } catch (NumberFormatException e) {
            // Out of range for its type: kept as a string below.
        }
        if (word.equalsIgnoreCase("true")) return new NBTPrimitive(1, (byte) 1);
        if (word.equalsIgnoreCase("false")) return new NBTPrimitive(1, (byte) 0);
        return new NBTTagString(word);
    }
}
