/*
 * Shows one photo over a near-opaque dark fill, with a Done button near the bottom edge that
 * closes the screen. render fits the image to 16:9 and lays out text below it: a wrapped caption
 * for old photos, otherwise centred author and day lines.
 */
package br.com.brivodex.mind.client.photo;

import br.com.brivodex.mind.Mind;
import br.com.brivodex.mind.photo.PhotoRef;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only screen showing a photo with its title and either its caption or its author and day.
 * Does not pause the game.
 */
@OnlyIn(Dist.CLIENT)
public final class PhotoViewer extends Screen {
    private final PhotoRef photo;

    public PhotoViewer(PhotoRef photo) {
        super(photo.title());
        this.photo = photo;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 - 40, height - 25, 80, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xF0101014);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Width is the smaller of the screen width minus 32 and the 16:9 width that fits the
        // height minus 94, never under 16. A 400x300 screen gives 366x205 at x 17, and y clamps up
        // to 8.
        int w = Math.max(16, Math.min(width - 32, (height - 94) * 16 / 9));
        int h = w * 9 / 16;
        int x = (width - w) / 2;
        int y = Math.max(8, (height - h - 82) / 2);
        graphics.blit(PhotoClient.texture(photo), x, y, 0.0F, 0.0F, w, h, w, h);
        graphics.drawCenteredString(font, title, width / 2, y + h + 8, 0xEEE5D2);
        if (photo.isOld()) {
            graphics.drawWordWrap(font, photo.caption(), x, y + h + 24, w, 0xBEB092);
        } else {
            graphics.drawCenteredString(font, Component.translatable("photo." + Mind.namespace() + ".author", photo.author()), width / 2, y + h + 23, 0xBEB8AE);
            // date is divided by 24000 ticks per day and made 1-based, so 30000 shows day 2.
            graphics.drawCenteredString(font, Component.translatable("photo." + Mind.namespace() + ".date", photo.date() / 24000L + 1L), width / 2, y + h + 36, 0xBEB8AE);
        }
    }
}
