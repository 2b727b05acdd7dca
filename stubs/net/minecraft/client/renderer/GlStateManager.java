// Stand-in for Minecraft's GlStateManager, a renderer's: it only records the blend state.
package net.minecraft.client.renderer;

public final class GlStateManager {
    public static boolean blendEnabled;

    private GlStateManager() {}

    public static void func_179147_l() {
        blendEnabled = true;
    }

    public static void func_179084_k() {
        blendEnabled = false;
    }

    /**
     * Ignores all four factors; the game sets the blend function from them.
     */
    public static void func_187428_a(SourceFactor srcFactor, DestFactor dstFactor, SourceFactor srcFactorAlpha,
            DestFactor dstFactorAlpha) {}

    public enum SourceFactor {
        ONE, ZERO, SRC_ALPHA, ONE_MINUS_SRC_ALPHA
    }

    public enum DestFactor {
        ONE, ZERO, SRC_ALPHA, ONE_MINUS_SRC_ALPHA
    }
}
