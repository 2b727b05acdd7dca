// Stand-in for Minecraft's ItemStack: an item, a count and an optional NBT tag.
package net.minecraft.item;

import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {
    public static final ItemStack field_190927_a = new ItemStack((Item) null);

    private final Item item;
    private int count;
    private NBTTagCompound tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /**
     * A count of zero still gives the item here; the game's ItemStack gives air for any empty
     * stack.
     */
    public Item func_77973_b() {
        return item == null ? AIR : item;
    }

    public boolean func_190926_b() {
        return item == null || count <= 0;
    }

    public NBTTagCompound func_77978_p() {
        return tag;
    }

    public void func_77982_d(NBTTagCompound tag) {
        this.tag = tag;
    }

    public String func_82833_r() {
        return func_77973_b().func_77653_i(this);
    }

    private static final Item AIR = new Item().func_77655_b("air").setRegistryName(new net.minecraft.util.ResourceLocation("air"));
}
