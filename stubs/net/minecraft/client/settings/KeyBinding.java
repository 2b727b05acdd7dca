// Stand-in for Minecraft's KeyBinding with Forge's conflict context and modifier. func_74507_a
// counts a press of a key for each binding on it whose modifier is held and context active;
// isPressed (func_151468_f) consumes one press.
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyBinding {
    private static final List<KeyBinding> ALL = new ArrayList<>();

    private final String description;
    private final IKeyConflictContext conflictContext;
    private final KeyModifier modifier;
    private final int keyCode;
    private int pressTime;

    public KeyBinding(String description, IKeyConflictContext keyConflictContext, KeyModifier keyModifier,
            int keyCode, String category) {
        this.description = description;
        this.conflictContext = keyConflictContext;
        this.modifier = keyModifier;
        this.keyCode = keyCode;
        ALL.add(this);
    }

    public static void func_74507_a(int keyCode) {
        for (KeyBinding binding : ALL) {
            if (binding.keyCode == keyCode && binding.modifier.isActive() && binding.conflictContext.isActive()) {
                binding.pressTime++;
            }
        }
    }

    public boolean func_151468_f() {
        if (pressTime == 0) {
            return false;
        }
        pressTime--;
        return true;
    }

    public String func_151464_g() {
        return description;
    }

}
