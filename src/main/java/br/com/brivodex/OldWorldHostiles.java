package br.com.brivodex;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.warden.Warden;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * No Mundo Antigo e no overworld do Mundo Beta, monstros comuns entram no mundo mais
 * fortes: +200% de vida máxima e +30% de dano de ataque sobre a base.
 */
@EventBusSubscriber(modid = "last_seen")
public final class OldWorldHostiles {
    /** Marca de idempotência: entidade já tratada não recebe os modificadores duas vezes. */
    public static final String TAG = "last_seen_old_variant";
    /** Ids fixos dos modificadores, para que a mesma escala não se acumule. */
    public static final ResourceLocation HEALTH_ID =
            ResourceLocation.fromNamespaceAndPath("last_seen", "old_variant_health");
    public static final ResourceLocation DAMAGE_ID =
            ResourceLocation.fromNamespaceAndPath("last_seen", "old_variant_damage");

    /** Escala fixa, somada como múltiplo do valor base do atributo. */
    public static final double HEALTH_BONUS = 2.0;
    public static final double DAMAGE_BONUS = 0.3;

    private OldWorldHostiles() {
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Server only. Join events fire again when a monster reloads with its chunk.
        if (!(event.getLevel() instanceof ServerLevel level) || !isOld(level)) {
            return;
        }
        if (event.getEntity() instanceof Monster monster) {
            apply(monster);
        }
    }

    /** Mundo Antigo ou o overworld do Mundo Beta. */
    public static boolean isOld(ServerLevel level) {
        return level.dimension().equals(DreamDimension.OLD_WORLD_LEVEL)
                || FinaleDirector.betaOverworld(level);
    }

    /** Aplica a escala a um monstro comum. Chefes, o Ravager e as entidades do próprio mod
     * ficam de fora. Retorna true se aplicou agora (false: já tratado ou excluído). */
    public static boolean apply(Monster monster) {
        // Bosses and the Ravager keep their vanilla stats.
        if (monster instanceof Warden || monster instanceof WitherBoss
                || monster instanceof ElderGuardian || monster instanceof Ravager) {
            return false;
        }
        // The mod's own entities are never scaled.
        if (BuiltInRegistries.ENTITY_TYPE.getKey(monster.getType()).getNamespace().equals("last_seen")) {
            return false;
        }
        CompoundTag data = monster.getPersistentData();
        // Persistent data is saved with the entity, so a reloaded monster is not scaled twice.
        if (data.getBoolean(TAG)) {
            return false;
        }
        // The mark is set before any attribute work. A monster missing an attribute still counts
        // as handled.
        data.putBoolean(TAG, true);

        AttributeInstance health = monster.getAttribute(Attributes.MAX_HEALTH);
        // The fixed id guards against stacking even if the mark was lost but the modifier
        // remained.
        if (health != null && !health.hasModifier(HEALTH_ID)) {
            // ADD_MULTIPLIED_BASE 2.0 adds twice the base. A base of 20 health becomes 60.
            health.addPermanentModifier(new AttributeModifier(HEALTH_ID, HEALTH_BONUS,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // Heals to the new maximum so the monster starts at 60/60 rather than 20/60.
            monster.setHealth(monster.getMaxHealth());
        }
        AttributeInstance damage = monster.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null && !damage.hasModifier(DAMAGE_ID)) {
            // 0.3 of base is added. A base of 3 damage becomes 3.9.
            damage.addPermanentModifier(new AttributeModifier(DAMAGE_ID, DAMAGE_BONUS,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        return true;
    }

}
