// Stand-in for Minecraft's NBTTagCompound: a map from names to NBT tags (type id 10), with the
// typed getters and setters the mod uses (MCP names as in 1.12.2).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class NBTTagCompound extends NBTBase {
    private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, NBTBase> tags = new HashMap<String, NBTBase>();

    @Override
    public byte func_74732_a() {
        return 10;
    }

    /** setTag */
    public void func_74782_a(String key, NBTBase value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        tags.put(key, value);
    }

    /** hasKey of a type id; 99 matches any number type (1 to 6). */
    public boolean func_150297_b(String key, int type) {
        byte id = func_150299_b(key);
        if (id == type) return true;
        return type == 99 && id >= 1 && id <= 6;
    }

    /** getTagId: the type id of the tag under the key, 0 if absent. */
    public byte func_150299_b(String key) {
        NBTBase tag = tags.get(key);
        return tag == null ? 0 : tag.func_74732_a();
    }

    private NBTPrimitive number(String key) {
        NBTBase tag = tags.get(key);
        return tag instanceof NBTPrimitive ? (NBTPrimitive) tag : null;
    }

    /** setString */
    public void func_74778_a(String key, String value) {
        func_74782_a(key, new NBTTagString(value));
    }

    /** getString: "" if absent or not a string. */
    public String func_74779_i(String key) {
        NBTBase tag = tags.get(key);
        return tag instanceof NBTTagString ? ((NBTTagString) tag).func_150285_a_() : "";
    }

    /** setDouble */
    public void func_74780_a(String key, double value) {
        func_74782_a(key, new NBTPrimitive(6, value));
    }

    /** getDouble: any number type converts; 0 if absent. */
    public double func_74769_h(String key) {
        NBTPrimitive tag = number(key);
        return tag == null ? 0.0D : tag.func_150286_g();
    }

    /** setLong */
    public void func_74772_a(String key, long value) {
        func_74782_a(key, new NBTPrimitive(4, value));
    }

    /** getLong: any number type converts; 0 if absent. */
    public long func_74763_f(String key) {
        NBTPrimitive tag = number(key);
        return tag == null ? 0L : tag.func_150291_c();
    }

    /** SNBT with keys in sorted order, e.g. {BPM:120.0d,Sound:"a:b"}. */
    @Override
    public String toString() {
        List<String> keys = new ArrayList<String>(tags.keySet());
        Collections.sort(keys);
        StringBuilder out = new StringBuilder("{");
        for (String key : keys) {
            if (out.length() > 1) out.append(',');
            out.append(BARE_KEY.matcher(key).matches() ? key : NBTTagString.quote(key));
            out.append(':').append(tags.get(key));
        }
        return out.append('}').toString();
    }
}
