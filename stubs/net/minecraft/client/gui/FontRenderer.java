// Stand-in for Minecraft's FontRenderer: a fixed 6-pixel advance per character (the default
// font's common width); drawn strings are kept with their place and colour.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    public int field_78288_b = 9;
    public final List<String> drawn = new ArrayList<>();

    public int func_78256_a(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    public int func_175063_a(String text, float x, float y, int color) {
        drawn.add(String.format("\"%s\" at (%.0f, %.0f) colour 0x%08X", text, x, y, color));
        return (int) x + func_78256_a(text);
    }
}
