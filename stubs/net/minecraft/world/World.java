// Stand-in for Minecraft's World: its tile entities, players, time and random source. Blocks are
// loaded where a tile entity stands or where they were marked loaded.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ITickable;
import net.minecraft.util.math.BlockPos;

/**
 * Loading is tracked per exact block position, not per chunk as in Minecraft, so setBlockLoaded
 * hides or restores only the tile entity at that one position.
 */
public abstract class World {
    public final boolean field_72995_K;
    public final WorldProvider field_73011_w;
    public final Random field_73012_v = new Random();
    public final List<TileEntity> field_147482_g = new ArrayList<>();
    public final List<EntityPlayer> field_73010_i = new ArrayList<>();
    private final Map<BlockPos, TileEntity> tilesByPosition = new HashMap<>();
    private final Set<BlockPos> unloadedBlocks = new HashSet<>();
    private long totalWorldTime;

    protected World(int dimension, boolean isRemote) {
        this.field_73011_w = new WorldProvider(dimension);
        this.field_72995_K = isRemote;
    }

    public TileEntity func_175625_s(BlockPos pos) {
        return unloadedBlocks.contains(pos) ? null : tilesByPosition.get(pos);
    }

    public void func_175690_a(BlockPos pos, TileEntity tile) {
        func_175713_t(pos);
        tile.func_174878_a(pos);
        tile.func_145834_a(this);
        tilesByPosition.put(pos, tile);
        field_147482_g.add(tile);
    }

    public void func_175713_t(BlockPos pos) {
        TileEntity old = tilesByPosition.remove(pos);
        if (old != null) {
            old.func_145843_s();
            field_147482_g.remove(old);
        }
    }

    public boolean func_175667_e(BlockPos pos) {
        return !unloadedBlocks.contains(pos);
    }

    /** Unloads or reloads the chunk holding a block: its tile entity leaves the loaded list. */
    public void setBlockLoaded(BlockPos pos, boolean loaded) {
        TileEntity tile = tilesByPosition.get(pos);
        if (loaded && unloadedBlocks.remove(pos) && tile != null) field_147482_g.add(tile);
        if (!loaded && unloadedBlocks.add(pos) && tile != null) field_147482_g.remove(tile);
    }

    public long func_82737_E() {
        return totalWorldTime;
    }

    public void func_82738_a(long time) {
        totalWorldTime = time;
    }

    public void func_72838_d(EntityPlayer player) {
        field_73010_i.add(player);
    }

    /** Advances the clock and updates the tickable tile entities. */
    public void func_72835_b() {
        // Minecraft ticks tile entities in a separate update pass; here this one call also
        // advances them.
        totalWorldTime++;
        for (TileEntity tile : new ArrayList<>(field_147482_g)) {
            if (tile instanceof ITickable && !tile.func_145837_r()) {
                ((ITickable) tile).func_73660_a();
            }
        }
    }
}
