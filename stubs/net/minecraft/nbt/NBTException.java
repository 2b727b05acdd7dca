// Stand-in for Minecraft's NBTException: a syntax error in NBT text, reported with its position.
package net.minecraft.nbt;

public class NBTException extends Exception {
    private static final long serialVersionUID = 1L;

    public NBTException(String message, String input, int cursor) {
        super(message + " at position " + cursor + ": " + context(input, cursor));
    }

    /** Up to 35 characters of input before the cursor, marked with where the error is. */
    private static String context(String input, int cursor) {
        if (input == null) return "<--[HERE]";
        int end = Math.max(0, Math.min(cursor, input.length()));
        int start = Math.max(0, end - 35);
        return (start > 0 ? "..." : "") + input.substring(start, end) + "<--[HERE]";
    }
}
