// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;

public class Screenshot {
    public static NativeImage takeScreenshot(RenderTarget target) {
        NativeImage image = new NativeImage(target.width, target.height, false);
        for (int y = 0; y < target.height; y++)
            for (int x = 0; x < target.width; x++) image.setPixelRGBA(x, y, target.getPixelABGR(x, target.height - 1 - y));
        return image;
    }

    // Writes the framebuffer to <gameDirectory>/screenshots/<name> as PNG.
    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> messageConsumer) {
        // Writes the file synchronously on the calling thread using the name exactly as given,
        // whereas the game saves on a background worker and names the file by timestamp when no
        // name is passed.
        File file = new File(new File(gameDirectory, "screenshots"), name);
        try (NativeImage image = takeScreenshot(target)) {
            BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++) {
                    int abgr = image.getPixelRGBA(x, y);
                    out.setRGB(x, y, abgr & 0xFF00FF00 | (abgr & 255) << 16 | abgr >> 16 & 255);
                }
            file.getParentFile().mkdirs();
            ImageIO.write(out, "png", file);
            messageConsumer.accept(Component.translatable("screenshot.success", file.getName()));
        } catch (IOException | RuntimeException e) {
            messageConsumer.accept(Component.translatable("screenshot.failure", e.getMessage()));
        }
    }
}
