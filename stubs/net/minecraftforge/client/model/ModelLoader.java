// Stand-in for Forge's ModelLoader: keeps the inventory model chosen for each item and metadata.
package net.minecraftforge.client.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.item.Item;

public final class ModelLoader {
    private static final Map<String, ModelResourceLocation> CUSTOM_MODELS = new HashMap<>();

    private ModelLoader() {}

    public static void setCustomModelResourceLocation(Item item, int metadata, ModelResourceLocation model) {
        CUSTOM_MODELS.put(item.getRegistryName() + "#" + metadata, model);
    }

    /** The model set for an item and metadata, or null. */
    public static ModelResourceLocation getCustomModel(Item item, int metadata) {
        return CUSTOM_MODELS.get(item.getRegistryName() + "#" + metadata);
    }
}
