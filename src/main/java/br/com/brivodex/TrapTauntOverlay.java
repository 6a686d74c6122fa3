/*
 * Draws a shaking dark red line of text above all GUI layers for a fixed time after show is
 * called. show resets a shared age counter, each client tick advances it until DURATION, and
 * render draws only while age is below DURATION.
 */
package br.com.brivodex;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * The taunt text trembles near the bottom of the screen for three seconds,
 * fading out over its last half second.
 */
@EventBusSubscriber(modid = "last_seen", value = Dist.CLIENT)
public final class TrapTauntOverlay {
    private static final String TEXT = "YOU WILL NOT TRAP ME";
    private static final int DURATION = 60;
    private static final int FADE = 10;
    /**
     * Starting at DURATION keeps the overlay hidden until the first call to show.
     */
    private static int age = DURATION;

    private TrapTauntOverlay() {
    }

    /** Starts the taunt; called on the client thread. */
    public static void show() {
        age = 0;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        if (age < DURATION) {
            age++;
        }
    }

    @SubscribeEvent
    public static void layers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("last_seen", "trap_taunt"), TrapTauntOverlay::render);
    }

    private static void render(GuiGraphics graphics, DeltaTracker delta) {
        if (age >= DURATION) {
            return;
        }
        // The partial tick makes the fade smooth between ticks; alpha stays 1 until age 50, then
        // falls linearly, so exactAge 55 gives 0.5 and an opacity of 127.
        float exactAge = age + delta.getGameTimeDeltaPartialTick(false);
        float alpha = Math.min(1.0F, (DURATION - exactAge) / FADE);
        int opacity = (int) (alpha * 255.0F);
        // Font treats colours with alpha below 4 as fully opaque, so these faint frames are
        // skipped instead of flashing the text solid.
        if (opacity < 4) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        int color = (opacity << 24) | 0xAA0000;
        // The line is centred on the full string width. Each glyph then gets a fresh random offset
        // of -2 to 2 pixels per frame, and advancing by the glyph's own width keeps the spacing of
        // the unshaken string.
        int x = (graphics.guiWidth() - font.width(TEXT)) / 2;
        int y = graphics.guiHeight() - 72;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int index = 0; index < TEXT.length(); index++) {
            String glyph = String.valueOf(TEXT.charAt(index));
            int offsetX = random.nextInt(5) - 2;
            int offsetY = random.nextInt(5) - 2;
            graphics.drawString(font, glyph, x + offsetX, y + offsetY, color, true);
            x += font.width(glyph);
        }
    }
}
