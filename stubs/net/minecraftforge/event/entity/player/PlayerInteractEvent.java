// Stand-in for Forge's PlayerInteractEvent.RightClickBlock: a player right-clicks a block with
// the item in the main hand; canceling it keeps the block's own use from running.
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.eventhandler.Cancelable;
import net.minecraftforge.fml.common.eventhandler.Event;

public class PlayerInteractEvent extends Event {
    private final EntityPlayer player;
    private final BlockPos pos;
    private EnumActionResult cancellationResult = EnumActionResult.PASS;

    /**
     * The face argument is ignored here, while Forge keeps it for getFace; there is no hand, so
     * getItemStack always reads the main hand.
     */
    public PlayerInteractEvent(EntityPlayer player, BlockPos pos, EnumFacing face) {
        this.player = player;
        this.pos = pos;
    }

    public EntityPlayer getEntityPlayer() {
        return player;
    }

    public ItemStack getItemStack() {
        return player.func_184614_ca();
    }

    public BlockPos getPos() {
        return pos;
    }

    public World getWorld() {
        return player.field_70170_p;
    }

    public EnumActionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(EnumActionResult result) {
        cancellationResult = result;
    }

    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(EntityPlayer player, BlockPos pos, EnumFacing face) {
            super(player, pos, face);
        }
    }
}
