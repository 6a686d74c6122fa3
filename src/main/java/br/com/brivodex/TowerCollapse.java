package br.com.brivodex;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Handles a player the mob cannot reach. If the player is up high, the player is
 * pulled down to solid ground near the mob, with fall damage suppressed for a
 * short time. If the player is unreachable at roughly the same level, the mob
 * relocates to a visible spot beside the player.
 */
@EventBusSubscriber(modid = "last_seen")
public final class TowerCollapse {
    /**
     * Key in the player's persistent data holding the overworld game time until which fall damage
     * is cancelled.
     */
    private static final String FALL = "last_seen_tower_fall";

    /** Range of the random delay before an unreachable player triggers a relocation. */
    static final int TELEPORT_MIN = 100;
    static final int TELEPORT_MAX = 200;

    /** How long fall damage is suppressed after the player is pulled down. */
    static final int FALL_TICKS = 60;

    private UUID target;
    private int blocked;
    private int teleportAfter;
    private int enclosed;
    private int enclosedAfter;
    /**
     * Kept between calls, because the path check below runs only every 10th tick unless the player
     * is directly above or very close.
     */
    private boolean reachable;

    // Last teleport message surfaced by tick() so callers can broadcast it to players.
    net.minecraft.network.chat.Component lastMessage;

    /**
     * Player-pressure behaviour, run from the shared AI tick. {@code player} is the
     * hunted player (or null). Self-resets on target change, dead target, or
     * dimension hop.
     */
    void tick(Mob mob, Player player) {
        if (mob == null || !(mob.level() instanceof ServerLevel level)) {
            target = null;
            enclosed = blocked = 0;
            return;
        }
        // The overworld clock is used so the deadline written here and the check in protectedFall
        // read the same time in any dimension.
        long now = level.getServer().overworld().getGameTime();
        if (player == null || !player.isAlive() || player.level() != level) {
            target = null;
            enclosed = blocked = 0;
            return;
        }
        // A new target restarts both delays, so time spent on an earlier player is not carried
        // over.
        if (!player.getUUID().equals(target)) {
            target = player.getUUID();
            enclosed = blocked = 0;
        }

        double hdx = player.getX() - mob.getX();
        double hdz = player.getZ() - mob.getZ();
        // Directly above means within 4 blocks horizontally (16 is 4 squared) and at least 2
        // blocks higher.
        boolean directlyAbove = hdx * hdx + hdz * hdz <= 16.0 && player.getY() - mob.getY() >= 2.0;
        boolean high = player.getY() - mob.getY() >= 3.0 || directlyAbove;
        // Beyond 32 blocks (1024 is 32 squared), a player who is not high is ignored and both
        // delays restart.
        if (!high && mob.distanceToSqr(player) > 1024.0) {
            enclosed = blocked = 0;
            return;
        }

        // Within 2.5 blocks (6.25 is 2.5 squared) the player counts as reachable without a path
        // search.
        if (!directlyAbove && mob.distanceToSqr(player) <= 6.25) {
            reachable = true;
        } else if (directlyAbove || mob.tickCount % 10 == 0) {
            if (mob instanceof Apparition){
                reachable = CaedesPath.lineWalkable(level, mob.position(), player.position())
                        || CaedesPath.search(level, mob.blockPosition(), player.blockPosition(), 400, 32).reached();
            } else {
                net.minecraft.world.level.pathfinder.Path path = mob.getNavigation().createPath(player, 0);
                // A path that stops short does not count: its end must lie within 2 blocks
                // (squared distance at most 4) of the player's block.
                reachable = path != null
                        && path.canReach()
                        && path.getEndNode() != null
                        && path.getEndNode().asBlockPos().distSqr(player.blockPosition()) <= 4.0;
            }
        }
        if (reachable) {
            enclosed = blocked = 0;
            return;
        }

        if (!high) {
            // Unreachable at roughly the same level: after a random delay the mob relocates beside the player.
            blocked = 0;
            // The delay is drawn once per episode, from 100 to 200 ticks inclusive.
            if (enclosed == 0) {
                enclosedAfter = TELEPORT_MIN + level.random.nextInt(TELEPORT_MAX - TELEPORT_MIN + 1);
            }
            if (++enclosed < enclosedAfter) {
                return;
            }
            // An Apparition always waits the full TELEPORT_MAX ticks and never relocates while
            // mining; the counter keeps rising while it waits.
            if (mob instanceof Apparition hunter && (enclosed < TELEPORT_MAX || hunter.isMining())) {
                return;
            }
            BlockPos spot = besidePlayer(level, mob, player);
            // With no spot, the counter stays past the delay, so the search is retried on every
            // later tick.
            if (spot == null) {
                return;
            }
            if (mob instanceof Apparition hunter) {
                hunter.relocateHunter(level, spot);
            } else {
                mob.getNavigation().stop();
                mob.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, mob.getYRot(), mob.getXRot());
                mob.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
                mob.fallDistance = 0.0F;
            }
            level.sendParticles(ParticleTypes.SMOKE, mob.getX(), mob.getY() + 0.9D, mob.getZ(), 4, 0.2D, 0.3D, 0.2D, 0.01D);
            enclosed = 0;
            return;
        }
        // Being high ends any same-level episode, so its counter cannot run into the pull-down
        // delay.
        enclosed = 0;

        // A player directly above is pulled down at once, with no delay.
        if (!directlyAbove) {
            if (blocked == 0) {
                teleportAfter = TELEPORT_MIN + level.random.nextInt(TELEPORT_MAX - TELEPORT_MIN + 1);
            }
            if (++blocked < teleportAfter) {
                return;
            }
        }
        BlockPos spot = groundNear(level, mob, player);
        if (spot == null) {
            // The counter is not reset here, so the search is retried on the next tick.
            return;
        }
        double toX = spot.getX() + 0.5, toY = spot.getY(), toZ = spot.getZ() + 0.5;
        // The player is pulled down to standable ground next to the mob.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.teleportTo(level, toX, toY, toZ, player.getYRot(), player.getXRot());
        } else {
            player.teleportTo(level, toX, toY, toZ, java.util.Set.of(), player.getYRot(), player.getXRot());
        }
        player.fallDistance = 0.0F;
        player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // For example, at game time 1000 falls are protected until time 1060.
        player.getPersistentData().putLong(FALL, now + FALL_TICKS);
        // Styled like an admin teleport notice, credited to the hunter's chat name
        // or the mob's display name.
        String who = mob instanceof Apparition ? CaedesName.forChat(player).getString()
                : mob.getDisplayName().getString();
        // Kept in lastMessage as well as sent, so callers can broadcast it.
        this.lastMessage = net.minecraft.network.chat.Component.translatable("chat.type.admin",
                        net.minecraft.network.chat.Component.literal(who),
                        net.minecraft.network.chat.Component.translatable("commands.teleport.success.location.single",
                                net.minecraft.network.chat.Component.literal(player.getDisplayName().getString()),
                                fmt(toX), fmt(toY), fmt(toZ)))
                .withStyle(net.minecraft.ChatFormatting.GRAY, net.minecraft.ChatFormatting.ITALIC);
        player.sendSystemMessage(this.lastMessage);
        // Reset so the next pull-down needs a freshly drawn delay.
        blocked = 0;
    }

    /** Locale-invariant number format, so coordinates always use a decimal point. */
    private static String fmt(double v) {
        // Prints six decimals, for example 12.5 becomes "12.500000".
        return String.format(java.util.Locale.ROOT, "%f", v);
    }

    /**
     * A spot near the mob with a full block to stand on, two cells free of
     * collision above it, nothing hazardous, and room for the player.
     */
    private static BlockPos groundNear(ServerLevel level, Mob mob, Player player) {
        // Up to 80 random samples; null if none of them fits.
        for (int attempt = 0; attempt < 80; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            double range = 1.0 + level.random.nextDouble() * 3.0;
            BlockPos from = BlockPos.containing(mob.getX() + Math.cos(angle) * range,
                    mob.getY(), mob.getZ() + Math.sin(angle) * range);
            // Keep the spot within a ring of 1 to 4 blocks around the mob.
            double horizontal = (from.getX() + 0.5 - mob.getX()) * (from.getX() + 0.5 - mob.getX())
                    + (from.getZ() + 0.5 - mob.getZ()) * (from.getZ() + 0.5 - mob.getZ());
            // The ring is measured from the centre of the rounded cell, and rounding can push a
            // sample inside 1 block or beyond 4.
            if (horizontal < 1.0 || horizontal > 16.0) {
                continue;
            }
            // The sampled height is tried first, then alternately one and two blocks up and down.
            for (int dy : new int[] {0, 1, -1, 2, -2}) {
                BlockPos pos = from.above(dy);
                if (!level.isInWorldBounds(pos.below()) || !level.isInWorldBounds(pos.above())
                        || !level.hasChunkAt(pos) || !level.hasChunkAt(pos.below()) || !level.hasChunkAt(pos.above())) {
                    continue;
                }
                BlockState floor = level.getBlockState(pos.below());
                if (!floor.isCollisionShapeFullBlock(level, pos.below())
                        || hazardous(level, pos.below()) || hazardous(level, pos) || hazardous(level, pos.above())) {
                    continue;
                }
                if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                        || !level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) {
                    continue;
                }
                // The player's own bounding box, moved onto the spot, must fit as well.
                if (!level.noCollision(player, player.getBoundingBox().move(pos.getX() + 0.5 - player.getX(),
                        pos.getY() - player.getY(), pos.getZ() + 0.5 - player.getZ()))) {
                    continue;
                }
                return pos;
            }
        }
        return null;
    }

    /**
     * The closest spot beside the player, within radius 2 and then 3, where the
     * mob's body fits in loaded, non-hazardous space and the player has a clear
     * line of sight to it.
     */
    private static BlockPos besidePlayer(ServerLevel level, Mob mob, Player player) {
        // Radius 3 is searched only when radius 2 yields nothing.
        for (int radius : new int[] {2, 3}) {
            BlockPos best = null;
            double bestDistance = Double.MAX_VALUE;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    for (int dy : new int[]{0, 1, -1}) {
                        BlockPos pos = player.blockPosition().offset(dx, dy, dz);
                        net.minecraft.world.phys.Vec3 bottom = net.minecraft.world.phys.Vec3.atBottomCenterOf(pos);
                        double distance = bottom.distanceToSqr(player.position());
                        // Squared distance from the cell's bottom centre to the player. The strict
                        // comparison keeps the first cell found when distances tie.
                        if (distance > radius * radius || distance >= bestDistance) {
                            continue;
                        }
                        // Every cell of the moved body, plus the layer below, must be
                        // loaded and non-hazardous.
                        net.minecraft.world.phys.AABB body = mob.getBoundingBox().move(bottom.subtract(mob.position()));
                        boolean safe = true;
                        // The range starts one block below the body, so the floor layer is checked
                        // too.
                        for (BlockPos cell : BlockPos.betweenClosed(BlockPos.containing(body.minX, body.minY - 1, body.minZ), BlockPos.containing(body.maxX, body.maxY, body.maxZ))) {
                            if (!level.isInWorldBounds(cell) || !level.hasChunkAt(cell) || hazardous(level, cell)) {
                                safe = false;
                                break;
                            }
                        }
                        if (!safe || !level.getBlockState(pos.below()).isCollisionShapeFullBlock(level, pos.below())
                                || !level.noCollision(mob, body)) {
                            continue;
                        }
                        // The spot must be in the player's clear line of sight at eye height.
                        net.minecraft.world.phys.Vec3 surveyedBody = bottom.add(0.0D, player.getEyeY() - player.getY(), 0.0D);
                        if (level.clip(new net.minecraft.world.level.ClipContext(player.getEyePosition(), surveyedBody,
                                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                                net.minecraft.world.level.ClipContext.Fluid.NONE, player)).getType()
                                != net.minecraft.world.phys.HitResult.Type.MISS) {
                            continue;
                        }
                        // Only at radius 2 must a straight walkable line to the player also exist;
                        // radius 3 drops that rule.
                        if (radius == 2 && !CaedesPath.lineWalkable(level, bottom, player.position())) {
                            continue;
                        }
                        best = pos;
                        bestDistance = distance;
                    }
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    /**
     * Any fluid, any block tagged as fire, or magma counts as hazardous.
     */
    private static boolean hazardous(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !level.getFluidState(pos).isEmpty() || state.is(BlockTags.FIRE) || state.is(Blocks.MAGMA_BLOCK);
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        BlockRestorations.restoreTowers(event.getServer(), entry -> false);
    }

    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        // Cancelled while the deadline from tick() lies ahead.
        if (event.getEntity() instanceof Player player && protectedFall(player)) {
            event.setCanceled(true);
            player.fallDistance = 0.0F;
        }
    }

    private static boolean protectedFall(Player player) {
        return player.level() instanceof ServerLevel level
                && player.getPersistentData().getLong(FALL) > level.getServer().overworld().getGameTime();
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!(player.level() instanceof ServerLevel)) {
            return;
        }
        if (protectedFall(player)) {
            player.fallDistance = 0.0F;
        } else {
            // An expired deadline is removed, so the key does not stay on the player.
            player.getPersistentData().remove(FALL);
        }
    }

    @SubscribeEvent
    public static void unload(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            net.minecraft.world.level.ChunkPos chunk = event.getChunk().getPos();
            // Restores the entries in this dimension whose block is in the unloading chunk; for
            // example, x = -17 shifted right by 4 gives chunk -2.
            BlockRestorations.restoreTowers(level.getServer(),
                    r -> r.dimension.equals(level.dimension().location().toString())
                            && r.pos.getX() >> 4 == chunk.x && r.pos.getZ() >> 4 == chunk.z);
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        // On shutdown every entry matches.
        BlockRestorations.restoreTowers(event.getServer(), r -> true);
    }
}
