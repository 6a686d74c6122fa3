package br.com.brivodex;

import br.com.brivodex.mind.MindApi;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Remnant: a hostile copy of a player that haunts one player, can rise out of the ground,
 * spreads corruption to nearby mobs and leaves no body behind.
 */
public final class CorruptedPlayer extends Monster {

    // ---- Synced state ----
    /** Palette index, 0..7; also picks the displayed name. */
    private static final EntityDataAccessor<Integer> DATA_INDEX =
            SynchedEntityData.defineId(CorruptedPlayer.class, EntityDataSerializers.INT);
    /** >0 while emerging: ticks until it stands on the surface. Synced so clients see it rise. */
    private static final EntityDataAccessor<Integer> EMERGE_TICKS =
            SynchedEntityData.defineId(CorruptedPlayer.class, EntityDataSerializers.INT);

    /** Length of the emergence in ticks. */
    static final int EMERGE_DURATION = 60;
    /** Where it surfaces — captured at emergence start. */
    @Nullable private Vec3 emergeSurface;
    /** Skips the emergence sounds. */
    private boolean quietEmergence;

    // ---- Tuning ----
    public static final double DAMAGE = 5.0; // ~2.5 hearts
    public static final double HEALTH = 60.0; // 30 hearts
    public static final double SPEED = 0.372;

    /** The player it is haunting; only that player is targeted. */
    @Nullable
    UUID haunted;

    /**
     * DATA_INDEX still holds its default 0 here, so the name starts as palette 0 until setIndex
     * runs.
     */
    public CorruptedPlayer(EntityType<? extends CorruptedPlayer> type, Level level) {
        super(type, level);
        this.setPersistenceRequired(); // it should not despawn on its own
        this.setCanPickUpLoot(false);
        this.setCustomName(Remnants.name(index()));
        this.setCustomNameVisible(true);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, HEALTH)
                .add(Attributes.MOVEMENT_SPEED, SPEED)
                .add(Attributes.ATTACK_DAMAGE, DAMAGE)
                .add(Attributes.FOLLOW_RANGE, 35.0)
                .add(Attributes.ARMOR, 0.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        // Only the haunted player is ever targeted.
        this.targetSelector.addGoal(
                2,
                new NearestAttackableTargetGoal<>(
                        this,
                        Player.class,
                        10,
                        true,
                        false,
                        p -> p instanceof Player player && canHaunt(player)));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_INDEX, 0);
        builder.define(EMERGE_TICKS, 0);
    }

    // ---- Emergence ----

    /** While true it does not act and cannot be hurt. */
    public boolean isEmerging() {
        return emergeTicks() > 0;
    }

    /** Where it is standing, or will stand once it has emerged. */
    public BlockPos surfacePos() {
        // During the rise the body is below the floor, so its own block position would point
        // underground.
        return isEmerging() && emergeSurface != null
                ? BlockPos.containing(emergeSurface)
                : blockPosition();
    }

    public int emergeTicks() {
        return entityData.get(EMERGE_TICKS);
    }

    /**
     * Start the rise, recording the surface. No-op unless it is standing on a sturdy, fluid-free
     * block face.
     */
    void beginEmergence() {
        beginEmergence(false);
    }

    /** {@code quiet} skips the emergence sounds. */
    void beginEmergence(boolean quiet) {
        // The flag is stored even when the floor check below rejects the start.
        this.quietEmergence = quiet;
        BlockPos floor = blockPosition().below();
        BlockState state = level().getBlockState(floor);
        // Needs a full top face with no fluid. Otherwise nothing changes, and the tick counter
        // stays 0.
        if (!state.isFaceSturdy(level(), floor, Direction.UP) || !state.getFluidState().isEmpty()) {
            return; // unsuitable floor: it just stands there
        }

        this.emergeSurface = position();
        entityData.set(EMERGE_TICKS, EMERGE_DURATION);
        // These flags freeze it for the rise. The tick that ends the rise and
        // readAdditionalSaveData must set the same ones.
        this.noPhysics = true;
        setNoAi(true);
        setNoGravity(true);
        setInvulnerable(true); // nothing touches it mid-rise
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        // Starts a full body height down, so its head is level with the floor.
        this.setPos(emergeSurface.x, emergeSurface.y - getBbHeight(), emergeSurface.z);
    }

    private final TowerCollapse towerCollapse = new TowerCollapse();
    private final TrapEscape trapEscape = new TrapEscape();
    private int nextCorruptionTick;

    /** Marks a mob that already had its corruption roll, so each mob is rolled only once. */
    static final String SPREAD_ROLLED = "last_seen_remnant_corruption_rolled";

    @Override
    public void tick() {
        // While escaping a trap, the escape takes over the whole tick.
        if (!isEmerging() && trapEscape.tick(this, getTarget() instanceof Player player ? player : null)) return;

        if (isEmerging()) {
            // Hold still: nothing may move it during the rise.
            this.noPhysics = true;
            // Velocity is zeroed both before and after super.tick, so no push or gravity motion
            // survives the tick.
            setDeltaMovement(Vec3.ZERO);
            super.tick();
            setDeltaMovement(Vec3.ZERO);

            if (level() instanceof ServerLevel server && emergeSurface != null) {
                // Rise linearly from below the floor to the surface.
                int ticks = emergeTicks();
                int elapsed = EMERGE_DURATION - ticks;
                // The depth below the surface is bbHeight*(ticks-1)/60. With height 1.8, ticks 60
                // puts it 1.77 down, ticks 31 puts it 0.9 down, and ticks 1 puts it exactly on the
                // surface.
                setPos(
                        emergeSurface.x,
                        emergeSurface.y - getBbHeight() * (ticks - 1) / (float) EMERGE_DURATION,
                        emergeSurface.z);

                // Elapsed runs 0..59, so this gives 15 particle bursts, one every 4 ticks.
                if (elapsed % 4 == 0) {
                    groundParticles(server, emergeSurface);
                }
                // One emerge cue at the start, then faint breaking sounds during the rise.
                if (!quietEmergence && elapsed == 0) {
                    server.playSound(null, emergeSurface.x, emergeSurface.y, emergeSurface.z,
                            SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 0.65F, 0.6F);
                }
                // Gravel at 12, 14 and 16 ticks and sculk at 40. Pitch is random in 0.5..1.6.
                if (!quietEmergence && (elapsed == 12 || elapsed == 14 || elapsed == 16 || elapsed == 40)) {
                    server.playSound(null, emergeSurface.x, emergeSurface.y, emergeSurface.z,
                            elapsed == 40 ? SoundEvents.SCULK_BLOCK_BREAK : SoundEvents.GRAVEL_BREAK,
                            SoundSource.HOSTILE, 0.3F, 0.5F + random.nextFloat() * 1.1F);
                }

                // Only the server counts down. Clients follow through the synced value.
                entityData.set(EMERGE_TICKS, ticks - 1);
                if (!isEmerging()) {
                    // Snap to the exact surface and undo every flag set in beginEmergence.
                    setPos(emergeSurface.x, emergeSurface.y, emergeSurface.z);
                    this.noPhysics = false;
                    setNoAi(false);
                    setNoGravity(false);
                    setInvulnerable(false);
                }
            }
            // Emerging skips corruption spread and the tower check.
            return;
        }

        // Cleared on every normal tick because the rise sets it.
        this.noPhysics = false;
        super.tick();

        spreadCorruption();
        towerCollapse.tick(this, getTarget() instanceof Player player ? player : null);
    }

    /**
     * While chasing its target, at most once every 200 ticks the closest eligible mob within five
     * blocks gets one roll: a 25% chance to begin corrupting.
     */
    void spreadCorruption() {
        // Every guard must pass. On any failure no cooldown starts, so the check repeats next
        // tick.
        if (!(level() instanceof ServerLevel server)
                || isEmerging()
                || isNoAi()
                || !isAlive()
                || tickCount < nextCorruptionTick
                || !(getTarget() instanceof ServerPlayer player)
                || !MobCorruption.attackable(player)
                || player.level() != server
                || !MobCorruptionDirector.placeAllowed(player)
                || getNavigation().isDone()) { // only while it is moving
            return;
        }

        // The flag keeps already rolled mobs out, so each mob is rolled at most once.
        List<Mob> field = server.getEntitiesOfClass(
                Mob.class,
                getBoundingBox().inflate(5.0D),
                mob -> distanceToSqr(mob) <= 5.0D * 5.0D
                        && MobCorruption.eligible(mob)
                        && !mob.getPersistentData().getBoolean(SPREAD_ROLLED));
        // No candidate also starts no cooldown.
        if (field.isEmpty()) {
            return;
        }
        // The inflated box is a cube, and the distance test above trims it to radius 5. Only the
        // closest mob is rolled per cooldown.
        field.sort(Comparator.comparingDouble(this::distanceToSqr));
        Mob closest = field.get(0);

        // The flag is set before the roll, so a failed 25% roll still uses up that mob's only
        // chance.
        closest.getPersistentData().putBoolean(SPREAD_ROLLED, true);
        // 200 ticks is 10 seconds at 20 ticks per second.
        nextCorruptionTick = tickCount + 200;
        if (random.nextFloat() < 0.25F) {
            MobCorruption.begin(closest, player, MindApi.sanityTier(player));
        }
    }

    /** Block-break particles of the floor at the surface point. */
    static void groundParticles(ServerLevel server, Vec3 surface) {
        // Particles take the texture of the block under the surface point: 5 of them, spread 0.32
        // horizontally and 0.06 vertically.
        server.sendParticles(
                new BlockParticleOption(
                        ParticleTypes.BLOCK, server.getBlockState(BlockPos.containing(surface).below())),
                surface.x,
                surface.y + 0.05,
                surface.z,
                5,
                0.32,
                0.06,
                0.32,
                0.02);
    }

    /** Cannot be pushed while emerging. */
    @Override
    public boolean isPushable() {
        return !isEmerging() && super.isPushable();
    }

    /** No suffocation while emerging or sinking. */
    @Override
    public boolean isInWall() {
        // Keeps it from taking suffocation damage while its body is inside the floor.
        return !isEmerging() && !trapEscape.isSinking() && super.isInWall();
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // No attacks while emerging or sinking.
        return !isEmerging() && !trapEscape.isSinking() && super.doHurtTarget(target);
    }

    // ---- Persistence ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("EmergeTicks", emergeTicks());
        // The surface is only written once a rise has started.
        if (emergeSurface != null) {
            tag.putDouble("EmergeX", emergeSurface.x);
            tag.putDouble("EmergeY", emergeSurface.y);
            tag.putDouble("EmergeZ", emergeSurface.z);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Clamped to 0..EMERGE_DURATION, so a bad tag cannot lengthen the rise or make it
        // negative.
        int ticks = Math.clamp(tag.getInt("EmergeTicks"), 0, EMERGE_DURATION);
        entityData.set(EMERGE_TICKS, ticks);
        if (ticks > 0) {
            // Resume the rise where it was saved.
            this.emergeSurface =
                    new Vec3(tag.getDouble("EmergeX"), tag.getDouble("EmergeY"), tag.getDouble("EmergeZ"));
            // Same flags as beginEmergence, so a reloaded body does not fall or act mid-rise.
            this.noPhysics = true;
            setNoAi(true);
            setNoGravity(true);
            setInvulnerable(true);
        }
    }

    // ---- Evaluation ----

    /** True only for the haunted player, and never in creative or spectator mode. */
    boolean canHaunt(Player player) {
        // With haunted null the comparison is false, so an unassigned remnant targets nobody.
        return player.getUUID().equals(haunted)
                && !player.isCreative()
                && !player.isSpectator();
    }

    // ---- Appearance ----

    public int index() {
        return entityData.get(DATA_INDEX);
    }

    public void setIndex(int index) {
        // floorMod keeps the index in 0..7 for any int: 9 becomes 1 and -1 becomes 7.
        entityData.set(DATA_INDEX, Math.floorMod(index, Remnants.POOL));
        // The name follows the index.
        setCustomName(Remnants.name(index()));
        setCustomNameVisible(true);
    }

    // ---- Behaviour ----

    @Override
    public void aiStep() {
        super.aiStep();

        if (!(level() instanceof ServerLevel server) || !isAlive() || isEmerging()) {
            return;
        }
        trail(server);
    }

    /** While walking on the ground: a drip at knee height and a stain at the feet. */
    private void trail(ServerLevel server) {
        // A squared horizontal speed under 1.0E-4, that is under 0.01 blocks per tick, counts as
        // standing still.
        if (!onGround() || getDeltaMovement().horizontalDistanceSqr() < 1.0E-4) {
            return;
        }
        // Drip every 9 ticks and stain every 14. Both are sent from the server to clients as
        // particles.
        if (tickCount % 9 == 0) {
            server.sendParticles(
                    RemnantParticles.DRIP.get(), getX(), getY() + 0.9, getZ(), 1, 0.22, 0.45, 0.22, 0.0);
        }
        if (tickCount % 14 == 0) {
            server.sendParticles(RemnantParticles.STAIN.get(), getX(), getY() + 0.02, getZ(), 1, 0, 0, 0, 0.0);
        }
    }

    // ---- Lifecycle ----

    @Override
    public void die(DamageSource source) {
        // Replaces vanilla death handling: the director is told, then the body is removed at once.
        // The removed check keeps a second call from reporting the same kill twice.
        if (level().isClientSide || isRemoved()) {
            return;
        }
        RemnantDirector.killed(this);
        discard();
    }

    // ---- It is never saved, dropped, leashed, ridden or moved between dimensions ----

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSqr) {
        return false;
    }

    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public boolean isSunBurnTick() {
        return false;
    }

    @Override
    public boolean canPickUpLoot() {
        return false;
    }

    @Override
    public boolean startRiding(Entity vehicle, boolean force) {
        return false;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return false;
    }

    @Override
    public boolean canChangeDimensions(Level from, Level to) {
        return false;
    }

    /** Any rename is replaced by its own name. */
    @Override
    public void setCustomName(@Nullable Component name) {
        // This covers null too, so the name cannot be cleared.
        super.setCustomName(Remnants.name(index()));
    }

    /** Invulnerable while emerging; immune to damage from other remnants. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isEmerging()) {
            return false;
        }
        // Checks both the causing and the direct entity, so projectiles from a remnant are
        // covered.
        if (source.getEntity() instanceof CorruptedPlayer || source.getDirectEntity() instanceof CorruptedPlayer) {
            return false;
        }
        return super.hurt(source, amount);
    }

    /** Death stays silent. */
    @Nullable
    @Override
    protected SoundEvent getDeathSound() {
        return null;
    }

    @Override
    public void playSound(@Nullable SoundEvent sound, float volume, float pitch) {
        // No sounds once it is dying.
        if (sound != null && !isDeadOrDying()) {
            super.playSound(sound, volume, pitch);
        }
    }
}
