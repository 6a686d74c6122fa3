/*
 * Loot condition that decides whether a fragment drops. test first grants a guaranteed drop when
 * ProgressionPhases allows it for a server-player looter. Otherwise it rolls against a chance that
 * depends on whether the origin lies in a "last_seen" structure and on what the looter carries. A
 * passing roll inside a structure also has to claim that structure's key in FragmentStructureData,
 * so once a structure is claimed, further rolls there fail.
 */
package br.com.brivodex;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.minecraft.world.phys.Vec3;

/**
 * Has no fields, and the unit codec means the loot table entry carries no parameters.
 */
public record FragmentChanceCondition() implements LootItemCondition {
    /**
     * Inside a mod structure the chances are 20% for the first fragment and 5% while one is held.
     * Outside one they are 6% and 1%.
     */
    public static final float BASE_CHANCE = 0.20f;
    public static final float REPEAT_CHANCE = 0.05f;
    public static final float LOOSE_CHANCE = 0.06f;
    public static final float LOOSE_REPEAT_CHANCE = 0.01f;
    public static final MapCodec<FragmentChanceCondition> CODEC = MapCodec.unit(FragmentChanceCondition::new);

    @Override
    public LootItemConditionType getType() {
        return ForgotItems.FRAGMENT_CHANCE.get();
    }

    @Override
    public boolean test(LootContext context) {
        Entity looter = context.getParamOrNull(LootContextParams.THIS_ENTITY);
        Vec3 origin = context.getParamOrNull(LootContextParams.ORIGIN);
        if (guaranteed(context.getLevel(), looter, origin)) return true;
        float chance = chanceFor(context.getLevel(), origin, looter);
        // For example, a roll of 0.15 against the 0.20 base chance passes, while a roll of 0.20
        // does not.
        return decide(context.getLevel(), origin, chance, context.getRandom().nextFloat());
    }

    /** Guaranteed fragment when the progression phases allow it; also claims the surrounding structure. */
    public static boolean guaranteed(ServerLevel level, Object looter, Vec3 origin) {
        // Applies only to a ServerPlayer looter with a known level and origin. The structure
        // claim's result is ignored, so the guaranteed drop succeeds even in an already-claimed
        // structure.
        if (level == null || origin == null || !(looter instanceof ServerPlayer player)) return false;
        BlockPos pos = BlockPos.containing(origin);
        if (!ProgressionPhases.claimGuaranteedFragment(player, pos)) return false;
        String key = FragmentStructureData.structureKey(level, pos);
        if (key != null) FragmentStructureData.get(level.getServer()).claim(key);
        return true;
    }

    /** Loot roll; inside a mod structure only the first successful roll claims it. */
    public static boolean decide(ServerLevel level, Vec3 origin, float chance, float roll) {
        // Strict comparison, so a roll equal to the chance fails. With no level or origin,
        // structure bookkeeping is skipped and a passing roll succeeds.
        if (roll >= chance) return false;
        if (level == null || origin == null) return true;
        String key = FragmentStructureData.structureKey(level, BlockPos.containing(origin));
        return key == null || FragmentStructureData.get(level.getServer()).claim(key);
    }

    /**
     * Used for rolls inside a structure, where only holding a fragment lowers the chance.
     */
    public static float chanceFor(Object looter) {
        // Non-player or null looters always get the base chance.
        return looter instanceof Player player && hasFragment(player) ? REPEAT_CHANCE : BASE_CHANCE;
    }

    public static float chanceFor(ServerLevel level, Vec3 origin, Object looter) {
        boolean inStructure = level != null && origin != null && FragmentStructureData.structureKey(level, BlockPos.containing(origin)) != null;
        if (inStructure) return chanceFor(looter);
        // Outside structures, holding either a fragment or the activator item drops the chance to
        // 1%.
        return looter instanceof Player player && (hasFragment(player) || player.getInventory().contains((ItemStack stack) -> stack.is(ForgotItems.ACTIVATOR.get()))) ? LOOSE_REPEAT_CHANCE : LOOSE_CHANCE;
    }
    private static boolean hasFragment(Player player) { return player.getInventory().contains((ItemStack stack) -> stack.is(ForgotItems.FRAGMENT.get())); }
}
