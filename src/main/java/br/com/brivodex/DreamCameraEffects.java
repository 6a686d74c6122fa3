/*
 * Client-only tick handler that gives one camera shake when a nearby Apparition begins a dream
 * charge. SHAKEN_CHARGES holds the UUIDs already shaken for their current charge. It is emptied
 * whenever there is no player or level, or the player is outside both dream dimensions. A single
 * entry is dropped once its figure is seen not charging, so that figure's next charge shakes
 * again.
 */
package br.com.brivodex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import team.lodestar.lodestone.handlers.ScreenshakeHandler;
import team.lodestar.lodestone.systems.easing.Easing;

@EventBusSubscriber(modid = "last_seen", value = Dist.CLIENT)
public final class DreamCameraEffects {

    private static final Set<UUID> SHAKEN_CHARGES = new HashSet<>();
    private static int pollTicks;

    private DreamCameraEffects() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        ClientLevel level = client.level;
        if (player == null || level == null) {
            SHAKEN_CHARGES.clear();
            return;
        }
        ResourceKey<Level> dimension = level.dimension();
        if (!dimension.equals(DreamDimension.LEVEL) && !dimension.equals(DreamDimension.OLD_WORLD_LEVEL)) {
            SHAKEN_CHARGES.clear();
            return;
        }
        // Poll every fourth tick only.
        if ((++pollTicks & 3) != 0) {
            return;
        }
        // Only Apparitions within 20 blocks of the player's box are scanned. One that leaves the
        // box while charging keeps its UUID until it is seen idle or the set is cleared.
        List<Apparition> nearby = level.getEntitiesOfClass(
                Apparition.class,
                player.getBoundingBox().inflate(20.0));
        for (Apparition figure : nearby) {
            if (!figure.isDreamCharging()) {
                SHAKEN_CHARGES.remove(figure.getUUID());
                continue;
            }
            // Shake once per charge.
            if (!SHAKEN_CHARGES.add(figure.getUUID())) {
                continue;
            }
            Vec3 center = figure.position();
            // Each shake runs 32 ticks with strength values 0.06, 0.22 and 0.0, sine easing, and
            // is placed at the figure's position with a 14.0 range.
            ScreenshakeHandler.addScreenshake(shake -> shake.setDuration(32)
                    .setStrength(0.06F, 0.22F, 0.0F)
                    .setEasing(Easing.SINE_IN_OUT)
                    .placedAt(center, 14.0F));
        }
    }
}
