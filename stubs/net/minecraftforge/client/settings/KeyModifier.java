// Stand-in for Forge's KeyModifier. With no keyboard here, the modifiers held down are set by
// whoever plays the game's part (setHeld).
package net.minecraftforge.client.settings;

import java.util.EnumSet;
import java.util.Set;

public enum KeyModifier {
    CONTROL, SHIFT, ALT, NONE;

    private static final Set<KeyModifier> HELD = EnumSet.noneOf(KeyModifier.class);

    public static void setHeld(KeyModifier modifier, boolean held) {
        if (held) HELD.add(modifier);
        else HELD.remove(modifier);
    }

    public boolean isActive() {
        return this == NONE ? HELD.isEmpty() : HELD.contains(this);
    }
}
