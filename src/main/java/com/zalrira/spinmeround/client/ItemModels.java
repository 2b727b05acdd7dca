/*
 * Sets the inventory model for the compact disc item when the client registers models. The model
 * location reuses the item's registry name, so the model path matches the item id.
 */
package com.zalrira.spinmeround.client;

import com.zalrira.spinmeround.CompactDisc;
import com.zalrira.spinmeround.SpinMeRound;

import java.util.Objects;

import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;

@Mod.EventBusSubscriber(modid = SpinMeRound.MOD_ID, value = Side.CLIENT)
public final class ItemModels {
    @SubscribeEvent
    public static void register(ModelRegistryEvent event) {
        // Fails with this message if the item has no registry name yet, because the model location
        // is built from it.
        ResourceLocation discId = Objects.requireNonNull(
                CompactDisc.INSTANCE.getRegistryName(),
                "Compact Disc must have a registry name before models are registered");

        ModelLoader.setCustomModelResourceLocation(
                CompactDisc.INSTANCE,
                0,
                new ModelResourceLocation(discId, "inventory"));
    }
}
