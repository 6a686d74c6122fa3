// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractScrollWidget extends AbstractWidget {
    private double scrollAmount;

    public AbstractScrollWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    protected abstract int getInnerHeight();

    protected abstract double scrollRate();

    protected abstract void renderContents(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    protected int innerPadding() {
        return 4;
    }

    protected int getMaxScrollAmount() {
        return Math.max(0, getInnerHeight() - (height - innerPadding() * 2));
    }

    protected double scrollAmount() {
        return scrollAmount;
    }

    protected void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(getMaxScrollAmount(), amount));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible) return false;
        setScrollAmount(scrollAmount - scrollY * scrollRate());
        return true;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        renderBackground(graphics);
        graphics.enableScissor(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1);
        graphics.pose().pushPose();
        graphics.pose().translate(0.0, -scrollAmount, 0.0);
        renderContents(graphics, mouseX, mouseY, partialTick);
        graphics.pose().popPose();
        graphics.disableScissor();
        renderDecorations(graphics);
    }

    /**
     * Empty here, whereas the game's scroll widget draws a bordered background.
     */
    protected void renderBackground(GuiGraphics graphics) {
    }

    /**
     * Empty here, so no scrollbar is drawn, unlike the game's widget, which draws one when the
     * content exceeds the height.
     */
    protected void renderDecorations(GuiGraphics graphics) {
    }
}
