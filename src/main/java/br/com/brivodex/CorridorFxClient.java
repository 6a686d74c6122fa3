/*
 * Runs the client side of the server's corridor effects: handle receives each CorridorFxPayload
 * (queued by its registration) and either opens a screen, starts a glitch, freezes the picture,
 * mirrors finale flags or stores a new message. The message lives in the shared static text and
 * age fields: handle sets age to 0, tick raises it by one per client tick up to MESSAGE_TICKS, and
 * render, registered above the whole HUD, draws it fading and trembling while age is below that
 * limit. freeze captures the window into a registered texture, pauses sound and opens
 * FrozenScreen, whose removed() resumes sound and releases that texture.
 */
package br.com.brivodex;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.GameNarrator;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * Efeitos do corredor no cliente: avisos translúcidos com texto grande e trêmulo no centro da janela,
 * a tela falsa de "Conexão perdida", o glitch, o congelamento da imagem do jogo e o estado do final
 * que FinaleClientState reflete.
 */
@EventBusSubscriber(modid = "last_seen", value = Dist.CLIENT)
public final class CorridorFxClient {
    /** tempo total do aviso, em ticks. */
    static final int MESSAGE_TICKS = 80;

    /** ticks do aviso aparecendo. */
    static final int FADE_IN = 8;

    /** ticks do aviso sumindo. */
    static final int FADE_OUT = 25;

    /**
     * Current message; an empty string means render draws nothing.
     */
    private static String text = "";
    /**
     * Starts at MESSAGE_TICKS so no message shows until handle resets it to 0.
     */
    private static int age = MESSAGE_TICKS;

    private CorridorFxClient() {
    }

    static void handle(CorridorFxPayload payload) {
        // Only DISCONNECT, GLITCH, FREEZE and STATE have their own branches; MESSAGE and any
        // unknown kind fall through to default.
        switch (payload.kind()) {
            case CorridorFxPayload.DISCONNECT -> Minecraft.getInstance().setScreen(new LostScreen());
            case CorridorFxPayload.GLITCH -> {
                // texto: "valor,intensidade"; a intensidade é opcional e vale 1 por padrão
                String[] parts = payload.text().split(",");
                // Stays 1 when there is no second part or it fails to parse, e.g. "120,abc" keeps
                // 1.
                float strength = 1.0F;
                if (parts.length > 1) {
                    try {
                        strength = Float.parseFloat(parts[1]);
                    } catch (NumberFormatException ignored) {
                    }
                }
                // An empty or bad first part uses 240: "".split(",") gives [""], parse fails, and
                // "x,0.5" glitches with 240 at 0.5.
                CaedesFx.glitch(parse(parts[0], 240), strength);
            }
            // Bad text gives 4000 ms and anything above 8000 is capped, so "12000" freezes for
            // 8000 ms, which freeze turns into 160 ticks.
            case CorridorFxPayload.FREEZE -> freeze(Math.min(8000, parse(payload.text(), 4000)));
            case CorridorFxPayload.STATE -> {
                // três flags "1"/"0" separadas por vírgula
                String[] flags = payload.text().split(",");
                // Missing flags count as false, so "1" alone passes true, false, false.
                FinaleClientState.set(
                        flags.length > 0 && "1".equals(flags[0]),
                        flags.length > 1 && "1".equals(flags[1]),
                        flags.length > 2 && "1".equals(flags[2]));
                // Só guarda a calma quando o final acabou e os portais já apareceram.
                FinaleClientCalm.remember(FinaleClientState.ended && FinaleClientState.portalsShown);
            }
            // A new message replaces any message still showing and restarts its fade from the
            // beginning.
            default -> {
                text = payload.text();
                age = 0;
            }
        }
    }

    private static int parse(String text, int fallback) {
        try {
            // Trims first, so " 300" parses to 300; any non-integer returns the fallback.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Congela "a imagem do jogo": captura a janela como está e põe uma tela que REDESENHA essa
     * captura estática, tapando toda a interação até o tempo acabar.
     */
    static void freeze(int ms) {
        Minecraft mc = Minecraft.getInstance();
        // Taken before setScreen, so the capture holds the frame the game last drew, not the
        // frozen screen.
        NativeImage shot = Screenshot.takeScreenshot(mc.getMainRenderTarget());
        DynamicTexture texture = new DynamicTexture(shot);
        texture.upload();
        ResourceLocation id = mc.getTextureManager().register("corridor_freeze", texture);
        // silêncio enquanto a imagem está congelada; a tela retoma o som ao sair
        mc.getSoundManager().pause();
        // ms / 50 converts to ticks at 20 per second, e.g. 4000 ms gives 80 ticks; max keeps at
        // least 1, so values under 50 or negative close after one tick.
        mc.setScreen(new FrozenScreen(Math.max(1, ms / 50), id, shot.getWidth(), shot.getHeight()));
    }

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // cada nova conexão começa sem estado do final
        FinaleClientState.reset();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // Stops at MESSAGE_TICKS, the value render treats as hidden.
        if (age < MESSAGE_TICKS) age++;
    }

    @SubscribeEvent
    public static void layers(RegisterGuiLayersEvent event) {
        // Acima de todo o HUD.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("last_seen", "corridor_message"),
                CorridorFxClient::render);
    }

    /** Fração visível do aviso: entra em {@link #FADE_IN} ticks, sai em {@link #FADE_OUT}. */
    static float alpha(float t) {
        // Rises over FADE_IN and falls over FADE_OUT: t = 4 gives min(0.5, 3.04) = 0.5, full from
        // t = 8 to t = 55, t = 70 gives 10/25 = 0.4, and t = 80 gives 0.
        return Math.max(0f, Math.min(
                Math.min(1f, t / FADE_IN),
                (MESSAGE_TICKS - t) / FADE_OUT));
    }

    private static void render(GuiGraphics graphics, DeltaTracker delta) {
        if (age >= MESSAGE_TICKS || text.isEmpty()) {return;}
        // Adding the partial tick makes the fade smooth between ticks.
        int a = (int) (alpha(age + delta.getGameTimeDeltaPartialTick(false)) * 255f);
        if (a < 4) {return;} // quase invisível: não desenha nada
        Font font = Minecraft.getInstance().font;
        float scale = 2.0F; // texto em dobro do tamanho
        List<FormattedCharSequence> lines =
                font.split(FormattedText.of(text), (int) (graphics.guiWidth() * 0.8F / scale));
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Alpha goes in the top byte over a light gray RGB.
        int color = (a << 24) | 0x00E6E6E6;
        graphics.pose().pushPose();
        // Moves the origin to the horizontal center and 38% down the window, before scaling.
        graphics.pose().translate(graphics.guiWidth() / 2f, graphics.guiHeight() * 0.38f, 0f);
        graphics.pose().scale(scale, scale, 1f);
        // Lines are 10 units apart, so three lines start at -15 and the block ends at +15.
        int y = -lines.size() * 5; // centraliza o bloco de linhas na vertical
        for (FormattedCharSequence line : lines) {
            StringBuilder sb = new StringBuilder();
            // Flattens the line to plain code points, dropping style, so each character can be
            // drawn on its own.
            line.accept((i, style, codePoint) -> {
                sb.appendCodePoint(codePoint);
                return true;
            });
            String s = sb.toString();
            // Starts half the line's width left of center so the line is centered.
            int x = -font.width(s) / 2;
            // Tremor por caractere: cada letra com deslocamento aleatório de -1 a 1.
            for (int i = 0; i < s.length(); i++) {
                String ch = String.valueOf(s.charAt(i));
                graphics.drawString(font, ch, x + random.nextInt(3) - 1, y + random.nextInt(3) - 1,
                        color, true);
                // Advances by the character's real width, so the jitter of one letter never shifts
                // the next.
                x += font.width(ch);
            }
            y += 10;
        }
        // Restores the pose so later drawing is not translated or scaled.
        graphics.pose().popPose();
    }

    /**
     * Tela que redesenha o screenshot capturado e engole as entradas enquanto o timer roda.
     */
    private static final class FrozenScreen extends Screen {
        /**
         * Duration in ticks, computed by freeze.
         */
        private final int total;
        private final ResourceLocation frame;
        private final int frameWidth;
        private final int frameHeight;
        private int ticks;
        /**
         * Makes removed() act once, so sound is resumed and the texture released a single time.
         */
        private boolean released;

        FrozenScreen(int total, ResourceLocation frame, int frameWidth, int frameHeight) {
            super(GameNarrator.NO_TITLE);
            this.total = total;
            this.frame = frame;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
        }

        @Override
        public void tick() {
            // With total 80 the screen closes on its 80th tick.
            if (++ticks >= total) onClose();
        }

        @Override
        public boolean shouldCloseOnEsc() {
            // Esc cannot end the freeze early.
            return false;
        }

        @Override
        public boolean isPauseScreen() {
            // Not a pause screen, so the game is not paused behind the frozen image.
            return false;
        }

        @Override
        protected boolean shouldNarrateNavigation() {
            return false;
        }

        @Override
        public boolean keyPressed(int key, int scanCode, int modifiers) {
            // This and the other input overrides return true, marking every key, character and
            // mouse event as handled while the screen is open.
            return true;
        }

        @Override
        public boolean keyReleased(int key, int scanCode, int modifiers) {
            return true;
        }

        @Override
        public boolean charTyped(char codePoint, int modifiers) {
            return true;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            return true;
        }

        @Override
        public boolean mouseReleased(double mouseX, double mouseY, int button) {
            return true;
        }

        @Override
        public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
            return true;
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
            return true;
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // fundo preto por baixo da captura
            graphics.fill(0, 0, this.width, this.height, 0xFF000000);
            // Stretches the whole capture, frameWidth by frameHeight, over the full GUI size on
            // top of the black fill.
            graphics.blit(this.frame, 0, 0, this.width, this.height,
                    0f, 0f, this.frameWidth, this.frameHeight, this.frameWidth, this.frameHeight);
        }

        @Override
        public void removed() {
            if (this.released) return;
            this.released = true;
            // Undoes what freeze set up: the sound paused there and the texture registered for
            // this screen.
            Minecraft mc = Minecraft.getInstance();
            mc.getSoundManager().resume();
            mc.getTextureManager().release(this.frame);
        }
    }

    /**
     * Fake disconnect screen: lost-connection text, then fake reconnect steps, closing itself
     * after TOTAL ticks.
     */
    private static final class LostScreen extends Screen {
        private static final int LOST = 60;
        /**
         * 96 ticks, about 4.8 seconds at 20 ticks per second.
         */
        private static final int TOTAL = 96;

        private int ticks;

        LostScreen() {
            super(GameNarrator.NO_TITLE);
        }

        @Override
        public void tick() {
            // Nothing ends it early: Esc is refused, so only the tick count closes it.
            if (++ticks >= TOTAL) onClose();
        }

        @Override
        public boolean shouldCloseOnEsc() {
            return false;
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        @Override
        protected boolean shouldNarrateNavigation() {
            return false;
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            graphics.fill(0, 0, this.width, this.height, 0xFF1C1C1C);
            // For the first 60 ticks it shows the lost and timeout lines.
            if (this.ticks < LOST) {
                graphics.drawCenteredString(this.font, Component.translatable("disconnect.lost"),
                        this.width / 2, this.height / 2 - 40, 0xFFFFFF);
                graphics.drawCenteredString(this.font, Component.translatable("disconnect.timeout"),
                        this.width / 2, this.height / 2 - 24, 0xAAAAAA);
            } else {
                // After that the status steps on: ticks 60 to 73 connecting, 74 to 85 authorizing,
                // 86 to 95 joining.
                String status = this.ticks < LOST + 14 ? "connect.connecting"
                        : this.ticks < LOST + 26 ? "connect.authorizing" : "connect.joining";
                graphics.drawCenteredString(this.font, Component.translatable(status),
                        this.width / 2, this.height / 2 - 50, 0xFFFFFF);
            }
        }
    }
}
