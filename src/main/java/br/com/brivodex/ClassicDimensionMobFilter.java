package br.com.brivodex;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * "Mundo Clássico": no servidor, dentro das dimensões retro do mod, todo mob que não esteja na lista
 * clássica e não faça parte da própria mecânica do mod (aparição, amigo, jogador corrompido) é
 * cancelado ao entrar no mundo. Não mexe em nada fora dessas duas dimensões.
 *
 * <p>No mundo antigo, depois que o final terminou, nenhum hostil entra mais.
 */
@EventBusSubscriber(modid = "last_seen")
public final class ClassicDimensionMobFilter {
    // Mobs permitidos nas dimensões retro.
    private static final Set<EntityType<?>> CLASSIC_MOBS = Set.of(
            EntityType.PIG,
            EntityType.COW,
            EntityType.SHEEP,
            EntityType.CHICKEN,
            EntityType.WOLF,
            EntityType.SQUID,
            EntityType.ZOMBIE,
            EntityType.SKELETON,
            EntityType.CREEPER,
            EntityType.SPIDER,
            EntityType.SLIME);

    private ClassicDimensionMobFilter() {}

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only the server level decides; client-side joins and every dimension other than the two
        // retro ones pass untouched.
        if (!(event.getLevel() instanceof ServerLevel level) || !isRetroDimension(level)) {return;}
        // Non-mob entities such as items, projectiles and players are never filtered.
        if (!(event.getEntity() instanceof Mob mob)) {return;}
        // The mod's own entities are exempt even from the after-finale hostile ban, because this
        // check runs first.
        if (mob.getType() == LastSeen.APPARITION.get() || mob instanceof FriendEntity
                || mob instanceof CorruptedPlayer) {
            return;
        }
        // This runs before the whitelist, so listed hostiles like ZOMBIE are still cancelled in
        // the old world once the finale has ended.
        boolean old = level.dimension().equals(DreamDimension.OLD_WORLD_LEVEL);
        // Com o final encerrado, o mundo antigo fica sem hostis.
        if (old && mob instanceof Enemy && FinaleDirector.ended(level.getServer())) {
            event.setCanceled(true);
            return;
        }
        // Exact type match, so variants of listed mobs are cancelled too.
        if (!CLASSIC_MOBS.contains(mob.getType())) {
            event.setCanceled(true);
        }
    }

    private static boolean isRetroDimension(ServerLevel level) {
        return level.dimension().equals(DreamDimension.LEVEL)
                || level.dimension().equals(DreamDimension.OLD_WORLD_LEVEL);
    }
}
