/*
 * Server-side figure that performs one scripted beat for one observing player. The begin* methods
 * that take a player store that player's UUID and arm one mode flag, and tick() dispatches on
 * those flags in a fixed order: station crowd, cameo or watch, corridor, ritual, library chase,
 * dream charge or ambush, tunnel, hunter, stalker, and finally the default watch-and-retreat beat.
 * The hunter, library and corridor modes share the route fields (path, pathIdx, pathGoal,
 * pathTick), steerDir, chaseSpeed and the stall trackers, through stepToward, walkPath,
 * needsReplan and checkTrapped. Every hit on a player goes through hitCaedes. The figure discards
 * itself whenever its observer cannot be found in its level, and a reload clears the observer so
 * that the next tick removes it.
 */
package br.com.brivodex;

import br.com.brivodex.mind.MindApi;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Scripted figure with no AI of its own. Each {@code begin*} method picks the
 * behaviour that {@link #tick()} then drives for the observing player.
 */
public final class Apparition extends PathfinderMob {

    /** True while the dream figure is charging at the player. */
    private static final EntityDataAccessor<Boolean> DATA_DREAM_CHARGING = SynchedEntityData.defineId(Apparition.class,
            EntityDataSerializers.BOOLEAN);

    /**
     * Synced flag read by hasMurderLook. It is defined as false in defineSynchedData, and
     * beginWatch clears it again.
     */
    private static final EntityDataAccessor<Boolean> DATA_MURDER_LOOK = SynchedEntityData.defineId(Apparition.class,
            EntityDataSerializers.BOOLEAN);

    /** Client texture for {@link #hasMurderLook()}. */
    public static final ResourceLocation MURDER_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("last_seen", "textures/entity/player/murder.png");

    /**
     * Whether this figure uses the murder texture. Synced to clients.
     */
    public boolean hasMurderLook() {
        return entityData.get(DATA_MURDER_LOOK);
    }

    /**
     * Writes through synched entity data, so clients pick up the texture change without a respawn.
     */
    public void setMurderLook(boolean murderclothes) {
        entityData.set(DATA_MURDER_LOOK, murderclothes);
    }

    /**
     * Synced flag set only by beginHouseDream. It widens the client render distance in
     * shouldRenderAtSqrDistance and slows the cameo's turning in tickCameo.
     */
    private static final EntityDataAccessor<Boolean> DATA_HOUSE_DREAM = SynchedEntityData.defineId(Apparition.class,
            EntityDataSerializers.BOOLEAN);

    /**
     * UUID of the player the current beat plays for. When it is null, or that player is dead or in
     * another level, tick discards the figure.
     */
    private UUID observer;
    /**
     * Consecutive ticks the default beat judged itself seen. Any unseen tick resets it to 0.
     */
    private int watchedTicks;

    /** Waypoints to cover that the figure retreats along. */
    private List<Vec3> coverRoute = List.of();
    /**
     * Index into coverRoute of the next cover point. Once it equals the route size, the retreat
     * has run out of waypoints.
     */
    private int waypoint;
    /**
     * Latches to true and is never cleared, so a retreat, once begun, keeps running even if the
     * player looks away or backs off.
     */
    private boolean retreating;
    /**
     * Set by planCover and compared during the retreat: moving more than 0.8 blocks from here
     * while out of sight ends the figure.
     */
    private Vec3 startPosition;
    /** Ticks before the figure gives up waiting and steps away anyway. */
    private int waitTicks = 200;
    /**
     * Counts ticks spent retreating. It feeds the 60-tick vanish limits in the default beat.
     */
    private int retreatTicks;
    /** {@code tickCount} of the last footfall — see {@link #stepToward}. */
    private int lastStepTick;
    /** Camera's angle to the figure when it appeared. A player already facing that spot has to turn. */
    private double initialViewDot;
    /**
     * Ensures initialViewDot is sampled only on the first tick the default beat runs.
     */
    private boolean initialViewCaptured;

    /** Tunnel beat: once seen, step aside into a side cell, then vanish. */
    private boolean tunnelFlash;

    /** Nightmare beat: hold the pose until the dreamer sees it, then close and shove. */
    private boolean dreamCharge;
    /**
     * Server-side twin of DATA_DREAM_CHARGING that selects the waiting or running phase of
     * tickDreamCharge.
     */
    private boolean dreamCharging;
    /**
     * Ticks in the current dream phase. It is reset to 0 when the run starts, so the waiting limit
     * and the running limit are measured separately.
     */
    private int dreamChargeTicks;

    /** Ambush: point the player must pass within 6 blocks of to set off the charge. */
    private Vec3 ambushTrigger;
    /** Route run when the player passes the trigger. */
    private List<Vec3> ambushBurst = List.of();
    /** Route run when the player never passes the trigger. */
    private List<Vec3> ambushLinger = List.of();
    /** Route chosen for the current charge. */
    private List<Vec3> ambushRoute = List.of();
    /**
     * Index of the next waypoint in ambushRoute. tickDreamCharge advances it past points within
     * 0.5 blocks.
     */
    private int ambushStep;

    /** Stalker: follows the player at a distance. */
    private boolean stalker;
    /** Whether the stalker may strike once engaged. */
    private boolean stalkerCanHit;
    /**
     * Guards the stalker's strike so hitCaedes is called at most once before the figure discards
     * itself.
     */
    private boolean stalkerHit;
    /** Set once the player has seen the stalker. */
    private boolean stalkerEngaged;

    // ---- Caedes hunter ------------------------------------------------------
    private boolean hunter;

    // ---- Library spawn-behind -----------------------------------------------
    private boolean libraryChase;
    /**
     * Ticks the library chase has run. Reaching LIBRARY_CHASE_TICKS forces the ending teleport and
     * strike.
     */
    private int libraryTicks;

    // ---- stalemate recovery -------------------------------------------------
    private boolean enraged;

    // ---- fall and stalemate detection: see checkTrapped ----
    private double lastGroundY = Double.NaN;
    /**
     * Smallest player distance seen in the current stall window. MAX_VALUE makes the first
     * measurement count as progress; relocateHunter and a finished mining step reset it.
     */
    private double stuckRef = Double.MAX_VALUE;
    /**
     * tickCount when stuckRef last improved. checkTrapped teleports after 200 ticks with no
     * improvement.
     */
    private int stuckTick;
    /**
     * Horizontal position at the hunter's last full block of travel. It is replaced once the
     * figure has moved at least 1 block from it.
     */
    private Vec3 walkRef;
    /**
     * tickCount when walkRef was last replaced. 40 ticks without a new reference can start a dig.
     */
    private int walkTick;

    // ---- ritual dissolve ----------------------------------------------------
    private boolean ritual;
    /**
     * Ticks elapsed in the ritual. t = ritualTicks / ritualTotal drives speed, smoke and scale.
     */
    private int ritualTicks;
    /**
     * Ritual length in ticks, at least 20 (see beginRitual).
     */
    private int ritualTotal;

    // ---- watchers -------------------------------------------------------------
    /** Watch beat: stand and face the player until the cameo timer ends. */
    private boolean watching;

    /** Station crowd extra: runs on its own AI and skips all scripted beats. */
    private boolean stationCrowd;

    /**
     * Cameo lifetime, compared against tickCount, which is the figure's age since spawn, not the
     * time since this call. Any positive value puts tick into tickCameo.
     */
    private int cameoTicks;

    /**
     * Ritual approach speed in blocks per tick, scaled down to 60% by the end of the ritual.
     */
    static final double RITUAL_SPEED = 0.055;
    /**
     * 800 ticks, which is 40 seconds at 20 ticks per second.
     */
    static final int LIBRARY_CHASE_TICKS = 800;
    /**
     * Library chase step length per tick, passed to stepToward and walkPath through chaseSpeed.
     */
    static final double LIBRARY_SPEED = 0.34;

    @Override
    protected void registerGoals() {
        // No goals: movement is scripted in tick().
    }

    /**
     * Every figure starts with AI off, silent and invulnerable. beginStationCrowd is the only
     * method that turns AI back on.
     */
    public Apparition(EntityType<? extends Apparition> type, Level level) {
        super(type, level);
        // No AI, silent, and invulnerable.
        setNoAi(true);
        setSilent(true);
        setInvulnerable(true);
    }

    /**
     * One health point and zero base speed. Scripted beats move with move() and ignore this speed;
     * beginStationCrowd raises it to 0.316.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0);
    }

    /**
     * Default beat. nextInt(61) yields 0..60, so the figure waits 120 to 180 ticks; for example a
     * roll of 30 gives 150.
     */
    public void observe(UUID player) {
        observer = player;
        waitTicks = 120 + getRandom().nextInt(61);
    }

    /**
     * Ten ticks to be seen. Once seen, tickTunnel resets waitTicks to tickCount + 90.
     */
    public void beginTunnelFlash(UUID player) {
        observer = player;
        tunnelFlash = true;
        waitTicks = 10;
    }

    /**
     * Stalker lifetime of 360 ticks (18 seconds); tickStalker discards the figure at that age.
     */
    public void beginStalker(UUID player, boolean canHit) {
        observer = player;
        stalker = true;
        stalkerCanHit = canHit;
        waitTicks = 360;
    }

    /**
     * Hunter lifetime of 1200 ticks (one minute). tickHunter can end it sooner.
     */
    public void beginHunter(UUID player) {
        observer = player;
        hunter = true;
        waitTicks = 1200;
    }

    public void beginLibraryChase(UUID player) {
        observer = player;
        libraryChase = true;
        // Reset so that a repeated call restarts the 800-tick countdown.
        libraryTicks = 0;
        waitTicks = LIBRARY_CHASE_TICKS;
    }

    /**
     * A non-null corridorRoute is what routes tick into tickCorridor. The glide starts at distance
     * 0 in glide mode, and the MAX_VALUE wait leaves ending the figure to the corridor logic.
     */
    public void beginCorridorChase(UUID player, EscapeCorridor.Route route) {
        observer = player;
        corridorRoute = route;
        corridorS = 0.0;
        corridorTicks = 0;
        corridorHint = 0;
        corridorDirect = false;
        waitTicks = Integer.MAX_VALUE;
    }

    public void beginRitual(UUID player, int ticks) {
        observer = player;
        ritual = true;
        ritualTicks = 0;
        // Clamped to at least 20 ticks so t ramps over at least one second. For example, ticks = 5
        // gives ritualTotal = 20.
        ritualTotal = Math.max(20, ticks);
        waitTicks = Integer.MAX_VALUE;
    }

    public void beginDreamCameo(UUID player, int ticks) {
        observer = player;
        // At least 1, so isCameo() becomes true for any input. Because tickCameo compares the
        // value with the figure's age, a figure already older than ticks is discarded on its next
        // tick.
        cameoTicks = Math.max(1, ticks);
        waitTicks = Integer.MAX_VALUE;
    }

    public void beginWatch(UUID player, int ticks) {
        // A watch is a cameo plus the watching flag, which makes hurt ignore all damage. The extra
        // setters restore the defaults even if the figure was changed earlier.
        beginDreamCameo(player, ticks);
        watching = true;
        setInvulnerable(true);
        setNoAi(true);
        setMurderLook(false);
    }

    void beginHouseDream(UUID player, int ticks) {
        beginWatch(player, ticks);
        // Set after beginWatch so that the house flag both widens the render range and slows the
        // turning in tickCameo.
        entityData.set(DATA_HOUSE_DREAM, true);
        setPersistenceRequired();
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // 65536 is 256 squared, so house-dream figures render up to 256 blocks away. The flag is
        // synced, which lets clients apply this check.
        return entityData.get(DATA_HOUSE_DREAM) ? distanceSqr < 65536.0 : super.shouldRenderAtSqrDistance(distanceSqr);
    }

    boolean isWatch() {
        return watching;
    }

    void beginStationCrowd() {
        // AI on and speed and follow range raised. tick still runs the stain, sight and dismount
        // steps for this mode, then returns before any scripted beat; observer must still be set,
        // or tick discards it.
        stationCrowd = true;
        setNoAi(false);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.316);
        getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(48);
    }

    public boolean isCameo() {
        return cameoTicks > 0;
    }

    private void tickCameo(ServerLevel level, Player player) {
        // tickCount is the figure's age, so cameoTicks acts as an absolute lifetime.
        if (tickCount >= cameoTicks) {
            discard();
            return;
        }
        double dx = player.getX() - getX();
        double dz = player.getZ() - getZ();
        // atan2(dz, dx) is a math angle measured from +x, and subtracting 90 turns it into a
        // Minecraft yaw, where 0 faces +z. For a player straight along +z, atan2(1, 0) is 90
        // degrees, giving a yaw of 0.
        float want = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        // rotLerp closes 30% of the remaining turn per tick, or 3% in a house dream, which makes
        // that figure turn slowly.
        setYRot(Mth.rotLerp(entityData.get(DATA_HOUSE_DREAM) ? 0.03F : 0.3F, getYRot(), want));
        setYBodyRot(getYRot());
        setYHeadRot(getYRot());
        Vec3 eyes = player.getEyePosition().subtract(getEyePosition());
        // Negated because a positive Minecraft pitch looks down; a player above the figure gives a
        // positive eyes.y and so a negative, upward pitch.
        float pitch = (float) -Math.toDegrees(
                Math.atan2(eyes.y, Math.sqrt(eyes.x * eyes.x + eyes.z * eyes.z)));
        setXRot(entityData.get(DATA_HOUSE_DREAM) ? Mth.lerp(0.03F, getXRot(), pitch) : pitch);
        // Settle to the floor and stand there.
        move(MoverType.SELF, new Vec3(0, -0.5, 0));
    }

    // ---- ritual dissolve ----------------------------------------------------

    boolean isRitual() {
        return ritual;
    }

    /** Creeps toward the player while shrinking into smoke, then vanishes. */
    private void tickRitual(ServerLevel level, Player me) {
        // Counts up before t is computed, so t reaches 1 on the final tick. The clamp keeps t
        // within 0..1.
        ritualTicks++;
        float t = Mth.clamp((float) ritualTicks / ritualTotal, 0f, 1f);
        double dx = me.getX() - getX();
        double dz = me.getZ() - getZ();
        double flat = Math.sqrt(dx * dx + dz * dz);
        steerDir = null;
        // The figure only creeps while more than 4 blocks away. Its speed falls from 0.055 at t =
        // 0 to 0.033 at t = 1.
        if (flat > 4.0) {
            stepToward(level, dx, dz, flat, RITUAL_SPEED * (1.0 - 0.4 * t));
        }
        float yaw = Mth.rotLerp(0.3f, getYRot(), (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f);
        setYRot(yaw);
        setYBodyRot(yaw);
        setYHeadRot(yaw);
        Vec3 to = me.getEyePosition().subtract(getEyePosition());
        setXRot((float) -Math.toDegrees(
                Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
        move(MoverType.SELF, new Vec3(0, -0.5, 0));
        // The smoke count grows with t squared, so the cloud thickens late: t = 0.5 gives 1 + 3 =
        // 4 particles, and t = 1 gives 13.
        level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.9, getZ(), 1 + (int) (t * t * 12f),
                0.25 + 0.2 * t, 0.7, 0.25 + 0.2 * t, 0.01 + 0.03 * t);
        // Extra campfire smoke starts after 40% of the ritual and is sent on every second tick.
        if (t > 0.4f && tickCount % 2 == 0) {
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, getX(), getY() + 1.0, getZ(), 2, 0.2, 0.6, 0.2,
                    0.02);
        }
        // The scale is updated only every fourth tick, and only when the SCALE attribute exists. 1
        // - 0.7·t² shrinks the figure to 30% at t = 1.
        if (tickCount % 4 == 0 && getAttribute(Attributes.SCALE) != null) {
            getAttribute(Attributes.SCALE).setBaseValue(1.0 - 0.7 * t * t);
        }
        if (ritualTicks >= ritualTotal) {
            poof(level);
        }
    }

    // ---- escape corridor ----------------------------------------------------

    boolean isCorridorChase() {
        return corridorRoute != null;
    }

    boolean isCorridorDirect() {
        return corridorDirect;
    }

    /**
     * Moves the glide point to distance s along the route, teleports the figure onto it, and
     * returns the figure to glide mode.
     */
    void corridorJump(double s) {
        corridorS = s;
        corridorDirect = false;
        Vec3 p = corridorRoute.pointAt(s);
        setPos(p.x, p.y, p.z);
    }

    double corridorProgress() {
        return corridorS;
    }

    /** Never rides anything. */
    @Override
    public boolean startRiding(Entity mount, boolean force) {
        // Riding is always refused; tick also dismounts the figure if it is somehow a passenger.
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    /**
     * Left empty so cobwebs, berry bushes and similar blocks never slow the figure's scripted
     * steps.
     */
    @Override
    public void makeStuckInBlock(BlockState state, Vec3 motionMultiplier) {
    }

    // ---- state ----------------------------------------------------------------

    public static final ResourceKey<DamageType> CAEDES_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("last_seen", "caedes"));

    public static DamageSource caedesDamage(ServerLevel level, Entity source) {
        // getHolderOrThrow throws if the last_seen:caedes damage type is not registered.
        return new DamageSource(
                level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(CAEDES_DAMAGE), source);
    }

    /** Armor-bypassing twin of {@link #CAEDES_DAMAGE}, used for the first half of a hit. */
    public static final ResourceKey<DamageType> CAEDES_PIERCE =
            ResourceKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("last_seen", "caedes_pierce"));

    /** Attack strength at or above which a swing counts as charged. */
    static final float CHARGED_HIT = 0.9f;

    static DamageSource caedesPierce(ServerLevel level, Entity source) {
        return new DamageSource(
                level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(CAEDES_PIERCE), source);
    }

    /**
     * Splits a hit (capped at 18) into a {@link #CAEDES_PIERCE} half and a {@link #CAEDES_DAMAGE}
     * half, clearing the target's invulnerability window between them.
     *
     * @return whether the piercing half landed
     */
    static boolean hitCaedes(ServerLevel level, Player target, Entity source, float amount) {
        // The hit is capped at 18 and halved. An amount of 6 gives 3 + 3, and 30 gives 9 + 9.
        float eachHalf = Math.min(18f, amount) * 0.5f;
        if (eachHalf <= 0) return false;
        boolean cut = target.hurt(caedesPierce(level, source), eachHalf);
        // If the piercing half is refused, the second half is not attempted and the method reports
        // a miss.
        if (!cut) return false;
        // If the first half was fatal, the second hurt call is skipped.
        if (!target.isAlive()) return true;
        // Zeroed because the first hurt starts the target's invulnerability window, which would
        // otherwise absorb the second half.
        target.invulnerableTime = 0;
        target.hurt(caedesDamage(level, source), eachHalf);
        return true;
    }

    boolean isHunter() {
        return hunter;
    }

    /** True while cutting its way to the player. */
    boolean isMining() {
        // Delegates to the shared CaedesMiner, which the hunter and the tunnel side step both use.
        return miner.busy();
    }

    // -------- judgement --------

    // null until the dig roll has been made
    Boolean digPlan;
    /** Persistent-data key holding the game time Caedes last dug for the player. */
    static final String LAST_DIG = "last_seen_caedes_dig";

    /** Rolls once whether this hunter may dig, with a 3600-tick cooldown per player. */
    private boolean digs(ServerLevel level, Player me) {
        // digPlan is rolled only once; every later call returns the stored result for the rest of
        // this figure's life.
        if (digPlan == null) {
            long now = level.getGameTime();
            long last = me.getPersistentData().getLong(LAST_DIG);
            // A path search that returns no nodes counts as boxed in, which raises the dig chance.
            boolean boxed = CaedesPath.search(level, blockPosition(), me.blockPosition(), 400, 32).nodes()
                    .isEmpty();
            // A dig needs either no recorded dig (LAST_DIG reads 0) or more than 3600 ticks since
            // the last one. For example, last = 10000 and now = 13000 gives 3000, so no dig. The
            // chance is 45%, or 75% when enraged or boxed.
            digPlan = (last == 0L || now - last > 3600L)
                    && random.nextFloat() < (!enraged && !boxed ? 0.45f : 0.75f);
            // The cooldown stamp is written only for a successful roll, so failed rolls do not
            // push back the next chance.
            if (digPlan) {
                me.getPersistentData().putLong(LAST_DIG, now);
            }
        }
        return digPlan;
    }

    boolean isEnraged() {
        return enraged;
    }

    float punchDamage() {
        // hitCaedes halves this into 3 + 3, or 5 + 5 when enraged.
        return enraged ? 10.0f : 6.0f;
    }

    /**
     * Starts 100 ticks in the past so the 20-tick punch cooldown never delays the first punch.
     */
    private int lastPunchTick = -100;

    // -------- digging --------
    private final CaedesMiner miner = new CaedesMiner();

    // -------- pathfinding --------
    private List<BlockPos> path = List.of();
    /**
     * Whether the last CaedesPath.search reached the goal. Together with an empty path, it tells
     * walkPath and tickHunter to fall back to direct steps or mining.
     */
    private boolean pathReached;
    /**
     * Player block at the last replan. needsReplan replans once the player is more than 2 blocks
     * from it.
     */
    private BlockPos pathGoal;
    /** Direction of the last step, used for facing. */
    private Vec3 steerDir;
    /**
     * pathTick starts 100 ticks in the past so the 10-tick replan gate passes on the first chase
     * tick. Several steps set it back to -100 to force an immediate replan.
     */
    private int pathIdx, pathTick = -100;

    // -------- tunnel side step --------
    private BlockPos sideCell;
    /**
     * Set when the chosen tunnel side cell first has to be mined out.
     */
    private boolean sideMining;
    /**
     * sideStart is the tick the side step began; sideArrived is the tick the figure reached the
     * cell, with 0 meaning not yet.
     */
    private int sideStart, sideArrived;
    private EscapeCorridor.Route corridorRoute;
    /** Distance along the corridor route the glide has reached. */
    private double corridorS;
    /**
     * Figure position at the end of the previous corridor tick, used to count stalled ticks in
     * direct mode.
     */
    private double corridorLastX, corridorLastZ;
    /**
     * Route index nearest the player, passed back to route.nearest as a search hint on the next
     * tick.
     */
    private int corridorHint;
    /**
     * Route index nearest the figure, used while walking back onto the route.
     */
    private int corridorSelfHint;
    /**
     * Consecutive direct-mode ticks in which the figure moved less than 0.03 blocks horizontally.
     */
    private int corridorStuck;
    /**
     * Ticks since the corridor chase began; passed to EscapeCorridor.speedBps.
     */
    private int corridorTicks;
    /**
     * False while gliding along the route, true while walking straight at the player or back to
     * the route.
     */
    private boolean corridorDirect;

    private void enrage(Player player) {
        // Enraging is permanent: hunter speed rises by a factor of 1.3, punches deal 10, and later
        // dig rolls use 75%. A null or non-server player only sets the flag.
        enraged = true;
        if (player instanceof ServerPlayer sp) {
            LastSeenAdvancements.grant(sp, "no_trap");
            try {
                // Any RuntimeException from the send is swallowed, so a failed taunt never
                // interrupts the tick that called enrage.
                PacketDistributor.sendToPlayer(sp, TrapTauntPayload.INSTANCE);
            } catch (RuntimeException ignored) {
                // the taunt is cosmetic; a failed send is ignored
            }
        }
    }

    /**
     * Wrecks any boat or minecart touching the figure and enrages it.
     */
    private void breakVehicles(ServerLevel level) {
        // Boats and minecarts within 1.5 blocks of the bounding box are wrecked. tick calls this
        // every second tick, only for the library, dream, tunnel, hunter, stalker and default
        // beats.
        var wrecks = level.getEntitiesOfClass(Entity.class,
                getBoundingBox().inflate(1.5), e -> e instanceof Boat || e instanceof AbstractMinecart);
        for (var wreck : wrecks) {
            // Passengers are ejected before the vehicle is damaged and removed.
            wreck.ejectPassengers();
            level.playSound(null, wreck.blockPosition(),
                    SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR,
                    SoundSource.HOSTILE, 1.0f, 1.0f);
            level.sendParticles(new BlockParticleOption(
                            ParticleTypes.BLOCK,
                            Blocks.OAK_PLANKS.defaultBlockState()),
                    wreck.getX(), wreck.getY() + 0.5, wreck.getZ(), 20, 0.4, 0.3, 0.4, 0.1);
            // 1000 damage is meant to destroy the vehicle. If it survives, kill() removes it
            // below.
            wreck.hurt(level.damageSources().mobAttack(this), 1_000.0f);
            if (!wreck.isRemoved()) {
                // the hit did not remove it: remove it outright
                wreck.kill();
            }
            // Called once per wrecked vehicle; the observer is looked up again here because this
            // method only has the level.
            enrage(observer == null ? null : level.getPlayerByUUID(observer));
        }
    }

    /**
     * Teleports behind the player when the figure is falling, or when it has
     * made no progress toward them for 200 ticks.
     */
    private boolean checkTrapped(ServerLevel level, Player me) {
        // Records the height of the last ground contact; NaN means nothing has been recorded yet.
        if (Double.isNaN(lastGroundY) || onGround()) {
            lastGroundY = getY();
        }
        // The figure counts as falling if it has fallen more than 1.5 blocks while airborne, or if
        // it is more than 2 blocks below its last ground height while the player is above it.
        // Falling teleports at once.
        boolean falling = (!onGround() && fallDistance > 1.5f)
                || (lastGroundY - getY() > 2.0 && me.getY() > getY());
        if (falling) {
            return teleportBehind(level, me);
        }
        double dist = distanceTo(me);
        // Stall tracking applies only between 2.5 and 24 blocks from the player and while not
        // mining. The negated comparisons also keep a NaN distance out of this branch.
        if (!(dist > 24.0) && !(dist <= 2.5) && !miner.busy()) {
            // Progress means closing at least one block on the best distance. With a best of 10, a
            // distance of 9.2 is not progress and 8.9 is, which restarts the 200-tick timer.
            if (dist <= stuckRef - 1.0) {
                stuckRef = dist;
                stuckTick = tickCount;
                return false;
            }
            // Returns true only when a teleport actually happened; a failed teleport leaves the
            // stall timer running.
            return tickCount - stuckTick >= 200 && teleportBehind(level, me);
        }
        // Outside the tracked range, the reference restarts from the current distance, so time
        // spent far away or mining never counts as stalling.
        stuckRef = dist;
        stuckTick = tickCount;
        return false;
    }

    /** Moves onto the first free standing spot behind or around the player; false if none. */
    boolean teleportBehind(ServerLevel level, Player target) {
        // The look vector is flattened and reversed to point behind the player.
        Vec3 forward = target.getLookAngle();
        Vec3 direction = new Vec3(-forward.x, 0, -forward.z);
        // Looking nearly straight up or down leaves almost no horizontal component, so the yaw's
        // facing direction, reversed, is used instead.
        if (direction.lengthSqr() < 0.01) {
            direction = Vec3.directionFromRotation(0, target.getYRot()).scale(-1);
        }
        direction = direction.normalize();
        List<Vec3> candidates = new ArrayList<>();
        // Just behind the player first, then rings around them.
        for (double distance : new double[] { 2.5, 2.0, 3.0 })
            candidates.add(direction.scale(distance));
        // After the three points behind the player come rings of radius 1 to 4, sampled every 45
        // degrees. With the 3 points behind, that is 35 candidates.
        for (int radius = 1; radius <= 4; radius++) {
            for (int sample = 0; sample < 8; sample++) {
                double angle = sample * Math.PI / 4.0;
                candidates.add(new Vec3(
                        Math.cos(angle) * radius, 0, Math.sin(angle) * radius));
            }
        }
        for (Vec3 offset : candidates) {
            BlockPos aim = BlockPos.containing(
                    target.getX() + offset.x, target.getY(), target.getZ() + offset.z);
            // Each candidate tries heights nearest the player's first, alternating above and
            // below, up to 3 blocks away.
            for (int yOffset : new int[] { 0, 1, -1, 2, -2, 3, -3 }) {
                BlockPos feet = aim.above(yOffset);
                if (!level.isInWorldBounds(feet) || !level.isInWorldBounds(feet.above()))
                    continue;
                // A spot needs a full collision block beneath it, air at feet and head, and room
                // for this figure's bounding box centred on the cell.
                if (level.getBlockState(feet.below()).isCollisionShapeFullBlock(level, feet.below())
                        && level.getBlockState(feet).isAir() && level.getBlockState(feet.above()).isAir()
                        && level.noCollision(this, getBoundingBox().move(feet.getX() + 0.5 - getX(),
                                feet.getY() - getY(), feet.getZ() + 0.5 - getZ()))) {
                    // The first spot that passes wins; relocating and enraging happen together,
                    // whichever caller requested the teleport.
                    relocateHunter(level, feet);
                    enrage(target);
                    return true;
                }
            }
        }
        return false;
    }

    void relocateHunter(ServerLevel level, BlockPos feet) {
        // Mining stops first so no half-broken block stays targeted from the old position.
        miner.cancel(this, level);
        moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, getYRot(), getXRot());
        // Fall distance and velocity are cleared so the jump is not read as falling on the next
        // checkTrapped call.
        fallDistance = 0;
        setDeltaMovement(Vec3.ZERO);
        // Drop the old route and reset the stalemate trackers.
        path = List.of();
        pathGoal = null;
        pathReached = false;
        pathTick = -100;
        walkRef = position();
        walkTick = tickCount;
        lastGroundY = getY();
        stuckRef = Double.MAX_VALUE;
        stuckTick = tickCount;
    }

    boolean isLibraryChase() {
        return libraryChase;
    }

    @Override
    public void onRemovedFromLevel() {
        // Runs on every removal path, including discard and poof. The shared miner is cancelled
        // and BlockRestorations.release is called with this figure's UUID.
        if (level() instanceof ServerLevel level) {
            miner.cancel(this, level);
            BlockRestorations.release(level.getServer(), getUUID());
        }
        super.onRemovedFromLevel();
    }

    /**
     * Smoke, a hiss, then discard(), which in turn runs onRemovedFromLevel.
     */
    private void poof(ServerLevel level) {
        // Smoke puff and hiss, then gone
        level.sendParticles(ParticleTypes.LARGE_SMOKE,
                getX(), getY() + 0.9, getZ(), 40, 0.3, 0.6, 0.3, 0.02);
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                getX(), getY() + 0.9, getZ(), 12, 0.25, 0.5, 0.25, 0.03);
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.LAVA_EXTINGUISH,
                SoundSource.HOSTILE, 1.0f, 1.0f);
        discard();
    }

    /**
     * Damage is checked in order: the exempt modes refuse all of it, non-hunters use normal mob
     * damage, and a hunter takes no damage but is dispelled by a qualifying blow.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Watchers, library and corridor figures ignore all damage; a hunter is only
        // ever removed by a qualifying player blow and never takes damage itself.
        if (watching || libraryChase || corridorRoute != null) {
            return false;
        }
        if (!hunter) {
            return super.hurt(source, amount);
        }
        // The isRemoved check keeps a second blow in the same tick from granting the advancement
        // or puffing smoke twice.
        if (level() instanceof ServerLevel l && !isRemoved()
                && source.getEntity() instanceof Player p
                && countsAsKillingBlow(source, p)) {
            if (p instanceof ServerPlayer sp) {
                LastSeenAdvancements.grant(sp, "smoke");
            }
            poof(l);
        }
        // Returns false even after the poof, so callers see the hit as not applied.
        return false;
    }

    /**
     * A hunter falls only to an arrow fired from one of this mod's weapons, or to a
     * charged melee swing by the player themselves.
     */
    private boolean countsAsKillingBlow(DamageSource source, Player player) {
        // An arrow counts only if its recorded weapon item belongs to the last_seen namespace; an
        // arrow with no weapon item never counts.
        if (source.getDirectEntity() instanceof AbstractArrow arrow) {
            ItemStack weapon = arrow.getWeaponItem();
            // an arrow not fired from one of our weapons doesn't count
            return weapon != null
                    && "last_seen".equals(
                            BuiltInRegistries.ITEM.getKey(weapon.getItem()).getNamespace());
        }
        // Any other non-arrow source must be the player directly, so projectiles and other
        // entities acting for the player are rejected.
        if (source.getDirectEntity() != player) {
            return false;
        }
        // Use the strength captured by noteAttack once, else sample it now.
        Boolean captured = pendingCharged;
        // The captured value is consumed here, so each noteAttack applies to one hurt call only.
        pendingCharged = null;
        // With nothing captured, the strength is read now against the same 0.9 threshold.
        return captured != null ? captured : player.getAttackStrengthScale(0.5f) >= CHARGED_HIT;
    }

    /**
     * Captures whether the attacker's swing is charged, for {@link #countsAsKillingBlow}.
     */
    void noteAttack(Player attacker) {
        // Records whether the swing is charged; countsAsKillingBlow then uses this value in place
        // of reading the player's attack strength at hurt time.
        pendingCharged = attacker.getAttackStrengthScale(0.5f) >= CHARGED_HIT;
    }

    /**
     * null means no swing is currently captured.
     */
    private Boolean pendingCharged;

    boolean isStalkerEngaged() {
        return stalkerEngaged;
    }

    boolean canStalkerHit() {
        return stalkerCanHit;
    }

    // ---- Nightmare proximity kill ------------------------------------------------

    public void beginDreamCharge(UUID player) {
        // Resets both phases and the synced flag, so a repeated call restarts a waiting figure.
        observer = player;
        dreamCharge = true;
        dreamCharging = false;
        dreamChargeTicks = 0;
        // The 1800-tick limit only applies in the plain waiting phase; the ambush wait ends by its
        // own 800-tick rule.
        waitTicks = 1800; // 90s before it gives up unseen
        entityData.set(DATA_DREAM_CHARGING, false);
    }

    public boolean isDreamCharging() {
        return entityData.get(DATA_DREAM_CHARGING);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // All three flags must be defined here before entityData.get or set can use them.
        super.defineSynchedData(builder);
        builder.define(DATA_DREAM_CHARGING, false);
        builder.define(DATA_MURDER_LOOK, false);
        builder.define(DATA_HOUSE_DREAM, false);
    }

    int maxLifetimeTicks() {
        // A tunnel figure's limit is its current waitTicks, which tickTunnel may replace. The
        // default beat adds the 60 ticks tick allows after waitTicks when a cover route exists;
        // for example, observe giving 150 plus cover gives 210.
        return tunnelFlash ? waitTicks : waitTicks + (coverRoute.isEmpty() ? 0 : 60);
    }

    /** Plans a retreat route to cover; false if there is none. */
    boolean planCover(Player p) {
        // Must run before the default beat's first tick if cover is wanted. An empty route makes
        // tick use the vanish-in-place rules.
        startPosition = position();
        coverRoute = TreeCover.route(this, p);
        return !coverRoute.isEmpty();
    }

    @Override
    public boolean isPushable() {
        // Not pushable, so entity collisions cannot shove the figure off its scripted position.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSqr) {
        // Never despawned for distance; each beat ends itself with discard or poof.
        return false; // it decides for itself when to leave
    }

    /**
     * Tracks how the player looks at the figure every tick. Its directTicks counter also decides
     * when a harmless stalker gives up.
     */
    private final ApparitionSight sanitySight = new ApparitionSight();
    /**
     * Position sampled every 5 ticks for the stain trail. null means no sample has been taken yet.
     */
    private Vec3 lastStainPosition;

    private void tickSanitySight(Player player) {
        // The dot product of the player's look with the direction to the figure's eyes: 1 is
        // looking straight at it, 0 is side-on, negative is facing away.
        Vec3 dir = getEyePosition().subtract(player.getEyePosition()).normalize();
        double dot = player.getLookAngle().dot(dir);
        // When the sight tracker reports true for a server player, the MindApi shock fires with
        // strength 6.
        if (sanitySight.tick(dot, player.hasLineOfSight(this), getRandom())
                && player instanceof ServerPlayer sp) {
            MindApi.shock(sp, 6f);
        }
    }

    @Override
    public void tick() {
        // Runs the base mob tick first, then only server-side logic below; clients get only the
        // synced flags and position.
        super.tick();
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        Player me = observer == null ? null : level.getPlayerByUUID(observer);
        // Any beat ends as soon as its observer is missing, dead, or in another level.
        if (me == null || !me.isAlive() || me.level() != level) {
            discard();
            return;
        }
        // leave a stain and drip trail while moving on the ground
        if (!stationCrowd && tickCount % 5 == 0) {
            // A stain is left only when the figure is on the ground and has moved since the
            // previous 5-tick sample; the sample is taken every 5 ticks regardless.
            if (lastStainPosition != null && onGround()
                    && position().distanceToSqr(lastStainPosition) > 0.0001) {
                level.sendParticles(RemnantParticles.STAIN.get(),
                        getX(), getY() + 0.02, getZ(), 1, 0.08, 0.0, 0.08, 0.0);
                level.sendParticles(RemnantParticles.DRIP.get(),
                        getX(), getY() + 0.08, getZ(), 1, 0.1, 0.02, 0.1, 0.0);
            }
            lastStainPosition = position();
        }
        // Runs for every mode, station crowd included, before the mode dispatch.
        tickSanitySight(me);
        if (isPassenger()) {
            stopRiding();
        }
        if (stationCrowd) {
            return; // its own movement only, below all the scripted beats
        }
        // The dispatch order matters: cameo, corridor and ritual return before breakVehicles, so
        // those figures never wreck boats or carts.
        if (cameoTicks > 0) {
            tickCameo(level, me);
            return;
        }
        if (corridorRoute != null) {
            if (me instanceof ServerPlayer sp) tickCorridor(level, sp); else discard();
            return;
        }
        if (ritual) {
            tickRitual(level, me);
            return;
        }
        // Vehicle wrecking runs on every second tick, before the chase-type beats below.
        if (tickCount % 2 == 0) {
            breakVehicles(level);
        }
        if (libraryChase) {
            if (me instanceof ServerPlayer sp) tickLibraryChase(level, sp); else discard();
            return;
        }
        if (dreamCharge) {
            if (me instanceof ServerPlayer sp) tickDreamCharge(sp); else discard();
            return;
        }
        if (tunnelFlash) {
            tickTunnel(level, me);
            return;
        }
        if (hunter) {
            tickHunter(level, me);
            return;
        }
        if (stalker) {
            if (me instanceof ServerPlayer sp) tickStalker(level, sp); else discard();
            return;
        }

        // From here on it is the default beat set up by observe, optionally with a cover route
        // from planCover.
        Vec3 fromThem = getEyePosition().subtract(me.getEyePosition()).normalize();
        double viewDot = me.getLookAngle().dot(fromThem);
        if (!initialViewCaptured) {
            initialViewDot = viewDot;
            initialViewCaptured = true;
        }
        // "Being watched" means turning toward the figure after it appears.
        // Already facing it when it materializes is not evidence.
        boolean sawIt = viewDot > Math.max(0.8, initialViewDot + 0.04) && me.hasLineOfSight(this);
        // Needs a look tighter than dot 0.8 and better than the first sample by 0.04; an initial
        // 0.9 requires more than 0.94, and an initial 0.2 requires more than 0.8. The counter then
        // counts consecutive seen ticks.
        watchedTicks = sawIt ? watchedTicks + 1 : 0;

        // Face the player.
        Vec3 toMe = me.getEyePosition().subtract(getEyePosition());
        // Only the head and pitch track the player here; the body yaw changes only while
        // retreating.
        setYHeadRot((float) Math.toDegrees(Math.atan2(toMe.z, toMe.x)) - 90f);
        setXRot((float) -Math.toDegrees(Math.atan2(
                toMe.y, Math.sqrt(toMe.x * toMe.x + toMe.z * toMe.z))));

        // 225 is 15 squared. Without cover, the figure disappears at the wait timeout, after 10
        // seen ticks once at least 30 ticks old, or when the player comes within 15 blocks.
        if (coverRoute.isEmpty()) {
            // No cover: vanish on timeout, after a steady look, or once within 15 blocks.
            if (tickCount >= waitTicks
                    || (watchedTicks >= 10 && tickCount >= 30)
                    || distanceToSqr(me) < 225) {
                discard();
            }
            return;
        }

        if (tickCount >= waitTicks) {
            retreating = true;
        }
        // ...or once watched long enough, or approached within 15 blocks.
        if ((watchedTicks >= 10 && tickCount >= 30) || distanceToSqr(me) < 225) {
            // The same look and distance rules as without cover, but here they start the retreat
            // instead of vanishing at once.
            retreating = true;
        }
        // Hard limit of 60 ticks past waitTicks, even if the figure is still in view mid-retreat.
        if (tickCount >= waitTicks + 60) { // frozen too long: just go
            discard();
            return;
        }

        if (retreating) {
            retreatTicks++;
            if (waypoint >= coverRoute.size()) {
                // Route done: vanish once out of sight, or after 60 ticks.
                if (!me.hasLineOfSight(this)) {
                    // At the end of the route, the figure vanishes as soon as it is out of sight,
                    // or after 60 retreat ticks even if still watched.
                    discard();
                } else if (retreatTicks >= 60) {
                    discard();
                }
                return;
            }
            Vec3 toward = coverRoute.get(waypoint).subtract(position());
            // 0.12 squared is about 0.35 blocks. Reaching a waypoint spends the tick advancing the
            // index without moving.
            if (toward.lengthSqr() < 0.12) {
                waypoint++;
                return; // next tick steers at the next cover
            }
            // Up to 0.42 blocks per tick, shortened near the waypoint so the step ends on it.
            Vec3 step = toward.normalize().scale(Math.min(0.42, toward.length()));
            move(MoverType.SELF, step);
            setYBodyRot((float) Math.toDegrees(Math.atan2(step.z, step.x)) - 90f);
            calculateEntityAnimation(false);
            if (tickCount - lastStepTick >= 8) {
                // Step sound of the block underfoot, sent only to the observer.
                BlockPos under = blockPosition().below();
                // Every 8 ticks, the step sound of the block underfoot is sent by packet only to
                // the observer, at volume 2.5 and pitch 0.82 to 1.02.
                SoundEvent stepSound =
                        level().getBlockState(under).getSoundType().getStepSound();
                if (me instanceof ServerPlayer sp) {
                    sp.connection.send(new ClientboundSoundPacket(
                            BuiltInRegistries.SOUND_EVENT.wrapAsHolder(stepSound),
                            SoundSource.AMBIENT, getX(), getY(), getZ(),
                            2.5f, 0.82f + getRandom().nextFloat() * 0.2f, getRandom().nextLong()));
                }
                lastStepTick = tickCount;
            }

            // Vanish when out of sight, once away from the start or after 60 ticks of retreating.
            if (position().distanceToSqr(startPosition) > 0.64 && !me.hasLineOfSight(this)) {
                // 0.64 is 0.8 squared: the figure vanishes unseen once 0.8 blocks from its start,
                // or after 60 retreat ticks unseen.
                discard();
            } else if (retreatTicks >= 60 && !me.hasLineOfSight(this)) {
                discard();
            }
        }
    }

    // ---- Library chase --------------------------------------------------------

    private void tickLibraryChase(ServerLevel level, ServerPlayer me) {
        // The counter rises before the check, so the forced ending fires on the 800th chase tick.
        libraryTicks++;
        boolean forced = libraryTicks >= LIBRARY_CHASE_TICKS;
        // On the forced tick the figure teleports behind the player and strikes below whether or
        // not a spot was found; otherwise checkTrapped may teleport it and skip the rest of the
        // tick.
        if (forced) {
            teleportBehind(level, me);
        } else if (checkTrapped(level, me)) {
            return;
        }
        double dx = me.getX() - getX();
        double dz = me.getZ() - getZ();
        double dy = me.getY() - getY();
        double flat = Math.sqrt(dx * dx + dz * dz);
        steerDir = null;
        chaseSpeed = LIBRARY_SPEED;
        // Arrival is within 1.6 blocks horizontally and under 2 vertically.
        boolean arrive = forced || (flat <= 1.6 && Math.abs(dy) < 2.0);
        if (!arrive) {
            // With a clear straight line the stored path is dropped and the figure steps directly,
            // stopping 0.9 blocks short; at 1.2 blocks away the step is min(0.34, 0.3) = 0.3.
            if (CaedesPath.lineWalkable(level, position(), me.position())) {
                path = List.of();
                pathGoal = null;
                pathReached = false;
                if (flat > 1.0) {
                    stepToward(level, dx, dz, flat, Math.min(chaseSpeed, flat - 0.9));
                }
            } else {
                // Replans at most once every 10 ticks, and only when needsReplan reports the route
                // stale or blocked.
                if (tickCount - pathTick >= 10 && needsReplan(level, me)) {
                    CaedesPath.Path search = CaedesPath.search(
                            level, blockPosition(), me.blockPosition(), 400, 32);
                    path = search.nodes();
                    pathReached = search.reached();
                    pathGoal = me.blockPosition();
                    pathIdx = 0;
                    pathTick = tickCount;
                }
                // A route is followed when it has nodes or the search reached the goal; otherwise
                // the figure steps straight at the player.
                if (!path.isEmpty() || pathReached) {
                    walkPath(level, dx, dz, flat);
                } else if (flat > 1.0) {
                    // No route yet: step straight at the player.
                    stepToward(level, dx, dz, flat, Math.min(chaseSpeed, flat - 0.9));
                }
            }
        }
        // Faces the last step direction when a step was taken, otherwise the player, turning 35%
        // of the remaining angle per tick.
        float wantYaw = (float) Math.toDegrees(
                Math.atan2(steerDir != null ? steerDir.z : dz,
                        steerDir != null ? steerDir.x : dx)) - 90f;
        float yaw = Mth.rotLerp(0.35f, getYRot(), wantYaw);
        setYBodyRot(yaw);
        setYHeadRot(yaw);
        setYRot(yaw);
        Vec3 to = me.getEyePosition().subtract(getEyePosition());
        setXRot((float) -Math.toDegrees(
                Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
        move(MoverType.SELF, new Vec3(0, -0.5, 0));
        // Arrival ends the chase: a 6-damage hit (3 + 3), the smoke poof, then
        // LibrarySystem.onCaedesHit.
        if (arrive) {
            swing(InteractionHand.MAIN_HAND);
            level.playSound(null, me.blockPosition(),
                    SoundEvents.PLAYER_ATTACK_STRONG,
                    SoundSource.HOSTILE, 1f, 0.9f);
            hitCaedes(level, me, this, 6f);
            poof(level);
            LibrarySystem.onCaedesHit(me);
        }
    }

    // ---- escape corridor: glide along the route, walk directly once level with the player ----

    private void tickCorridor(ServerLevel level, ServerPlayer me) {
        // route.s holds cumulative distance along the route for each point. corridorS is the
        // figure's own distance along it while gliding.
        corridorTicks++;
        EscapeCorridor.Route route = corridorRoute;
        corridorHint = route.nearest(me.position(), corridorHint);
        // How far along the route the player's nearest point is past the figure's glide point; a
        // value of 1 or less means the player is close to the figure or behind it along the route.
        double ahead = route.s[corridorHint] - corridorS;
        if (!corridorDirect && ahead <= 1.0) {
            corridorDirect = true;
        }
        Vec3 goal = me.position();
        // In direct mode, if the player pulls more than a block ahead again, the goal becomes the
        // route point nearest the figure; within 1.6 blocks of it, gliding resumes from that
        // point's distance.
        if (corridorDirect && ahead > 1.0) {
            // the player got ahead again: walk back onto the route, then resume gliding
            corridorSelfHint = route.nearest(position(), corridorSelfHint);
            if (route.dist(position(), corridorSelfHint) < 1.6) {
                corridorDirect = false;
                corridorS = route.s[corridorSelfHint];
            } else {
                goal = new Vec3(route.x[corridorSelfHint], route.y[corridorSelfHint], route.z[corridorSelfHint]);
            }
        }
        // Horizontal distance to the player, used for the strike test and the direct-mode speed
        // even when the goal is a route point.
        double flat = Math.sqrt(sq(me.getX() - getX()) + sq(me.getZ() - getZ()));
        float yaw = getYRot();
        if (!corridorDirect) {
            // speedBps is divided by 20 to give this tick's advance, and the total is clamped to
            // the route length so the glide stops at the end.
            corridorS = Math.min(corridorS + EscapeCorridor.speedBps(ahead, corridorTicks) / 20.0, route.length());
            Vec3 p = route.pointAt(corridorS);
            // A point 0.6 blocks further along gives the heading; if it coincides with the current
            // point at the route end, the yaw is kept.
            Vec3 q = route.pointAt(corridorS + 0.6);
            // The glide sets the position directly instead of moving, so blocks do not stop it;
            // velocity and fall distance are cleared to match.
            setPos(p.x, p.y, p.z);
            setDeltaMovement(Vec3.ZERO);
            fallDistance = 0;
            if (q.distanceToSqr(p) > 0.0001) {
                yaw = (float) Math.toDegrees(Math.atan2(q.z - p.z, q.x - p.x)) - 90f;
            }
            calculateEntityAnimation(false);
            // A footstep every 4 ticks while gliding, audible to all nearby players.
            if (tickCount - lastStepTick >= 4) {
                level.playSound(null, blockPosition(),
                        level().getBlockState(blockPosition().below()).getSoundType().getStepSound(),
                        SoundSource.HOSTILE, 0.7f, 0.85f + getRandom().nextFloat() * 0.1f);
                lastStepTick = tickCount;
            }
            corridorStuck = 0;
        } else {
            double dx = goal.x - getX();
            double dz = goal.z - getZ();
            double gflat = Math.sqrt(dx * dx + dz * dz);
            // The direct walk uses the same speed function, fed the distance to the player instead
            // of the route gap.
            walkCorridor(level, BlockPos.containing(goal), dx, dz, gflat,
                    EscapeCorridor.speedBps(flat, corridorTicks) / 20.0);
            move(MoverType.SELF, new Vec3(0, -0.5, 0));
            if (steerDir != null) {
                yaw = (float) Math.toDegrees(Math.atan2(steerDir.z, steerDir.x)) - 90f;
            }
            // 0.0009 is 0.03 squared; any tick moving more than 0.03 blocks resets the stall
            // count.
            corridorStuck = sq(getX() - corridorLastX) + sq(getZ() - corridorLastZ) < 0.0009 ? corridorStuck + 1 : 0;
            // stuck and unseen: fall back onto the route 10 blocks behind the player
            if (corridorStuck >= 40 && flat > 3.0 && !me.hasLineOfSight(this)) {
                // After 40 stalled ticks, with the player more than 3 blocks away and not seeing
                // it, the figure returns to gliding 10 route blocks behind the player, clamped at
                // the route start.
                corridorS = Math.max(0.0, route.s[corridorHint] - 10.0);
                corridorDirect = false;
                corridorStuck = 0;
            }
        }
        corridorLastX = getX();
        corridorLastZ = getZ();
        // All three yaws turn half the remaining angle per tick toward the glide heading or the
        // last step.
        yaw = Mth.rotLerp(0.5f, getYRot(), yaw);
        setYRot(yaw);
        setYBodyRot(yaw);
        setYHeadRot(yaw);
        Vec3 to = me.getEyePosition().subtract(getEyePosition());
        setXRot((float) -Math.toDegrees(
                Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
        // A strike within 1.6 blocks horizontally and 2 vertically ends the chase: a 3 + 3 hit,
        // the poof, then EscapeCorridor.die.
        if (flat <= 1.6 && Math.abs(me.getY() - getY()) < 2.0) {
            swing(InteractionHand.MAIN_HAND);
            level.playSound(null, me.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.HOSTILE, 1f,
                    0.9f);
            hitCaedes(level, me, this, 6f);
            poof(level);
            EscapeCorridor.die(me);
        }
    }

    private static double sq(double v) {
        return v * v;
    }

    private void walkCorridor(ServerLevel level, BlockPos goal, double dx, double dz, double flat, double speed) {
        // Like the library chase, but it steers at a goal block that may be a route point, stops
        // on it instead of 0.9 short, and steps only when more than 0.3 blocks away.
        steerDir = null;
        chaseSpeed = speed;
        if (CaedesPath.lineWalkable(level, position(), Vec3.atBottomCenterOf(goal))) {
            path = List.of();
            pathGoal = null;
            pathReached = false;
            if (flat > 0.3) {
                stepToward(level, dx, dz, flat, Math.min(speed, flat));
            }
            return;
        }
        // The replan test is done inline so it measures against this goal block: no route, route
        // used up, or the goal more than 2 blocks from the last one.
        if (tickCount - pathTick >= 10
                && (pathGoal == null || path.isEmpty() || pathIdx >= path.size() || pathGoal.distSqr(goal) > 4.0)) {
            CaedesPath.Path search = CaedesPath.search(level, blockPosition(), goal, 400, 32);
            path = search.nodes();
            pathReached = search.reached();
            pathGoal = goal.immutable();
            pathIdx = 0;
            pathTick = tickCount;
        }
        if (!path.isEmpty() || pathReached) {
            walkPath(level, dx, dz, flat);
        } else if (flat > 0.3) {
            stepToward(level, dx, dz, flat, Math.min(speed, flat));
        }
    }

    // ---- stalker ----------------------------------------------------------------

    private void tickStalker(ServerLevel level, ServerPlayer me) {
        // The stalker ends outside the overworld and the old-world dream level, when its player is
        // dreaming outside that level, or when its 360-tick life runs out.
        if ((!level.dimension().equals(Level.OVERWORLD)
                && !level.dimension().equals(DreamDimension.OLD_WORLD_LEVEL))
                || (DreamDirector.isDreaming(me.server, me.getUUID())
                        && !level.dimension().equals(DreamDimension.OLD_WORLD_LEVEL))
                || tickCount >= waitTicks) {
            discard();
            return;
        }
        Vec3 towardPlayer = me.position().subtract(position());
        double distance = towardPlayer.length();
        Vec3 toFigure = getEyePosition().subtract(me.getEyePosition()).normalize();
        // Seen means a look with dot above 0.72 and a clear line of sight.
        boolean seen = me.getLookAngle().dot(toFigure) > 0.72 && me.hasLineOfSight(this);
        if (seen) {
            // A stalker that cannot hit leaves once the sight tracker has counted 10 direct-look
            // ticks while it is being seen.
            if (!stalkerCanHit && sanitySight.directTicks >= 10) {
                discard();
                return;
            }
            stalkerEngaged = true;
        }
        // A hitting stalker strikes only after having been seen, within 1.45 blocks and in line of
        // sight; the figure discards itself right after.
        if (stalkerCanHit && stalkerEngaged && distance <= 1.45 && me.hasLineOfSight(this)) {
            if (!stalkerHit) {
                stalkerHit = true;
                // nextInt(3) gives 0, 1 or 2, so the hit is 6, 9 or 12, which hitCaedes splits
                // into halves of 3, 4.5 or 6.
                hitCaedes(level, me, this, 6f + 3f * getRandom().nextInt(3));
            }
            discard();
            return;
        }
        // A stalker that cannot hit vanishes if the player gets within 3.8 blocks.
        if (!stalkerCanHit && distance <= 3.8) {
            discard();
            return;
        }
        Vec3 target = new Vec3(me.getX(), getY(), me.getZ());
        // Until seen, it aims at a point 3.8 blocks short of the player along the line between
        // them, at its own height.
        if (!stalkerEngaged) {
            // keep 3.8 blocks short of the player until seen
            Vec3 away = new Vec3(me.getX() - getX(), 0, me.getZ() - getZ()).normalize();
            // Standing over the player leaves no horizontal direction, so the reversed facing of
            // the player's yaw is used instead.
            if (away.lengthSqr() < 0.01) {
                away = Vec3.directionFromRotation(0, me.getYRot()).scale(-1);
            }
            target = me.position().subtract(away.scale(3.8));
            target = new Vec3(target.x, getY(), target.z);
        }
        Vec3 step = new Vec3(target.x - getX(), 0, target.z - getZ());
        if (step.lengthSqr() > 0.01) {
            // 0.18 blocks per tick for a hitting stalker and 0.14 otherwise. The step is only
            // taken if the whole step is free of collisions, with no climbing or sliding.
            Vec3 movement = step.normalize().scale(Math.min(stalkerCanHit ? 0.18 : 0.14, step.length()));
            if (level.noCollision(this, getBoundingBox().move(movement))) {
                move(MoverType.SELF, movement);
            }
            float yaw = (float) Math.toDegrees(Math.atan2(movement.z, movement.x)) - 90f;
            setYBodyRot(yaw);
            // The head sways up to 2 degrees on a sine of tickCount, while the body faces the step
            // direction.
            setYHeadRot(yaw + (float) Math.sin(tickCount * 0.11) * 2f);
            calculateEntityAnimation(false);
            if (tickCount - lastStepTick >= 8) {
                BlockPos under = blockPosition().below();
                SoundEvent sound = level().getBlockState(under).getSoundType().getStepSound();
                level.playSound(null, blockPosition(), sound, SoundSource.AMBIENT, 0.45f,
                        0.88f + getRandom().nextFloat() * 0.12f);
                lastStepTick = tickCount;
            }
        }
    }

    // ---- hunter -------------------------------------------------------------------

    private final TowerCollapse towerCollapse = new TowerCollapse();
    /**
     * Both helpers are ticked only from tickHunter: trapEscape first and able to pre-empt the
     * tick, towerCollapse every tick after it.
     */
    private final TrapEscape trapEscape = new TrapEscape();

    private void tickHunter(ServerLevel level, Player me) {
        // 2304 is 48 squared. The hunter ends for spectators or creative players, at its 1200-tick
        // limit, or more than 48 blocks away.
        if (me == null || me.isSpectator() || me.isCreative() || tickCount >= waitTicks
                || distanceToSqr(me) > 2304.0) {
            discard();
            return;
        }
        // When trapEscape reports true, mining is cancelled and the rest of the tick is skipped.
        if (trapEscape.tick(this, me)) {
            miner.cancel(this, level);
            return;
        }
        towerCollapse.tick(this, me);
        // A fall or a 200-tick stall teleports the hunter behind the player and ends this tick.
        if (checkTrapped(level, me)) {
            return;
        }
        double dx = me.getX() - getX();
        double dz = me.getZ() - getZ();
        double dy = me.getY() - getY();
        double flat = Math.sqrt(dx * dx + dz * dz);
        // walkRef moves on after each full block travelled. If 40 ticks pass without that while
        // the player is more than 1.5 blocks away or 2 levels off, digs is consulted; the
        // short-circuit means the dig roll happens only the first time this is reached.
        if (walkRef == null || position().subtract(walkRef).horizontalDistanceSqr() >= 1.0) {
            walkRef = position();
            walkTick = tickCount;
        }
        // no block of progress in 40 ticks while still apart: consider digging
        boolean walkingStuck = tickCount - walkTick >= 40 && (flat > 1.5 || Math.abs(dy) >= 2.0)
                && digs(level, me);
        steerDir = null;
        // An enraged hunter moves 1.3 times faster; at 6 blocks, 0.38 becomes 0.494 blocks per
        // tick.
        chaseSpeed = chaseSpeed(flat) * (enraged ? 1.3 : 1.0);
        // Within 1 block horizontally and under 2 vertically the hunter stops moving and only
        // faces the player and punches.
        if (!(flat <= 1.0) || !(Math.abs(dy) < 2.0)) {
            if (miner.busy()) {
                // Every 10 ticks while mining, a clear line or a route that reaches the player
                // cancels the dig.
                if (tickCount % 10 == 0 && (CaedesPath.lineWalkable(level, position(), me.position())
                        || CaedesPath.search(level, blockPosition(), me.blockPosition(), 400, 32).reached())) {
                    // a way opened up: stop digging
                    miner.cancel(this, level);
                    pathTick = -100;
                    path = List.of();
                } else if (miner.tick(this, level)) {
                    // When miner.tick returns true, the route and both stall trackers are reset,
                    // so the new opening is replanned and not counted as a stall.
                    pathTick = -100;
                    path = List.of();
                    stuckRef = distanceTo(me);
                    stuckTick = tickCount;
                    walkRef = position();
                    walkTick = tickCount;
                }
            } else if (CaedesPath.lineWalkable(level, position(), me.position())) {
                // A clear line drops the stored route and steps straight at the player, stopping
                // 0.9 blocks short.
                path = List.of();
                pathGoal = null;
                pathReached = false;
                if (flat > 1.0) {
                    stepToward(level, dx, dz, flat, Math.min(chaseSpeed, flat - 0.9));
                }
            } else {
                if (tickCount - pathTick >= 10 && needsReplan(level, me)) {
                    CaedesPath.Path search = CaedesPath.search(level, blockPosition(), me.blockPosition(), 400,
                            32);
                    path = search.nodes();
                    pathReached = search.reached();
                    pathGoal = me.blockPosition();
                    pathIdx = 0;
                    pathTick = tickCount;
                }
                // Only a walking stall that passed the dig roll asks CaedesMiner for a blocking
                // block; starting a dig also restarts the 10-tick replan gate.
                BlockPos obstruction = walkingStuck ? CaedesMiner.choose(level, blockPosition(), me) : null;
                if (obstruction != null && miner.begin(level, obstruction)) {
                    pathTick = tickCount;
                } else if (path.isEmpty() && !pathReached) {
                    // With no route at all and the goal unreached, a mining target is chosen
                    // without the dig roll; if none can be started, the hunter steps straight at
                    // the player.
                    BlockPos block = CaedesMiner.choose(level, blockPosition(), me);
                    if (block != null && miner.begin(level, block)) {
                        pathTick = tickCount;
                    } else if (flat > 1.0) {
                        stepToward(level, dx, dz, flat, Math.min(chaseSpeed, flat - 0.9));
                    }
                } else {
                    walkPath(level, dx, dz, flat);
                }
            }
        }
        double faceX = dx;
        double faceZ = dz;
        // While mining, the hunter faces the block centre and snaps to it instead of turning
        // gradually.
        if (miner.busy()) {
            faceX = miner.target().getX() + 0.5 - getX();
            faceZ = miner.target().getZ() + 0.5 - getZ();
        } else if (steerDir != null) {
            faceX = steerDir.x;
            faceZ = steerDir.z;
        }
        float wantYaw = (float) Math.toDegrees(Math.atan2(faceZ, faceX)) - 90f;
        float yaw = miner.busy() ? wantYaw : Mth.rotLerp(0.35f, getYRot(), wantYaw);
        setYBodyRot(yaw);
        setYHeadRot(yaw);
        setYRot(yaw);
        Vec3 to = me.getEyePosition().subtract(getEyePosition());
        setXRot((float) -Math.toDegrees(
                Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
        move(MoverType.SELF, new Vec3(0, -0.5, 0));
        // Punches need 1.6 blocks horizontally, under 2 vertically, 20 ticks since the last punch,
        // and line of sight.
        if (flat <= 1.6 && Math.abs(me.getY() - getY()) < 2.0 && tickCount - lastPunchTick >= 20
                && hasLineOfSight(me)) {
            lastPunchTick = tickCount;
            swing(InteractionHand.MAIN_HAND);
            hitCaedes(level, me, this, punchDamage());
        }
    }

    // ---- shortest-path machinery --------------------------------------------------

    /** True when there is no usable route, the player moved away from its goal, or the next cells are blocked. */
    private boolean needsReplan(ServerLevel level, Player me) {
        // A missing goal, an empty route, or a route already walked always needs a new search.
        if (pathGoal == null || path.isEmpty() || pathIdx >= path.size()) {
            return true;
        }
        // distSqr above 4 means the player's block is more than 2 blocks from the goal the route
        // was planned for.
        if (pathGoal.distSqr(me.blockPosition()) > 4.0) {
            return true;
        }
        // Only the next three nodes from pathIdx are rechecked, which keeps the per-call cost
        // small.
        for (int i = pathIdx; i < Math.min(path.size(), pathIdx + 3); i++) {
            if (!CaedesPath.walkable(level, path.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * On even ticks and at the route start, it jumps ahead to the furthest of the next 12 nodes
     * reachable in a straight walkable line. It then skips nodes already reached and steps to the
     * next, or at the player once the route is used up.
     */
    private void walkPath(ServerLevel level, double dx, double dz, double flat) {
        // skip ahead to the furthest node in a straight walkable line
        if ((tickCount & 1) == 0 || pathIdx == 0) {
            Vec3 here = position();
            for (int j = Math.min(path.size() - 1, pathIdx + 12); j > pathIdx; j--) {
                if (CaedesPath.lineWalkable(level, here, Vec3.atBottomCenterOf(path.get(j)))) {
                    pathIdx = j;
                    break;
                }
            }
        }
        while (pathIdx < path.size()) {
            BlockPos node = path.get(pathIdx);
            double wx = node.getX() + 0.5 - getX();
            double wz = node.getZ() + 0.5 - getZ();
            // A node counts as reached within 0.3 blocks horizontally (0.09 squared) and 1.2
            // vertically.
            if (!(wx * wx + wz * wz < 0.09) || !(Math.abs(node.getY() - getY()) < 1.2)) {
                break;
            }
            pathIdx++;
        }
        // Steps at the full chaseSpeed toward the node; stepToward then limits the step to the
        // remaining distance.
        if (pathIdx < path.size()) {
            BlockPos node = path.get(pathIdx);
            double wx = node.getX() + 0.5 - getX();
            double wz = node.getZ() + 0.5 - getZ();
            double distance = Math.sqrt(wx * wx + wz * wz);
            if (distance > 0.02) {
                stepToward(level, wx, wz, distance, chaseSpeed);
            }
        } else if (flat > 1.0) {
            stepToward(level, dx, dz, flat, Math.min(chaseSpeed, flat - 0.9));
        }
    }

    /** Walking pace, rising from 0.3 to 0.38 as the player gets 3 to 6 blocks away. */
    static double chaseSpeed(double flat) {
        // Linear between 3 and 6 blocks and clamped outside it: 4.5 blocks gives t = 0.5 and a
        // speed of 0.34.
        double t = Math.max(0.0, Math.min(1.0, (flat - 3.0) / 3.0));
        return 0.3 + 0.08 * t;
    }

    /**
     * Written by each chasing beat before stepping, and read by walkPath for route steps.
     */
    private double chaseSpeed = 0.3;
    /**
     * Ticks an ambush waits for the player before running the linger route.
     */
    static final int AMBUSH_LINGER_TICKS = 800;
    /**
     * Radius in blocks around ambushTrigger that counts as passing it.
     */
    static final double AMBUSH_RADIUS = 6.0;

    /** Steps toward (dx, dz) in sub-steps, climbing one-block lips and sliding along walls. */
    private void stepToward(ServerLevel level, double dx, double dz, double dist, double speed) {
        // Callers pass a positive dist, because the direction is divided by it.
        if (speed <= 0) {
            return;
        }
        // steerDir is set even if every move below is blocked, so facing still points where the
        // figure tried to go.
        steerDir = new Vec3(dx / dist, 0, dz / dist);
        double rate = Math.min(speed, dist);
        // Moves in sub-steps of at most 0.2 blocks; for example a rate of 0.494 gives ceil(2.47) =
        // 3 sub-steps of about 0.165.
        int substeps = Math.max(1, (int)Math.ceil(rate / 0.2));
        for (int i = 0; i < substeps; i++) {
            var stepVec = steerDir.scale(rate / substeps);
            // Each sub-step tries, in order: the straight move, the same move one block higher,
            // then sliding along x only, then z only. If all are blocked, the remaining sub-steps
            // are dropped.
            if (level.noCollision(this, getBoundingBox().move(stepVec))) {
                move(MoverType.SELF, stepVec);
            } else if (level.noCollision(this, getBoundingBox().move(stepVec.x, 1.0, stepVec.z))) {
                // a one-block lip is a step, not a wall
                move(MoverType.SELF, stepVec.add(0, 1.0, 0));
            } else if (stepVec.x != 0 && level.noCollision(
                    this, getBoundingBox().move(stepVec.x, 0, 0))) {
                move(MoverType.SELF, new Vec3(stepVec.x, 0, 0));
            } else if (stepVec.z != 0 && level.noCollision(
                    this, getBoundingBox().move(0, 0, stepVec.z))) {
                move(MoverType.SELF, new Vec3(0, 0, stepVec.z));
            } else {
                break;
            }
        }
        calculateEntityAnimation(false);
        // A footstep of the block underfoot is played at most every 6 ticks.
        if (tickCount - lastStepTick >= 6) {
            var step = level.getBlockState(blockPosition().below()).getSoundType().getStepSound();
            level.playSound(null, blockPosition(), step, SoundSource.HOSTILE,
                    0.6f, 0.85f + getRandom().nextFloat() * 0.1f);
            lastStepTick = tickCount;
        }
    }

    /**
     * Waits in place until seen, with a dot above 0.8 and line of sight, then steps sideways into
     * a free or mined cell and vanishes; any hostile mob within 8 blocks ends it at once.
     */
    private void tickTunnel(ServerLevel level, Player me) {
        Vec3 toFigure = getEyePosition().subtract(me.getEyePosition()).normalize();
        boolean seen = me.getLookAngle().dot(toFigure) > 0.8 && me.hasLineOfSight(this);
        // Give up if any hostile mob is nearby.
        boolean guarded = !level.getEntitiesOfClass(Mob.class,
                getBoundingBox().inflate(8), e -> e != this && e.isAlive() && e instanceof Enemy)
                .isEmpty();
        // Until a side cell is chosen, waitTicks is 10 from beginTunnelFlash, so an unseen tunnel
        // figure is gone at age 10.
        if (guarded || tickCount >= waitTicks) {
            discard();
            return;
        }
        if (sideCell == null) {
            if (!seen) {
                return; // wait until seen
            }
            if (!chooseSide(level, me)) {
                discard();
                return;
            }
            sideStart = tickCount;
            // Once a side is chosen, at most 90 more ticks are allowed for mining and the step.
            waitTicks = tickCount + 90; // at most 90 more ticks
        }
        Vec3 lookAt = me.getEyePosition().subtract(getEyePosition());
        float face = (float) Math.toDegrees(Math.atan2(lookAt.z, lookAt.x)) - 90f;
        setYBodyRot(face);
        setYHeadRot(face);

        // The side cell is cleared before the block above it, one block at a time through the
        // shared miner; if a dig cannot start, the figure leaves.
        if (sideMining) {
            if (miner.busy()) {
                miner.tick(this, level);
                return;
            }
            // mine out the side cell, then the block above it
            BlockPos solid = CaedesPath.solid(level, sideCell)
                ? sideCell
                : CaedesPath.solid(level, sideCell.above())
                    ? sideCell.above() : null;
            if (solid != null) {
                if (!miner.begin(level, solid)) {
                    discard();
                }
                return;
            }
            sideMining = false;
        }

        // glide into the side cell
        Vec3 cellVec =
            new Vec3(sideCell.getX() + 0.5 - getX(), 0, sideCell.getZ() + 0.5 - getZ());
        double cellDist = Math.sqrt(cellVec.x * cellVec.x + cellVec.z * cellVec.z);
        // The figure glides 0.1 blocks per tick into the cell centre, without collision steps. It
        // vanishes once out of sight from 3 ticks after the step began, or 6 ticks after arriving.
        if (cellDist > 0.05) {
            move(MoverType.SELF, new Vec3(cellVec.x / cellDist, 0, cellVec.z / cellDist)
                .scale(Math.min(0.1, cellDist)));
        } else if (sideArrived == 0) {
            sideArrived = tickCount;
        }
        // vanish once out of sight, or shortly after arriving
        if (tickCount - sideStart >= 3 && !me.hasLineOfSight(this)) {
            discard();
        } else if (sideArrived != 0 && tickCount - sideArrived >= 6) {
            discard();
        }
    }

    /**
     * Picks a free cell beside the figure, else one it can mine; false if neither.
     */
    private boolean chooseSide(ServerLevel level, Player me) {
        // Uses the cardinal direction nearest the player and tries the clockwise side before the
        // counter-clockwise one.
        Vec3 toPlayer =
            new Vec3(me.getX() - getX(), 0, me.getZ() - getZ());
        Direction towardPlayer = Direction.getNearest(toPlayer.x, 0, toPlayer.z);
        Direction right = towardPlayer.getClockWise();
        Direction left = towardPlayer.getCounterClockWise();
        BlockPos body = blockPosition();
        // A cell that is already passable at both feet and head wins over one that needs mining.
        for (Direction d : new Direction[] { right, left }) {
            BlockPos cell = body.relative(d);
            if (CaedesPath.passable(level, cell) && CaedesPath.passable(level, cell.above())) {
                sideCell = cell;
                return true;
            }
        }
        for (Direction d : new Direction[] { right, left }) {
            BlockPos cell = body.relative(d);
            if (CaedesMiner.clearable(level, cell, cell.above())) {
                sideCell = cell;
                sideMining = true;
                return true;
            }
        }
        return false;
    }

    // ---- Nightmare ambush --------------------------------------------------------

    public void beginDreamAmbush(
            UUID player,
            Vec3 trigger,
            List<Vec3> burstRoute,
            List<Vec3> lingerRoute) {
        // An ambush is a dream charge with a trigger; a non-null ambushTrigger keeps
        // tickDreamCharge in tickAmbushWait until the run starts.
        beginDreamCharge(player);
        ambushTrigger = trigger;
        // List.copyOf makes the routes fixed copies, so later changes to the caller's lists do not
        // affect them.
        ambushBurst = List.copyOf(burstRoute);
        ambushLinger = List.copyOf(lingerRoute);
    }

    /** Still waiting for the player to pass the trigger. */
    boolean isAmbushWaiting() {
        // True from beginDreamAmbush until the run starts.
        return ambushTrigger != null && !dreamCharging;
    }

    private void tickAmbushWait(ServerPlayer me) {
        // The trigger counts as a line along x: x may be anywhere within the 6-block radius, but z
        // must be within one block. For example, an offset of (4, 0.5) gives 16.25 ≤ 36 and
        // counts.
        double tx = me.getX() - ambushTrigger.x;
        double tz = me.getZ() - ambushTrigger.z;
        // Passing means within AMBUSH_RADIUS (6) blocks of the trigger, less than one block off it
        // on z, and within 3 vertically.
        boolean passing = tx * tx + tz * tz <= AMBUSH_RADIUS * AMBUSH_RADIUS
            && Math.abs(tz) < 1.0 && Math.abs(me.getY() - ambushTrigger.y) < 3.0;
        // dreamChargeTicks counts from beginDreamCharge here, so the linger run starts on the
        // 800th waiting tick if the player never passes.
        if (!passing && dreamChargeTicks < AMBUSH_LINGER_TICKS)
            return;
        // Passing runs the burst route; giving up after 800 ticks runs the linger route.
        ambushRoute = passing ? ambushBurst : ambushLinger;
        // The run starts from the first waypoint, with the tick counter reset for the 160-tick run
        // limit.
        ambushStep = 0;
        dreamCharging = true;
        dreamChargeTicks = 0;
        entityData.set(DATA_DREAM_CHARGING, true);
        // Cue with sounds at the player's position and an action-bar line.
        Vec3 heading = position().subtract(me.position()).normalize();
        // A negative dot means the figure lies behind the player's view, which picks the 'behind
        // you' line.
        boolean behind = heading.dot(me.getLookAngle()) < 0;
        serverPlaySound(me, SoundEvents.AMBIENT_CAVE.value(), 2.2f, 0.68f + getRandom().nextFloat() * 0.16f);
        serverPlaySound(me, SoundEvents.WARDEN_HEARTBEAT, 2.8f, 0.72f);
        me.displayClientMessage(Component.literal(
            behind ? "The sound came from behind you." : "It is running at you."), true);
    }

    private void tickDreamCharge(ServerPlayer me) {
        // Counted before any branch, so both the ambush wait and the plain wait read the
        // incremented value.
        dreamChargeTicks++;
        if (ambushTrigger != null && !dreamCharging) {
            tickAmbushWait(me);
            return;
        }
        if (!dreamCharging) {
            Vec3 fromThem = getEyePosition().subtract(me.getEyePosition()).normalize();
            // In the plain wait, a look with dot above 0.78 and line of sight starts the run;
            // unseen for waitTicks, the figure leaves.
            boolean seen = me.getLookAngle().dot(fromThem) > 0.78 && me.hasLineOfSight(this);
            if (seen) {
                dreamCharging = true;
                dreamChargeTicks = 0;
                entityData.set(DATA_DREAM_CHARGING, true);
                me.displayClientMessage(Component.literal("It is running at you."), true);
                serverPlaySound(me, SoundEvents.WARDEN_HEARTBEAT, 2.8f, 0.72f);
            } else if (dreamChargeTicks >= waitTicks) {
                discard();
            }
            return;
        }

        Vec3 chestTarget = me.position().add(0, 0.2, 0);
        Vec3 toThem = chestTarget.subtract(position());
        double dist = toThem.length();
        // The run ends on reaching within 2 blocks of a point 0.2 above the player's feet, or at a
        // time limit of 90 ticks without a route and 160 with one.
        if (dist <= 2.0 || dreamChargeTicks >= (ambushRoute.isEmpty() ? 90 : 160)) {
            // Contact: crit sound, a shove, then wake the dreamer.
            serverPlaySound(me, SoundEvents.PLAYER_ATTACK_CRIT, 2.4f, 0.68f);
            // When the figure is almost exactly on the player, the player's look direction
            // replaces the near-zero offset, which cannot be normalized.
            Vec3 push = toThem.lengthSqr() < 0.01
                ? me.getLookAngle().scale(-0.18)
                : toThem.normalize().scale(-0.18);
            me.push(push.x, 0.1, push.z);
            // hurtMarked makes the server send the player the new velocity set by push.
            me.hurtMarked = true;
            me.connection.send(new ClientboundHurtAnimationPacket(me));
            // The dream ends through DreamDirector; the synced flag is cleared before the discard.
            DreamDirector.wakeFromApparition(me);
            entityData.set(DATA_DREAM_CHARGING, false);
            discard();
            return;
        }
        // Advance past reached waypoints, then run at the next one or at the player.
        while (ambushStep < ambushRoute.size()
                && position().distanceToSqr(ambushRoute.get(ambushStep)) < 0.25)
            ambushStep++;
        // Waypoints within 0.5 blocks are skipped first, then the figure runs at the next
        // waypoint, or at the player once the route is used up.
        Vec3 travel;
        if (ambushStep < ambushRoute.size()) {
            travel = ambushRoute.get(ambushStep).subtract(position());
            dist = travel.length();
        } else
            travel = toThem;
        // Up to 0.95 blocks per tick, shortened near the target; move still respects collisions.
        Vec3 step = travel.normalize().scale(Math.min(0.95, dist));
        move(MoverType.SELF, step);
        float face = (float) Math.toDegrees(Math.atan2(step.z, step.x)) - 90f;
        setYBodyRot(face);
        setYHeadRot(face);
        setXRot(0);
        calculateEntityAnimation(false);
    }

    private void serverPlaySound(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        // A null player argument means the sound plays at the player's block for everyone nearby,
        // unlike the observer-only footstep packet in tick.
        if (level() instanceof ServerLevel level) level.playSound(null, player.blockPosition(), sound,
            SoundSource.AMBIENT, volume, pitch);
    }

    // ---- persistence: the figure never survives a reload ------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Marks the saved figure as ephemeral; readAdditionalSaveData does not read this key.
        tag.putBoolean("ephemeral", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // The base data loads normally, then the observer is cleared so the figure is discarded on
        // its first tick after a reload.
        super.readAdditionalSaveData(tag);
        // without an observer the next tick discards it
        observer = null;
    }
}
