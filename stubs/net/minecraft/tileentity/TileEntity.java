// Stand-in for Minecraft's TileEntity with Forge's persistent tile data.
package net.minecraft.tileentity;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class TileEntity {
    protected World field_145850_b;
    protected BlockPos field_174879_c = new BlockPos(0, 0, 0);
    protected boolean field_145846_f;
    private NBTTagCompound customTileData;
    private int dirtyCount;

    public NBTTagCompound getTileData() {
        if (customTileData == null) {
            customTileData = new NBTTagCompound();
        }
        return customTileData;
    }

    /**
     * Only counts calls here; the game's markDirty also marks the chunk as changed when a world is
     * set.
     */
    public void func_70296_d() {
        dirtyCount++;
    }

    public BlockPos func_174877_v() {
        return field_174879_c;
    }

    public void func_174878_a(BlockPos pos) {
        field_174879_c = pos;
    }

    public void func_145834_a(World world) {
        field_145850_b = world;
    }

    public boolean func_145837_r() {
        return field_145846_f;
    }

    public void func_145843_s() {
        field_145846_f = true;
    }
}
