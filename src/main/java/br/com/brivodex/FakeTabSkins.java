/*
 * Each client tick, every tab-list entry whose UUID matches a remnant or a dream-crowd member gets
 * that figure's skin. Suppliers are built lazily and cached per UUID, so the same object is
 * reused. An entry is therefore only reassigned when its skin lookup is not already that cached
 * supplier.
 */
package br.com.brivodex;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Re-skins selected tab entries on the client without modifying the server list. */
@EventBusSubscriber(modid = "last_seen", value = Dist.CLIENT)
public final class FakeTabSkins {
    private static final Map<UUID, Supplier<PlayerSkin>> LOOKUPS = new HashMap<>();

    private FakeTabSkins() {
    }

    private static Supplier<PlayerSkin> lookup(UUID id) {
        // Remnants are checked before the dream crowd. A null result is not stored by
        // computeIfAbsent, so unmatched ids are looked up again on every tick.
        return LOOKUPS.computeIfAbsent(id, key -> {
            int remnant = Remnants.indexOf(key);
            if (remnant >= 0) {
                PlayerSkin corrupted = new PlayerSkin(
                        Remnants.texture(remnant), null, null, null, PlayerSkin.Model.WIDE, true);
                return () -> corrupted;
            }
            DreamCrowd.Entry entry = DreamCrowd.byId(key);
            if (entry == null) {
                return null;
            }
            PlayerSkin skin = new PlayerSkin(
                    entry.texture(), null, null, null,
                    entry.slim() ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE, true);
            return () -> skin;
        });
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            return;
        }
        for (PlayerInfo info : connection.getOnlinePlayers()) {
            Supplier<PlayerSkin> wanted = lookup(info.getProfile().getId());
            // Compared by identity; since the cached supplier is one object, each PlayerInfo is
            // normally reassigned only once.
            if (wanted != null && info.skinLookup != wanted) {
                info.skinLookup = wanted;
            }
        }
    }
}
