// Stand-in for Extra Utilities 2's Manual Mill tile: TIME.value is the spin left, topped up by a
// player's turn and run down by 0.05 a tick.
package com.rwtema.extrautils2.tile;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ITickable;

public class TilePowerHandCrank extends TileEntity implements ITickable {
    public final Timer TIME = new Timer();

    public void turn(float spin) {
        TIME.value = Math.max(TIME.value, spin);
    }

    @Override
    public void func_73660_a() {
        TIME.value = Math.max(0.0F, TIME.value - 0.05F);
    }

    public static final class Timer {
        public float value;
    }
}
