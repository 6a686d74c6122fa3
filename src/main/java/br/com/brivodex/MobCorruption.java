/*
 * Turns an ordinary mob into a corrupted one for a chosen player, runs its life each server tick,
 * and releases it again. begin, beginNight and beginForced fill a saved CorruptionState attachment
 * and register the mob in ACTIVE. serverTick then calls step on each tracked mob, which moves the
 * state from TRANSFORMING to CORRUPTED to REVERTING and finally clears it with clearState. Combat
 * is applied as attribute modifiers, a melee goal and frozen goal-selector flags, and removeCombat
 * and restoreCombat add or remove all of these together. The event handlers block interaction,
 * riding, breeding, drops and other targets, and reinstall combat on mobs that load back in.
 */
package br.com.brivodex;

import br.com.brivodex.mind.MindApi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobDespawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Corruption of ordinary mobs: transformation, corrupted combat against players, and release.
 * Placement is decided by the director.
 */
@EventBusSubscriber(modid = "last_seen")
public final class MobCorruption {
    /**
     * Corruption lifetime in ticks: 10 × 20 × 60 = 12000, ten minutes at 20 ticks per second;
     * shouldRevert only applies it once the phase is CORRUPTED.
     */
    public static final int MAX_AGE = 10 * 20 * 60;
    /**
     * Radius in blocks around the player; shouldRevert compares it squared (4096) against
     * distanceToSqr, so no square root is taken.
     */
    public static final double LEASH = 64;

    private MobCorruption() {
    }

    /**
     * Key of the movement-speed modifier that restoreCombat adds to hostile mobs and removeSpeed
     * removes again.
     */
    public static final ResourceLocation SPEED_ID =
        ResourceLocation.fromNamespaceAndPath("last_seen", "corruption_speed");
    /**
     * Applied as ADD_MULTIPLIED_TOTAL, so movement speed becomes 1.3 times its total; a base of
     * 0.23 becomes 0.299.
     */
    public static final double SPEED_BONUS = 0.3;
    /** Corrupted health bonus, multiplied over the mob's total. */
    static final ResourceLocation HEALTH_ID =
        ResourceLocation.fromNamespaceAndPath("last_seen", "corruption_health");
    /**
     * With ADD_MULTIPLIED_TOTAL this makes max health 1.5 times its total, for example 20 becomes
     * 30.
     */
    static final double HEALTH_BONUS = 0.5;
    /**
     * Used by damage on hits against attackable players during CORRUPTED; a NORMAL-difficulty
     * CorruptedMelee hit of 3 lands as 4.5.
     */
    static final float DAMAGE_MULTIPLIER = 1.5f;

    /**
     * Must be hooked onto the mod event bus through register before the attachment type can be
     * used.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
        DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "last_seen");
    /**
     * The attachment is serialized with the codec, so a mob's corruption is saved and loaded with
     * it; joined relies on this to find corrupted mobs again.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<CorruptionState>> STATE =
        ATTACHMENTS.register("corruption", () -> AttachmentType.builder(CorruptionState::new)
            .serialize(CorruptionState.CODEC)
            .build());

    /**
     * Must be called with the mod event bus during setup, before any STATE lookup.
     */
    public static void register(IEventBus bus) {
        ATTACHMENTS.register(bus);
    }

    /** Tracked corrupted mobs by UUID. */
    static final Map<UUID, Mob> ACTIVE = new HashMap<>();
    /** Loaded mobs whose combat state is reinstalled on the next server tick. */
    private static final Set<UUID> RESTORE = new HashSet<>();

    /**
     * hasData is checked first because getData creates a default attachment when none exists,
     * which would tag every mob looked at; a NONE phase also counts as not corrupted.
     */
    public static CorruptionState state(Entity entity) {
        if (!entity.hasData(STATE)) return null;
        var state = entity.getData(STATE);
        return state.phase == CorruptionState.NONE ? null : state;
    }

    public static boolean isCorrupted(Entity entity) {
        return state(entity) != null;
    }

    /** Hostility picks the corrupted combat flavor. */
    static boolean hostile(Mob mob) {
        // Only the Enemy marker interface decides, so restoreCombat gives Enemy mobs extra speed
        // and all other mobs the CorruptedMelee goal.
        return mob instanceof Enemy;
    }

    /**
     * A mob qualifies unless it is a baby, named, leashed, riding or ridden, without AI, ours, a fish,
     * a boss, a villager, golem or allay, in an active raid, owned or tamed, tagged by this mod,
     * or already corrupted.
     */
    public static boolean eligible(Mob mob) {
        if (mob.isRemoved() || !mob.isAlive() || mob.isBaby() || mob.hasCustomName()
            || mob.isLeashed() || mob.isPassenger() || mob.isVehicle()
            || mob.isNoAi()) return false;
        // Excludes every entity type registered under this mod's namespace, not only the mobs
        // listed below.
        if (BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getNamespace().equals("last_seen")) return false;
        if (mob instanceof AbstractVillager || mob instanceof AbstractGolem || mob instanceof Allay
            || mob instanceof AbstractFish
            || mob instanceof WitherBoss || mob instanceof EnderDragon
            || mob instanceof ElderGuardian || mob instanceof Warden) return false;
        if (mob instanceof Raider raider && raider.hasActiveRaid()) return false;
        if (mob instanceof OwnableEntity owned && owned.getOwnerUUID() != null) return false;
        if (mob instanceof TamableAnimal tamable && tamable.isTame()) return false;
        if (mob instanceof AbstractHorse horse && horse.isTamed()) return false;
        // Any tag with the mod's prefix excludes the mob, whatever its suffix.
        for (String tag : mob.getTags()) {
            if (tag.startsWith("last_seen")) return false;
        }
        return !isCorrupted(mob);
    }

    /** Starts the transformation if the mob is eligible. */
    public static boolean begin(Mob mob, ServerPlayer player, int origin) {
        if (!(mob.level() instanceof ServerLevel) || !eligible(mob)) return false;
        var state = mob.getData(STATE);
        state.phase = CorruptionState.TRANSFORMING;
        state.progress = 0;
        state.age = 0;
        // Out-of-range origins are clamped, so 5 becomes 3 and -1 becomes 0.
        state.origin = Mth.clamp(origin, 0, 3);
        state.player = player.getUUID();
        state.seen = false;
        ACTIVE.put(mob.getUUID(), mob);
        freeze(mob, true, true);
        mob.getNavigation().stop();
        mob.setTarget(null);
        // Tells tracking clients about the new phase so the transformation can be shown right
        // away.
        sync(mob, state);
        return true;
    }

    /** Night corruption: skips the transformation and rises already complete. */
    static boolean beginNight(Mob mob, ServerPlayer player, int tier) {
        if (!begin(mob, player, tier)) {
            return false;
        }
        var state = state(mob);
        state.night = true;
        complete(player.serverLevel(), mob, state, player);
        // complete has just unfrozen movement through restoreCombat; the 30-tick rise refreezes
        // it, and stepCorrupted thaws it when riseTicks reaches 0.
        state.riseTicks = 30;
        freeze(mob, true, true);
        sound(player.serverLevel(), mob, own("old_mob.zombie.ambient", SoundEvents.ZOMBIE_AMBIENT), 0.25f, 0.45f);
        return true;
    }

    /** Schedules dissolution after a delay; combat ends at once. */
    static void queueDissolve(Mob mob, long now, int delay) {
        var state = state(mob);
        if (state == null || !state.night || state.dissolveAt != 0) {
            return;
        }
        // Zero means nothing is queued, so the deadline is kept at least 1; with now = 0 and delay
        // = 0 it becomes 1.
        state.dissolveAt = Math.max(1, now + delay);
        removeCombat(mob);
        freeze(mob, true, true);
        mob.getNavigation().stop();
    }

    /** Forced corruption: ignores distance and placement rules while its player stays online. */
    public static boolean beginForced(Mob mob, ServerPlayer player) {
        if (!begin(mob, player, 3)) return false;
        FORCED.add(mob.getUUID());
        return true;
    }

    /**
     * UUIDs of mobs started by beginForced; cleared by clearState, death and stopped.
     */
    private static final Set<UUID> FORCED = new HashSet<>();

    /** Starts the one-way release; night mobs dissolve instead. */
    public static void revert(Mob mob) {
        var state = state(mob);
        if (state == null || state.phase == CorruptionState.REVERTING) {
            return;
        }
        if (state.night) {
            // A delay of 1 makes the night mob dissolve on the next step instead of playing the
            // release.
            queueDissolve(mob, mob.level().getGameTime(), 1);
            return;
        }
        state.phase = CorruptionState.REVERTING;
        state.progress = 0;
        removeCombat(mob);
        freeze(mob, true, true);
        mob.getNavigation().stop();
        sync(mob, state);
        if (mob.level() instanceof ServerLevel level) {
            sound(level, mob, SoundEvents.WARDEN_HEARTBEAT, 0.25f, 0.8f);
            sound(level, mob, SoundEvents.SCULK_CLICKING, 0.2f, 0.7f);
        }
    }

    /** Ends the corruption at once with full cleanup; night mobs are discarded. */
    public static void revertNow(Mob mob) {
        var state = state(mob);
        if (state != null && state.night && mob.level() instanceof ServerLevel level) {
            burst(level, mob, 0.25f);
            mob.discard();
        }
        // Runs even when state is null, so a tracked mob that lost its attachment still has
        // modifiers, goals and freeze flags removed.
        clearState(mob);
        ACTIVE.remove(mob.getUUID());
    }

    /**
     * removeCombat runs before removeData because it reads state.melee to remove the goal; the
     * other order would leave the goal on the mob.
     */
    private static void clearState(Mob mob) {
        FORCED.remove(mob.getUUID());
        RESTORE.remove(mob.getUUID());
        removeCombat(mob);
        freeze(mob, false, false);
        if (mob.hasData(STATE)) {
            mob.removeData(STATE);
        }
        if (!mob.level().isClientSide) {
            // Sends NONE to tracking clients so they stop showing the corruption.
            CorruptionSyncPayload.sendTracking(mob, CorruptionState.NONE, 0);
        }
    }

    /**
     * Iterates a copy because revertNow removes from ACTIVE; the clear afterward drops anything
     * left in the map.
     */
    public static void revertAll() {
        for (var mob : new ArrayList<>(ACTIVE.values())) {
            revertNow(mob);
        }
        ACTIVE.clear();
    }

    /** Ends every corruption attributed to one player, plus tracked mobs that lost their state. */
    static void revertFor(UUID player) {
        for (var mob : new ArrayList<>(ACTIVE.values())) {
            var state = state(mob);
            if (state == null || player.equals(state.player)) {
                revertNow(mob);
            }
        }
    }

    /** Counts live non-night corruptions attributed to one player. */
    static int countFor(UUID player) {
        // Night mobs and dead or removed mobs are skipped, so only living daytime corruptions
        // count.
        int count = 0;
        for (var mob : ACTIVE.values()) {
            var state = state(mob);
            if (state != null && !state.night && player.equals(state.player)
                && !mob.isRemoved() && mob.isAlive()) {
                count++;
            }
        }
        return count;
    }

    private static void removeSpeed(Mob mob) {
        var speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(SPEED_ID);
        }
    }

    /**
     * Undoes everything restoreCombat installs; freeze flags are left alone, so callers set them
     * afterwards.
     */
    private static void removeCombat(Mob mob) {
        removeSpeed(mob);
        var health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null && health.hasModifier(HEALTH_ID)) {
            // Health is kept as a fraction across the change: at 15 of 30 the ratio is 0.5, so the
            // mob ends at 10 of 20 once the bonus is removed.
            float ratio = mob.getHealth() / mob.getMaxHealth();
            health.removeModifier(HEALTH_ID);
            mob.setHealth(ratio * mob.getMaxHealth());
        }
        var state = state(mob);
        if (state != null && state.melee != null) {
            mob.goalSelector.removeGoal(state.melee);
            state.melee = null;
        }
        mob.setTarget(null);
        mob.setAggressive(false);
    }

    /** Melee for non-hostile corrupted mobs; hostile ones keep their own attacks and gain speed. */
    static final class CorruptedMelee extends Goal {
        private final Mob mob;
        /**
         * Ticks until the next hit; set to 20 after each hit, allowing at most one hit per second.
         */
        private int cooldown;

        CorruptedMelee(Mob mob) {
            this.mob = mob;
            // Claiming MOVE and LOOK lets this goal push out other goals that want the same
            // controls.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Runs only while the target set by stepCorrupted is a player that attackable accepts;
            // any other target leaves the goal idle.
            return mob.getTarget() instanceof Player player && attackable(player);
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Makes the goal tick every server tick, so the cooldown counts in single ticks.
            return true;
        }

        @Override
        public void stop() {
            mob.getNavigation().stop();
        }

        @Override
        public void tick() {
            if (!(mob.getTarget() instanceof Player player) || !attackable(player)) {
                mob.getNavigation().stop();
                return;
            }
            mob.getLookControl().setLookAt(player, 30, 30);
            mob.getNavigation().moveTo(player, 1.2);
            if (cooldown > 0) {
                cooldown--;
            }
            // All three conditions must hold at once; out of reach or out of sight, the cooldown
            // stays at 0 and the mob keeps chasing.
            if (cooldown == 0 && mob.isWithinMeleeAttackRange(player) && mob.hasLineOfSight(player)) {
                cooldown = 20;
                // The switch covers all four difficulties; PEACEFUL deals 0, and the damage
                // handler multiplies the others during CORRUPTED, for example HARD 4.5 becomes
                // 6.75.
                float damage = switch (mob.level().getDifficulty()) {
                    case PEACEFUL -> 0;
                    case EASY -> 2.5f;
                    case NORMAL -> 3;
                    case HARD -> 4.5f;
                };
                mob.swing(InteractionHand.MAIN_HAND);
                player.hurt(mob.damageSources().mobAttack(mob), damage);
            }
        }
    }

    /**
     * Creative players, instant-build abilities, spectators, dead players and null all count as
     * not attackable; the targeting, goal and damage handlers use this test.
     */
    static boolean attackable(Player player) {
        return player != null && player.isAlive() && !player.isCreative()
            && !player.getAbilities().instabuild && !player.isSpectator();
    }

    /**
     * Disabling a control flag stops the selector from running goals that need it. Freezing only
     * the target selector, as restoreCombat does, leaves movement and attack goals running while
     * targets are chosen by stepCorrupted alone.
     */
    private static void freeze(Mob mob, boolean freezeMoving, boolean freezeTargeting) {
        for (var flag : Goal.Flag.values()) {
            if (freezeMoving) {
                mob.goalSelector.disableControlFlag(flag);
            } else {
                mob.goalSelector.enableControlFlag(flag);
            }
            if (freezeTargeting) {
                mob.targetSelector.disableControlFlag(flag);
            } else {
                mob.targetSelector.enableControlFlag(flag);
            }
        }
    }

    /**
     * Stores the game time of the last sync, then sends phase and progress to every player
     * tracking the mob.
     */
    private static void sync(Mob mob, CorruptionState state) {
        state.syncedAt = mob.level().getGameTime();
        CorruptionSyncPayload.sendTracking(mob, state.phase, state.progress);
    }

    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        for (var iterator = ACTIVE.values().iterator(); iterator.hasNext(); ) {
            var mob = iterator.next();
            if (RESTORE.remove(mob.getUUID())) {
                // The entry is dropped if the tracked reference is not the instance the level now
                // holds under that UUID, which happens when a stale reference was kept.
                if (mob.isRemoved() || !mob.isAlive() || !(mob.level() instanceof ServerLevel level)
                    || level.getEntity(mob.getUUID()) != mob) {
                    iterator.remove();
                    continue;
                }
                var state = state(mob);
                if (state != null) {
                    // Combat is stripped first so restoreCombat rebuilds it from scratch: the
                    // health bonus is removed and re-added with the same health fraction, and the
                    // transient speed modifier and the melee goal are installed again.
                    removeCombat(mob);
                    if (state.phase == CorruptionState.CORRUPTED) {
                        restoreCombat(mob, state);
                    } else {
                        freeze(mob, true, true);
                    }
                    mob.getNavigation().stop();
                    sync(mob, state);
                }
                continue;
            }
            if (!step(event.getServer(), mob)) {
                iterator.remove();
            }
        }
    }

    /** Returns false once the mob should leave the active set. */
    static boolean step(MinecraftServer server, Mob mob) {
        var state = state(mob);
        if (state == null || mob.isRemoved() || !mob.isAlive() || !(mob.level() instanceof ServerLevel level)) {
            return false;
        }
        var player = state.player == null ? null : server.getPlayerList().getPlayer(state.player);
        // Once queued, a night mob does nothing else until the deadline; the tick it is reached,
        // the mob bursts and is discarded.
        if (state.night && state.dissolveAt != 0) {
            if (level.getGameTime() >= state.dissolveAt) {
                burst(level, mob, 0.25f);
                mob.discard();
                return false;
            }
            return true;
        }
        // REVERTING is exempt so a release already started finishes while the player is offline.
        if (!state.night && player == null && !FORCED.contains(mob.getUUID())
            && state.phase != CorruptionState.REVERTING) {
            // Player offline: the mob waits untouched.
            return true;
        }
        // revert switches the phase to REVERTING, so the switch below runs the first release tick
        // on this same call.
        if (!state.night && state.phase != CorruptionState.REVERTING && shouldRevert(mob, state, player)) {
            revert(mob);
        }
        switch (state.phase) {
            case CorruptionState.TRANSFORMING -> stepTransform(level, mob, state, player);
            case CorruptionState.CORRUPTED -> stepCorrupted(level, mob, state, player);
            case CorruptionState.REVERTING -> {
                if (player != null && player.level() == level) {
                    face(mob, player);
                }
                state.progress++;
                // Progress runs from 0 up to REVERT_TICKS, then the state is cleared and the mob
                // leaves ACTIVE.
                if (state.progress >= CorruptionState.REVERT_TICKS) {
                    clearState(mob);
                    return false;
                }
            }
            // Any phase not handled above removes the mob from the active set without clearing its
            // state.
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * For mobs with a player online the checks go: dead player, forced exemption, other dimension
     * or distance over 64 blocks, placement refused, then age.
     */
    static boolean shouldRevert(Mob mob, CorruptionState state, ServerPlayer player) {
        if (player == null) {
            // With no player online, only forced mobs reach this point (step never calls this for
            // night mobs), and they end. A forced mob only ignores distance and placement while its
            // player is online.
            return state.night || FORCED.contains(mob.getUUID());
        }
        if (!player.isAlive()) {
            return true;
        }
        if (FORCED.contains(mob.getUUID())) {
            return false;
        }
        if (player.level() != mob.level() || mob.distanceToSqr(player) > LEASH * LEASH) {
            return true;
        }
        // Placement no longer allowed: revert at once, even mid-transformation;
        // age only ends a finished corruption.
        if (!MobCorruptionDirector.placeAllowed(player)) {
            return true;
        }
        return state.phase == CorruptionState.CORRUPTED && state.age >= MAX_AGE;
    }

    /**
     * p is the progress value before this tick's increment, so the first call sees 0 and the
     * particle and sound schedules start at p = 0.
     */
    private static void stepTransform(ServerLevel level, Mob mob, CorruptionState state, ServerPlayer player) {
        int p = state.progress++;
        if (player != null && player.level() == level) {
            face(mob, player);
            // The line-of-sight test only runs every fifth tick, and once seen is true it is not
            // checked again.
            if (p % 5 == 0 && !state.seen && sees(player, mob)) {
                state.seen = true;
            }
        }
        mob.getNavigation().stop();
        mob.setTarget(null);
        // Horizontal motion is zeroed and upward motion removed, so the mob can only fall while it
        // transforms.
        mob.setDeltaMovement(0, Math.min(0, mob.getDeltaMovement().y), 0);
        float ramp = Math.min(1f, p / (float) CorruptionState.TRANSFORM_TICKS);
        if (p % 3 == 0) {
            // Drips grow with progress: 1 at the start, 1 + (int)(0.5 × 3) = 2 at halfway, and 4
            // once the ramp reaches 1.
            int count = 1 + (int) (ramp * 3);
            level.sendParticles(RemnantParticles.DRIP.get(), mob.getX(),
                mob.getY() + mob.getBbHeight() * 0.6, mob.getZ(), count,
                mob.getBbWidth() * 0.4, mob.getBbHeight() * 0.3, mob.getBbWidth() * 0.4, 0);
        }
        // Stains appear at p = 6, 18, 30 and so on, every twelfth tick offset from the drips.
        if (p % 12 == 6) {
            level.sendParticles(RemnantParticles.STAIN.get(), mob.getX(), mob.getY() + 0.02, mob.getZ(),
                1, mob.getBbWidth() * 0.3, 0, mob.getBbWidth() * 0.3, 0);
        }
        transformSound(level, mob, p);
        // Completes on the tick where p equals TRANSFORM_TICKS - 1, so the transformation lasts
        // exactly TRANSFORM_TICKS steps.
        if (p + 1 >= CorruptionState.TRANSFORM_TICKS) {
            complete(level, mob, state, player);
        }
    }

    /** Finishes the corruption; shared by transformations and night appearances. */
    static void complete(ServerLevel level, Mob mob, CorruptionState state, ServerPlayer player) {
        state.phase = CorruptionState.CORRUPTED;
        state.progress = 0;
        state.age = 0;
        restoreCombat(mob, state);
        if (attackable(player)) {
            mob.setTarget(player);
        }
        level.sendParticles(RemnantParticles.DRIP.get(), mob.getX(), mob.getY() + mob.getBbHeight() * 0.5,
            mob.getZ(), 14, mob.getBbWidth() * 0.5, mob.getBbHeight() * 0.4, mob.getBbWidth() * 0.5, 0);
        level.sendParticles(RemnantParticles.STAIN.get(), mob.getX(), mob.getY() + 0.02, mob.getZ(),
            2, mob.getBbWidth() * 0.4, 0, mob.getBbWidth() * 0.4, 0);
        sync(mob, state);
        // The shock only fires if sees caught the player looking during the transformation.
        if (state.seen && player != null) {
            MindApi.shock(player, 1.5f);
        }
    }

    /**
     * The hasModifier checks keep repeated calls from stacking bonuses; the health bonus is
     * permanent and stays with the mob, while the speed bonus is transient and must be added again
     * after loading.
     */
    private static void restoreCombat(Mob mob, CorruptionState state) {
        var health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null && !health.hasModifier(HEALTH_ID)) {
            float ratio = mob.getHealth() / mob.getMaxHealth();
            health.addPermanentModifier(new AttributeModifier(HEALTH_ID, HEALTH_BONUS,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            mob.setHealth(ratio * mob.getMaxHealth());
        }
        if (hostile(mob)) {
            // Movement goals are thawed while the target selector stays frozen, so the mob's own
            // target goals never pick a target and stepCorrupted decides it.
            freeze(mob, false, true);
            var speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null && !speed.hasModifier(SPEED_ID)) {
                speed.addTransientModifier(new AttributeModifier(SPEED_ID, SPEED_BONUS,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        } else {
            freeze(mob, false, true);
            state.melee = new CorruptedMelee(mob);
            // Priority 0 puts the melee goal ahead of the mob's other goals that need MOVE or
            // LOOK.
            mob.goalSelector.addGoal(0, state.melee);
        }
    }

    private static void stepCorrupted(ServerLevel level, Mob mob, CorruptionState state, ServerPlayer player) {
        // -1 is set by joined for night mobs that have just loaded; complete rebuilds their combat
        // and the rise animation is skipped.
        if (state.riseTicks == -1) {
            complete(level, mob, state, player);
            state.riseTicks = 0;
        }
        // During the rise the mob stays put, age does not advance and no target is chosen.
        if (state.riseTicks > 0) {
            if (player != null && player.level() == level) {
                face(mob, player);
            }
            mob.getNavigation().stop();
            level.sendParticles(RemnantParticles.DRIP.get(), mob.getX(),
                mob.getY() + mob.getBbHeight() * 0.5, mob.getZ(), 2, 0.2, 0.3, 0.2, 0);
            // Discrete slow staccato: rotate in even steps, never interpolate.
            mob.setYRot(mob.getYRot() + (state.riseTicks % 2 == 0 ? 4f : -4f));
            if (--state.riseTicks == 0) {
                freeze(mob, false, true);
            }
            return;
        }
        // Counted only after the rise, so shouldRevert's MAX_AGE check measures time spent
        // actually hunting.
        state.age++;
        // Faint living residue: one slow drip from the moving form, one stain per long stride.
        if (mob.onGround() && mob.getDeltaMovement().horizontalDistanceSqr() > 0.0001) {
            if (mob.tickCount % 9 == 0) {
                level.sendParticles(RemnantParticles.DRIP.get(), mob.getX(),
                    mob.getY() + mob.getBbHeight() * 0.6, mob.getZ(), 1,
                    mob.getBbWidth() * 0.35, mob.getBbHeight() * 0.3, mob.getBbWidth() * 0.35, 0);
            }
            if (mob.tickCount % 14 == 0) {
                level.sendParticles(RemnantParticles.STAIN.get(), mob.getX(), mob.getY() + 0.02, mob.getZ(),
                    1, 0, 0, 0, 0);
            }
        }
        // Night mobs only ever chase their own player, and only in the same level; other mobs fall
        // back to the nearest attackable player within 16 blocks in each direction of their box.
        Player target = state.night
            ? (attackable(player) && player.level() == level ? player : null)
            : (attackable(player)
            ? player
            : level.getEntitiesOfClass(Player.class, mob.getBoundingBox().inflate(16), MobCorruption::attackable)
            .stream()
            .min(Comparator.comparingDouble(mob::distanceToSqr))
            .orElse(null));
        // Covers the null cases, so target is either null or an attackable player.
        if (!attackable(target)) {
            target = null;
        }
        // setTarget is only called on a real change, so an unchanged target causes no repeated
        // target-change events.
        if (mob.getTarget() != target) {
            mob.setTarget(target);
        }
        mob.setAggressive(target != null);
    }

    /**
     * True when the mob is under 48 blocks away (2304 squared), within about 72 degrees of the
     * player's view (dot product above 0.3) and in line of sight; the zero-length check keeps
     * normalize from dividing by zero.
     */
    private static boolean sees(ServerPlayer player, Mob mob) {
        var to = mob.getEyePosition().subtract(player.getEyePosition());
        return to.lengthSqr() < 48 * 48 && to.lengthSqr() > 0
            && player.getLookAngle().dot(to.normalize()) > 0.3
            && player.hasLineOfSight(mob);
    }

    static void face(Mob mob, ServerPlayer player) {
        // atan2 gives the angle from the +X axis, and subtracting 90 turns it into the game's yaw,
        // where 0 faces +Z: a player straight along +Z gives atan2(1, 0) = 90 and yaw 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(player.getZ() - mob.getZ(), player.getX() - mob.getX())) - 90);
        // The body turns at most 40 degrees per tick and the head at most 60, so a full
        // turn-around takes several ticks.
        mob.setYRot(Mth.approachDegrees(mob.getYRot(), yaw, 40));
        mob.setYBodyRot(mob.getYRot());
        mob.setYHeadRot(Mth.approachDegrees(mob.getYHeadRot(), yaw, 60));
        mob.getLookControl().setLookAt(player, 60, 60);
    }

    /**
     * Uses the mod's own sound when one is registered under that name and the vanilla fallback
     * otherwise.
     */
    private static SoundEvent own(String name, SoundEvent fallback) {
        return BuiltInRegistries.SOUND_EVENT
            .getOptional(ResourceLocation.fromNamespaceAndPath("last_seen", name))
            .orElse(fallback);
    }

    /**
     * Volume is capped at 0.55, so the 0.55 requests are the loudest any of these sounds get; a
     * null player means no one nearby is left out.
     */
    private static void sound(ServerLevel level, Mob mob, SoundEvent sound, float volume, float pitch) {
        level.playSound(null, mob.getX(), mob.getY(), mob.getZ(), sound,
            SoundSource.HOSTILE, Math.min(volume, 0.55f), pitch);
    }

    /**
     * Each sound is tied to one exact value of p, so it plays once, and only if the transformation
     * gets that far.
     */
    static void transformSound(ServerLevel level, Mob mob, int p) {
        var random = mob.getRandom();
        switch (p) {
            case 0 -> sound(level, mob, own("old_mob.zombie.ambient", SoundEvents.ZOMBIE_AMBIENT), 0.55f, 0.45f);
            case 12, 36 -> sound(level, mob, SoundEvents.WARDEN_HEARTBEAT, 0.5f, 0.55f);
            case 20 -> sound(level, mob, own("old_mob.spider.hurt", SoundEvents.SPIDER_HURT), 0.4f, 0.5f);
            case 28, 44, 52 -> sound(level, mob, SoundEvents.SCULK_CLICKING, 0.35f, 0.5f + random.nextFloat() * 0.3f);
            case 40 -> sound(level, mob, own("old_mob.skeleton.hurt", SoundEvents.SKELETON_HURT), 0.35f, 0.4f);
            case 58 -> {
                sound(level, mob, SoundEvents.SLIME_SQUISH, 0.5f, 0.45f);
                sound(level, mob, SoundEvents.WARDEN_HEARTBEAT, 0.5f, 0.5f);
            }
            default -> {
            }
        }
    }

    @SubscribeEvent
    public static void trackingStarted(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof Mob mob) {
            var state = state(mob);
            if (state != null) {
                CorruptionSyncPayload.sendTo(player, mob, state.phase, state.progress);
            }
        }
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob) || !mob.hasData(STATE)) {
            return;
        }
        var state = state(mob);
        if (state != null && state.night) {
            // A freshly loaded night mob finishes its combat setup on the next tick
            // instead of replaying the rise.
            if (ACTIVE.get(mob.getUUID()) != mob) {
                state.riseTicks = -1;
            }
            ACTIVE.put(mob.getUUID(), mob);
            // Night mobs also go through loadedNight and are never put in RESTORE.
            MobCorruptionDirector.loadedNight(mob, state);
        } else if (state != null && ACTIVE.get(mob.getUUID()) != mob) {
            ACTIVE.put(mob.getUUID(), mob);
            // Non-night mobs get their combat rebuilt by serverTick on the next tick rather than
            // inside the join event.
            RESTORE.add(mob.getUUID());
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Night corruptions tied to the player are handled by the director; daytime ones wait
            // in step until the player returns.
            MobCorruptionDirector.logoutNight(player);
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        ACTIVE.clear();
        FORCED.clear();
        RESTORE.clear();
        MobCorruptionDirector.clear();
    }

    @SubscribeEvent
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        // Cancelling with FAIL blocks ordinary interactions with the mob, such as trading, taming
        // or feeding.
        if (isCorrupted(event.getTarget())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public static void interactSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        // Same block for the interaction at a clicked point on the entity.
        if (isCorrupted(event.getTarget())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public static void mount(EntityMountEvent event) {
        // Corrupted mobs neither mount nor get mounted.
        if (event.isMounting()
            && (isCorrupted(event.getEntityMounting()) || isCorrupted(event.getEntityBeingMounted()))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void breed(BabyEntitySpawnEvent event) {
        if (isCorrupted(event.getParentA()) || isCorrupted(event.getParentB())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void drops(LivingDropsEvent event) {
        // Clearing the list removes all loot, including equipment the mob would drop.
        if (isCorrupted(event.getEntity())) {
            event.getDrops().clear();
        }
    }

    @SubscribeEvent
    public static void experience(LivingExperienceDropEvent event) {
        if (isCorrupted(event.getEntity())) {
            event.setDroppedExperience(0);
        }
    }

    /**
     * A null new target passes, so calls that clear the target always work; anything else is
     * refused unless the mob is CORRUPTED and the target is an attackable player.
     */
    @SubscribeEvent
    public static void target(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        var state = state(mob);
        if (state == null || event.getNewAboutToBeSetTarget() == null) {
            return;
        }
        if (state.phase != CorruptionState.CORRUPTED
            || !(event.getNewAboutToBeSetTarget() instanceof Player player) || !attackable(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void damage(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof Mob attacker)) {
            return;
        }
        var state = state(attacker);
        if (state == null) {
            return;
        }
        if (event.getEntity() instanceof Player player && attackable(player)) {
            if (state.phase == CorruptionState.CORRUPTED) {
                event.setAmount(event.getAmount() * DAMAGE_MULTIPLIER);
            }
        } else {
            // Corrupted mobs only hurt attackable players.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void damaged(LivingDamageEvent.Post event) {
        // Silences the mob at zero health so its own death sound is not heard; burst plays its own
        // sound when death is cancelled.
        if (isCorrupted(event.getEntity()) && event.getEntity().getHealth() <= 0) {
            event.getEntity().setSilent(true);
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !isCorrupted(mob)
            || !(mob.level() instanceof ServerLevel level)) {
            return;
        }
        // Corrupted mobs burst and vanish instead of dying normally.
        event.setCanceled(true);
        burst(level, mob, 0.55f);
        FORCED.remove(mob.getUUID());
        ACTIVE.remove(mob.getUUID());
        mob.discard();
    }

    private static void burst(ServerLevel level, Mob mob, float volume) {
        // With a particle count of 0, the three offset arguments act as a velocity and the last
        // argument as its multiplier, so each drip flies outward at 0.08 to 0.26 horizontally and
        // 0.12 to 0.32 upward.
        for (int i = 0; i < 48; i++) {
            double angle = mob.getRandom().nextDouble() * Math.PI * 2;
            double speed = 0.08 + mob.getRandom().nextDouble() * 0.18;
            level.sendParticles(RemnantParticles.DRIP.get(), mob.getX(), mob.getY() + mob.getBbHeight() * 0.5,
                mob.getZ(), 0, Math.cos(angle) * speed, 0.12 + mob.getRandom().nextDouble() * 0.2,
                Math.sin(angle) * speed, 1);
        }
        level.sendParticles(ParticleTypes.SQUID_INK, mob.getX(), mob.getY() + mob.getBbHeight() * 0.5,
            mob.getZ(), 12, 0.4, 0.4, 0.4, 0.08);
        // Eight stains land at random spots up to 1.5 blocks from the mob's feet.
        for (int i = 0; i < 8; i++) {
            double angle = mob.getRandom().nextDouble() * Math.PI * 2;
            double radius = mob.getRandom().nextDouble() * 1.5;
            level.sendParticles(RemnantParticles.STAIN.get(), mob.getX() + Math.cos(angle) * radius,
                mob.getY() + 0.02, mob.getZ() + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
        }
        sound(level, mob, SoundEvents.SLIME_SQUISH, volume, 0.45f);
    }

    @SubscribeEvent
    public static void despawn(MobDespawnEvent event) {
        // Corrupted mobs never despawn naturally.
        if (isCorrupted(event.getEntity())) {
            event.setResult(MobDespawnEvent.Result.DENY);
        }
    }
}
