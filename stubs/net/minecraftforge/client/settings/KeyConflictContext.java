// Stand-in for Forge's KeyConflictContext: IN_GAME is active while a world is open.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL {
        @Override
        public boolean isActive() {
            return true;
        }
    },
    IN_GAME {
        @Override
        public boolean isActive() {
            return Minecraft.func_71410_x().field_71441_e != null;
        }
    }
}
