package br.com.brivodex;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.apache.commons.lang3.mutable.MutableFloat;

/**
 * In the Old World, for players who are neither in creative nor in spectator, this cancels what
 * foreign armor pieces give: flat armor, toughness, knockback resistance, enchantment protection
 * and thorns. It also defuses foreign explosives and turns some dispenser items into no-ops.
 */
@EventBusSubscriber(modid = "last_seen")
public final class OldGearGuard {

    /** Head, chest, legs and feet. */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * set() looks these modifiers up by id, so the three ids must stay distinct and unchanged or
     * old modifiers are left behind.
     */
    private static final ResourceLocation ARMOR_ID = id("foreign_armor_armor");
    private static final ResourceLocation TOUGHNESS_ID = id("foreign_armor_toughness");
    private static final ResourceLocation KNOCKBACK_ID = id("foreign_armor_knockback");

    /** Minimum game ticks between attribute re-checks while the worn set stays the same. */
    private static final int RECHECK_TICKS = 20;

    /** Last seen worn set and check time per player. */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private OldGearGuard() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("last_seen", path);
    }

    /**
     * Tracking state for one player. The initial Long.MIN_VALUE is never subtracted: a new State
     * is always fresh, so the tick check returns early on changed before it reaches now -
     * lastCheck.
     */
    private static final class State {
        final ServerPlayer owner;
        final Item[] worn = new Item[ARMOR_SLOTS.length];
        long lastCheck = Long.MIN_VALUE;

        State(ServerPlayer owner) {
            this.owner = owner;
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        boolean active = !player.isCreative() && !player.isSpectator() && OldBlocks.isOldWorld(player.level());
        State state = STATES.get(player.getUUID());
        if (!active) {
            // Modifiers are stripped only when a state existed. Leaving the active state therefore
            // clears them once, not every tick.
            if (state != null) {
                STATES.remove(player.getUUID());
                clear(player);
            }
            return;
        }
        // A different ServerPlayer object under the same UUID counts as fresh, so its modifiers
        // are recomputed straight away.
        boolean fresh = state == null || state.owner != player;
        if (fresh) {
            state = new State(player);
            STATES.put(player.getUUID(), state);
        }
        boolean changed = fresh;
        for (int i = 0; i < ARMOR_SLOTS.length; i++) {
            Item item = player.getItemBySlot(ARMOR_SLOTS[i]).getItem();
            // Items are compared by identity. Swapping one stack for another of the same item,
            // with different enchantments say, is not a change here; the periodic re-check picks
            // it up within RECHECK_TICKS.
            if (state.worn[i] != item) {
                state.worn[i] = item;
                changed = true;
            }
        }
        // Without a gear change, re-check only every RECHECK_TICKS ticks.
        long now = player.level().getGameTime();
        // For example, last check at 100 with no gear change: ticks 101 to 119 return here and
        // tick 120 re-applies.
        if (!changed && now - state.lastCheck < RECHECK_TICKS) {
            return;
        }
        state.lastCheck = now;
        // The action-bar message shows only on a gear change or a fresh state, never on a plain
        // periodic re-check.
        if (apply(player) && changed) {
            player.displayClientMessage(Component.translatable("message.last_seen.armor_paper"), true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the tracking entry is dropped. The modifiers are transient, so they are not saved
        // with the player.
        STATES.remove(event.getEntity().getUUID());
    }

    /**
     * Recomputes the three modifiers. Each worn foreign piece's armor, toughness and knockback
     * resistance are summed from its {@code ADD_VALUE} modifiers, and that sum is subtracted.
     *
     * @return whether any foreign armor piece contributes at all
     */
    static boolean apply(ServerPlayer player) {
        // Only flat additions from foreign pieces in the slot they are worn in are counted. For
        // example, a foreign chestplate with +6 armor yields a -6 ARMOR modifier, so that piece
        // adds 0 net.
        double armor = 0;
        double toughness = 0;
        double knockback = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.isEmpty() || !OldToolGuard.foreign(stack.getItem())) {
                continue;
            }
            // armor[0], toughness[1], knockback[2]
            double[] sum = new double[3];
            stack.forEachModifier(slot, (attribute, modifier) -> {
                if (modifier.operation() != AttributeModifier.Operation.ADD_VALUE) {
                    return; // only flat additions are counted
                }
                if (attribute.equals(Attributes.ARMOR)) {
                    sum[0] += modifier.amount();
                } else if (attribute.equals(Attributes.ARMOR_TOUGHNESS)) {
                    sum[1] += modifier.amount();
                } else if (attribute.equals(Attributes.KNOCKBACK_RESISTANCE)) {
                    sum[2] += modifier.amount();
                }
            });
            armor += sum[0];
            toughness += sum[1];
            knockback += sum[2];
        }
        set(player, Attributes.ARMOR, ARMOR_ID, -armor);
        set(player, Attributes.ARMOR_TOUGHNESS, TOUGHNESS_ID, -toughness);
        set(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_ID, -knockback);
        // A foreign piece whose flat additions sum to zero or less reports false, though its
        // modifiers are still set.
        return armor > 0 || toughness > 0 || knockback > 0;
    }

    /** Strips every modifier this guard added (creative, spectator, or leaving the Old World). */
    private static void clear(ServerPlayer player) {
        set(player, Attributes.ARMOR, ARMOR_ID, 0);
        set(player, Attributes.ARMOR_TOUGHNESS, TOUGHNESS_ID, 0);
        set(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_ID, 0);
    }

    /** Add, replace or (when zeroed) remove one transient modifier on one attribute. */
    private static void set(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id, double amount) {
        AttributeInstance instance = player.getAttribute(attribute);
        // Players without this attribute are skipped.
        if (instance == null) {
            return;
        }
        AttributeModifier existing = instance.getModifier(id);
        // Skipping an unchanged amount avoids removing and re-adding the modifier on every
        // re-check.
        if (existing != null && existing.amount() == amount) {
            return;
        }
        instance.removeModifier(id);
        // Zero means no modifier at all, so clear() leaves nothing behind.
        if (amount != 0) {
            instance.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    // ---- reduction ------------------------------------------------------------------------

    /**
     * Cancels thorns that come only from foreign pieces, and recomputes the enchantment
     * reduction of an active player without the foreign pieces' protection.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        // Thorns reflected by a wearer whose thorns levels are all on foreign pieces.
        if (source.is(DamageTypes.THORNS)
                && source.getEntity() instanceof ServerPlayer wearer
                && active(wearer) && thorns(wearer, true) > 0 && thorns(wearer, false) == 0) {
            // The whole reflected hit is cancelled only when every thorns level is foreign. If any
            // other piece has thorns, the full damage passes, not a share of it.
            event.setCanceled(true);
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player) || !active(player)) {
            return;
        }
        // Protection is recomputed without the foreign share. For example, damage 10, total
        // protection 8, foreign 4: the result is 10 * (1 - 4/25) = 8.4, so the reduction is 1.6
        // instead of 3.2.
        event.addReductionModifier(DamageContainer.Reduction.ENCHANTMENTS, (container, reduction) -> {
            ServerLevel level = player.serverLevel();
            DamageSource damageSource = container.getSource();
            float foreign = foreignProtection(level, player, damageSource);
            if (foreign <= 0) {
                return reduction; // no foreign protection: keep the original reduction
            }
            float damage = container.getNewDamage();
            // Clamped so foreign protection can never push the remaining protection below zero.
            float old = Math.max(0f, EnchantmentHelper.getDamageProtection(level, player, damageSource) - foreign);
            return damage - CombatRules.getDamageAfterMagicAbsorb(damage, old);
        });
    }

    private static boolean active(ServerPlayer player) {
        return !player.isCreative() && !player.isSpectator() && OldBlocks.isOldWorld(player.level());
    }

    /**
     * Protection points the worn foreign pieces add to this damage, computed from the
     * enchantments' own {@code modifyDamageProtection}.
     */
    static float foreignProtection(ServerLevel level, ServerPlayer player, DamageSource source) {
        MutableFloat sum = new MutableFloat(0);
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.isEmpty() || !OldToolGuard.foreign(stack.getItem())) {
                continue;
            }
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : stack.getEnchantments().entrySet()) {
                Enchantment enchantment = entry.getKey().value();
                // Only enchantments that apply to the slot the piece is worn in count.
                if (enchantment.matchingSlot(slot)) {
                    // Each enchantment adds its own points for this damage source into sum.
                    enchantment.modifyDamageProtection(level, entry.getIntValue(), stack, player, source, sum);
                }
            }
        }
        return sum.floatValue();
    }

    /**
     * Thorns levels on worn pieces, counting either only foreign or only non-foreign pieces.
     */
    private static int thorns(ServerPlayer player, boolean foreign) {
        int total = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            // The flag selects one group, so the two calls never count the same piece. Empty
            // stacks count in neither.
            if (!stack.isEmpty() && OldToolGuard.foreign(stack.getItem()) == foreign) {
                for (Object2IntMap.Entry<Holder<Enchantment>> entry : stack.getEnchantments().entrySet()) {
                    if (entry.getKey().is(Enchantments.THORNS)) {
                        total += entry.getIntValue();
                    }
                }
            }
        }
        return total;
    }

    /**
     * Explosions from TNT, TNT minecarts and end crystals; without a direct source entity,
     * any explosion of radius 5.
     */
    static boolean foreignExplosive(Explosion explosion) {
        Entity source = explosion.getDirectSourceEntity();
        if (source != null) {
            EntityType<?> type = source.getType();
            return type == EntityType.TNT || type == EntityType.TNT_MINECART || type == EntityType.END_CRYSTAL;
        }
        // An exact float comparison: a radius of 4.9 or 5.1 does not match.
        return explosion.radius() == 5.0f;
    }

    /**
     * In the Old World a foreign explosion is cancelled and only fizzles with smoke.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosionStart(ExplosionEvent.Start event) {
        // At the highest priority, the cancellation happens before normal-priority listeners see
        // the explosion.
        if (event.getLevel() instanceof ServerLevel level && OldBlocks.isOldWorld(level)
                && foreignExplosive(event.getExplosion())) {
            event.setCanceled(true);
            Vec3 at = event.getExplosion().center();
            level.playSound(null, at.x, at.y, at.z, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.0f, 1.2f);
            level.sendParticles(ParticleTypes.LARGE_SMOKE,
                    at.x, at.y + 0.4, at.z, 12, 0.3, 0.3, 0.3, 0.02);
        }
    }

    /**
     * Inside the Old World, dispensing shears, flint and steel or a fire charge does nothing
     * but play the failed-dispense click and keeps the item. Elsewhere the original behaviour runs.
     */
    public static void wrapDispensers() {
        // Call once: each call wraps the behaviour currently registered, so a second call would
        // wrap the wrapper. Items with no registered behaviour are skipped.
        for (Item item : new Item[] { Items.SHEARS, Items.FLINT_AND_STEEL, Items.FIRE_CHARGE }) {
            DispenseItemBehavior original = DispenserBlock.DISPENSER_REGISTRY.get(item);
            if (original == null) {
                continue;
            }
            DispenserBlock.registerBehavior(item, (source, stack) -> {
                if (!OldBlocks.isOldWorld(source.level())) {
                    return original.dispense(source, stack);
                }
                source.level().levelEvent(1001, source.pos(), 0); // the dry dispense click
                // Returning the stack unchanged keeps the item in the dispenser.
                return stack;
            });
        }
    }
}
