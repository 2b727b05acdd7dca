// Stand-in for Minecraft's TextComponentTranslation: a lang key shown in the current language.
package net.minecraft.util.text;

import net.minecraft.util.text.translation.I18n;

public class TextComponentTranslation {
    private final String key;
    private final Object[] formatArgs;

    public TextComponentTranslation(String translationKey, Object... args) {
        this.key = translationKey;
        this.formatArgs = args;
    }

    public String func_150254_d() {
        return I18n.func_74837_a(key, formatArgs);
    }
}
