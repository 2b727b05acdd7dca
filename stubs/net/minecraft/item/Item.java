// Stand-in for Minecraft's Item: registry name, translation key, tab, stack size and tooltip;
// func_150900_l registers the few vanilla items the mod meets (paper and two music discs).
package net.minecraft.item;

import java.util.List;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.registry.RegistryNamespaced;
import net.minecraft.util.text.translation.I18n;
import net.minecraft.world.World;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Item extends IForgeRegistryEntry.Impl<Item> {
    public static final RegistryNamespaced<ResourceLocation, Item> field_150901_e = new RegistryNamespaced<>();

    /**
     * An unset key reads as an empty string here, where the game's Item gives "item.null".
     */
    private String translationKey = "";
    private CreativeTabs tab;
    protected int field_77777_bU = 64;

    public static void func_150900_l() {
        register("paper", new Item().func_77655_b("paper"));
        register("record_13", new ItemRecord("13", sound("record.13")));
        register("record_cat", new ItemRecord("cat", sound("record.cat")));
    }

    private static SoundEvent sound(String name) {
        return new SoundEvent().setRegistryName(new ResourceLocation(name));
    }

    /**
     * Registers by name only; the game's item registry also gives each item a numeric id.
     */
    private static void register(String name, Item item) {
        ResourceLocation id = new ResourceLocation(name);
        item.setRegistryName(id);
        field_150901_e.func_82595_a(id, item);
    }

    public Item func_77655_b(String key) {
        translationKey = "item." + key;
        return this;
    }

    public String func_77658_a() {
        return translationKey;
    }

    public Item func_77637_a(CreativeTabs tab) {
        this.tab = tab;
        return this;
    }

    public Item func_77625_d(int maxStackSize) {
        field_77777_bU = maxStackSize;
        return this;
    }

    public String func_77653_i(ItemStack stack) {
        return I18n.func_74838_a(func_77658_a() + ".name").trim();
    }

    public void func_77624_a(ItemStack stack, World world, List<String> tooltip, ITooltipFlag flag) {}
}
