/*
 * Swaps client screens as a local world loads, saves and is left, so the session reads like a
 * server connection. The screen-opening handler checks the incoming screen in a fixed order: the
 * finale closing case first, then a bail-out while FinaleClientCalm.calm() is true, then the
 * loading, receiving, saving and title cases. Two static fields carry state between events:
 * startMs times the connect status text, and leftSingleplayer is set at logout and then either
 * consumed by the next title screen or cleared at the next login.
 */
package br.com.brivodex;

import net.minecraft.Util;
import net.minecraft.client.GameNarrator;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Makes a local world look like a multiplayer connection: world loading
 * screens are replaced by connection-style status wording, the pause menu's
 * return button reads "Disconnect", saving shows a disconnect message, and
 * leaving the world returns to the server list.
 */
@EventBusSubscriber(modid = "last_seen", value = Dist.CLIENT)
public final class SingleplayerAsMultiplayerClient {
  /**
   * Holds only static handlers, so it is never instantiated.
   */
  private SingleplayerAsMultiplayerClient() {
  }

  /**
   * True only when the title is a translatable component whose key exactly equals one of the given
   * keys; literal titles and an empty key list give false.
   */
  private static boolean titleKeyIs(Screen s, String... keys) {
    if (!(s.getTitle().getContents() instanceof TranslatableContents tc))
      return false;
    for (String k : keys)
      if (k.equals(tc.getKey()))
        return true;
    return false;
  }

  /** Set when the player logs out of a local world, so the next title screen
   * is redirected to the server list. */
  private static boolean leftSingleplayer;
  /**
   * Start of the current fake connect sequence in Util.getMillis() time, read by status(); it is
   * reset only when the previous screen was not a LocalConnectScreen.
   */
  private static long startMs;

  /**
   * An untitled screen that cannot be closed with Esc and does not pause; when wrapping a
   * ReceivingLevelScreen it forwards init and tick so the wrapped screen's own logic keeps
   * running.
   */
  private static final class LocalConnectScreen extends Screen {
    private final ReceivingLevelScreen delegate;
    /**
     * -1 means no narration has been made yet.
     */
    private long lastNarration = -1L;

    LocalConnectScreen(ReceivingLevelScreen delegate) {
      super(GameNarrator.NO_TITLE);
      this.delegate = delegate;
    }

    @Override
    protected void init() {
      // Keep the delegate's own logic running but display only our wording.
      if (delegate != null) {
        // A failure in the wrapped screen's init is swallowed so this screen still opens.
        try {
          delegate.init(minecraft, width, height);
        } catch (Throwable ignored) {
        }
      }
    }

    @Override
    public void tick() {
      if (delegate != null)
        delegate.tick();
    }

    @Override
    public boolean shouldCloseOnEsc() {
      return false;
    }

    @Override
    protected boolean shouldNarrateNavigation() {
      return false;
    }

    @Override
    public boolean isPauseScreen() {
      return false;
    }

    /**
     * A wrapped screen always shows joining; otherwise the elapsed time picks the stage, e.g. t =
     * 1000 ms is not under 700 but is under 1500, giving authorizing.
     */
    private Component status() {
      if (delegate != null)
        return Component.translatable("connect.joining");
      long t = Util.getMillis() - startMs;
      return Component.translatable(t < 700 ? "connect.connecting" : t < 1500 ? "connect.authorizing" : "connect.joining");
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
      super.render(g, mx, my, pt);
      long now = Util.getMillis();
      // Re-announces joining at most once every 2000 ms while the screen is drawn.
      if (now - lastNarration > 2000) {
        lastNarration = now;
        minecraft.getNarrator().sayNow(Component.translatable("narrator.joining"));
      }
      g.drawCenteredString(font, status(), width / 2, height / 2 - 50, 0xFFFFFF);
    }
  }

  /**
   * The closing-screen check comes before the calm check, so it applies even while calm.
   */
  @SubscribeEvent
  public static void onOpening(ScreenEvent.Opening event) {
    // Any exception leaves the event's screen as it stood, so opening a screen never fails from
    // here.
    try {
      Minecraft mc = Minecraft.getInstance();
      Screen n = event.getNewScreen();
      Screen old = event.getCurrentScreen();

      // Once the finale has ended without portals, the saving screen becomes
      // the server-closing screen.
      if (n instanceof GenericMessageScreen
          && titleKeyIs(n, "menu.savingLevel") && FinaleClientState.ended && !FinaleClientState.portalsShown) {
        event.setNewScreen(new ClosingScreen());
        return;
      }
      if (FinaleClientCalm.calm())
        return;

      if (n instanceof LevelLoadingScreen) {
        // Chained connect screens keep the first start time, so the status stages continue instead
        // of restarting.
        if (!(old instanceof LocalConnectScreen))
          startMs = Util.getMillis();
        event.setNewScreen(new LocalConnectScreen(null));
      } else if (n instanceof ReceivingLevelScreen r
          && old instanceof LocalConnectScreen && mc.isLocalServer()) {
        // Wraps only when arriving from our connect screen on a local server, so joining a remote
        // server keeps the normal screen.
        event.setNewScreen(new LocalConnectScreen(r));
      } else if (n instanceof GenericMessageScreen) {
        if (titleKeyIs(n, "selectWorld.data_read", "selectWorld.resource_load")) {
          if (!(old instanceof LocalConnectScreen))
            startMs = Util.getMillis();
          event.setNewScreen(new LocalConnectScreen(null));
        } else if (titleKeyIs(n, "menu.savingLevel")) {
          // Show a disconnect message in place of the saving message.
          event.setNewScreen(new GenericMessageScreen(Component.literal("Disconnecting...")));
        }
      } else if (n instanceof TitleScreen && leftSingleplayer) {
        // After leaving a local world, go to the server list instead.
        leftSingleplayer = false;
        // The flag is cleared either way; without multiplayer access the title screen opens
        // normally, and the server list gets a fresh title screen to return to.
        if (mc.allowsMultiplayer())
          event.setNewScreen(new JoinMultiplayerScreen(new TitleScreen()));
      }
    } catch (Throwable ignored) {
    }
  }

  @SubscribeEvent
  public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
    try {
      // Set only for a local server outside the calm state; an exception clears it so no stray
      // redirect happens.
      leftSingleplayer = Minecraft.getInstance().isLocalServer() && !FinaleClientCalm.calm();
    } catch (Throwable ignored) {
      leftSingleplayer = false;
    }
  }

  @SubscribeEvent
  public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
    // Joining any world clears a stale flag so it cannot redirect a later title screen.
    leftSingleplayer = false;
  }

  @SubscribeEvent
  public static void onPauseInit(ScreenEvent.Init.Post event) {
    try {
      if (!(event.getScreen() instanceof PauseScreen) || !Minecraft.getInstance().isLocalServer()
          || FinaleClientCalm.calm())
        return;
      // Matches buttons by translation key and changes only the label; the button's action stays
      // the same.
      for (GuiEventListener l : event.getListenersList())
        if (l instanceof Button b
            && b.getMessage().getContents() instanceof TranslatableContents tc
            && "menu.returnToMenu".equals(tc.getKey()))
          b.setMessage(Component.translatable("menu.disconnect"));
    } catch (Throwable ignored) {
    }
  }

  /** Static screen shown in place of the saving screen once the finale has ended. */
  static final class ClosingScreen extends Screen {
    ClosingScreen() {
      super(GameNarrator.NO_TITLE);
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
    public void render(GuiGraphics g, int mx, int my, float pt) {
      super.render(g, mx, my, pt);
      // The two lines sit around the centre, the second in grey.
      g.drawCenteredString(font, Component.literal("Server closing"), width / 2, height / 2 - 14, 0xFFFFFF);
      g.drawCenteredString(font, Component.literal("This server is shutting down."), width / 2, height / 2 + 2,
          0xA0A0A0);
    }
  }
}
