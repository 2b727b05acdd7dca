/*
 * Shows one short line of text centred above the action bar, fading out at the end. `show` stores
 * the text and restarts a static tick countdown. The tick handler counts it down only while the
 * game is not paused, and clears it when the client has no world or player. The overlay handler
 * draws it with an alpha taken from the remaining ticks. The state is static and shared by every
 * instance, so one instance must be registered on the event bus for the message to count down and
 * draw.
 */
package com.zalrira.spinmeround.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public final class ClientNotifications {
    private static final int DISPLAY_TICKS = 60;
    private static final int FADE_TICKS = 20;
    private static final int LINES_ABOVE_ACTION_BAR = 4;
    private static final int ACTION_BAR_TEXT_BOTTOM_OFFSET = 72;
    private static String messageText = "";
    private static int remainingTicks;

    private final Minecraft minecraft = Minecraft.func_71410_x();

    public static void show(String text) {
        messageText = text;
        remainingTicks = DISPLAY_TICKS;
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Dropping the message here keeps a message from an old world from showing up after
        // joining another.
        if (minecraft.field_71441_e == null || minecraft.field_71439_g == null) {
            messageText = "";
            remainingTicks = 0;
            return;
        }
        // The countdown freezes while paused, so the message keeps its place in the fade.
        if (remainingTicks > 0 && !minecraft.func_147113_T()) {
            remainingTicks--;
        }
    }

    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        // Draws once per frame, after the whole overlay has rendered, and skips when the HUD is
        // hidden.
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL || remainingTicks <= 0
                || minecraft.field_71439_g == null || minecraft.field_71474_y.field_74319_N) {
            return;
        }

        // Subtracting partial ticks smooths the fade between ticks.
        float displayTicks = remainingTicks - event.getPartialTicks();
        // For example, 10 ticks left with partial 0.5 gives 9.5 * 255 / 20 = 121. Anything from 21
        // ticks up is capped at 255, so only the last 20 ticks fade.
        int opacity = Math.min(255, (int) (displayTicks * 255.0F / FADE_TICKS));
        // Very small alpha values are drawn fully opaque by the font renderer, so near-invisible
        // frames are skipped instead.
        if (opacity <= 8) {
            return;
        }

        int x = (event.getResolution().func_78326_a() - minecraft.field_71466_p.func_78256_a(messageText)) / 2;
        // With height 240 and font height 9 this gives 240 - 72 - 36 = 132. The floor of 4 keeps
        // the text on screen at tiny resolutions.
        int y = Math.max(LINES_ABOVE_ACTION_BAR,
                event.getResolution().func_78328_b() - ACTION_BAR_TEXT_BOTTOM_OFFSET
                        - LINES_ABOVE_ACTION_BAR * minecraft.field_71466_p.field_78288_b);
        // Alpha blending must be on for the alpha byte in the colour to fade the text. It is
        // switched off again after drawing.
        GlStateManager.func_179147_l();
        GlStateManager.func_187428_a(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO);
        // White text whose top byte carries the fade alpha.
        minecraft.field_71466_p.func_175063_a(messageText, x, y, 0xFFFFFF | (opacity << 24));
        GlStateManager.func_179084_k();
    }
}
