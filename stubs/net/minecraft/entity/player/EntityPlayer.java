// Stand-in for Minecraft's EntityPlayer: a named player with the item in the main hand.
package net.minecraft.entity.player;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class EntityPlayer extends Entity {
    private final String name;
    private ItemStack mainHand = ItemStack.field_190927_a;

    public EntityPlayer(World world, String name) {
        super(world);
        this.name = name;
    }

    public String func_70005_c_() {
        return name;
    }

    public ItemStack func_184614_ca() {
        return mainHand;
    }

    public void setHeldItemMainhand(ItemStack stack) {
        mainHand = stack;
    }
}
