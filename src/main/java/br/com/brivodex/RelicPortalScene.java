/*
 * Runs one timed end-portal scene per player, keyed by UUID. start registers a Scene and plays the
 * opening effects. tick, which must be called once per server tick, then raises each scene's age
 * and fires the timed steps: endermen corrupted at 20, apparition at 40, chat line at 80, kick at
 * 120. The scene is removed at 220, or as soon as the player is missing or dead. While an entry
 * exists, damage to that player is cancelled and FinaleDirector.hold is renewed every tick. The
 * spawned figure belongs to its scene and is discarded by discard, logout and reset.
 */
package br.com.brivodex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Scene at the end portal: particles and sounds, nearby endermen are corrupted, the apparition
 * appears watching the player, a garbled line is sent and the player is kicked. */
@EventBusSubscriber(modid = "last_seen")
final class RelicPortalScene {

    /**
     * Holds one entry per player UUID, so start refuses a second scene for the same player.
     * Entries leave only through tick, logout or reset.
     */
    private static final Map<UUID, Scene> SCENES = new HashMap<>();
    /** Whether any scene is running. */
    static boolean sceneActive() {
        return !SCENES.isEmpty();
    }

    /**
     * age counts tick calls and starts at 0. figure stays null unless the apparition was actually
     * added to the world.
     */
    static final class Scene {
        final ServerLevel level;
        final BlockPos portal;
        int age;
        Apparition figure;
        Scene(ServerLevel level, BlockPos portal) {
            this.level = level;
            // BlockPos.betweenClosed yields one mutable position that it reuses, so the portal is
            // copied before it is stored.
            this.portal = portal.immutable();
        }
    }

    private RelicPortalScene() {}

    /** The end portal block touched by the item's hitbox, or null. */
    static BlockPos touchingPortal(ItemEntity item) {
        // The 0.05 inflation lets an item lying flush against the portal surface count as
        // touching. The first matching cell in scan order is copied out, because the loop position
        // is mutable.
        AABB box = item.getBoundingBox().inflate(0.05);
        for (BlockPos pos : BlockPos.betweenClosed(
                BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (item.level().getBlockState(pos).is(Blocks.END_PORTAL)) return pos.immutable();
        }
        return null;
    }

    /** "Not here": refuses the item — pushed out of the portal towards the player. */
    static void refuse(ItemEntity item, ServerPlayer player) {
        // Takes the horizontal direction from the item to the player: Y is zeroed, then the vector
        // is normalized. If the player stands straight above the item, this vector has no length,
        // and the next line falls back to +X.
        Vec3 out = player == null ? new Vec3(1, 0, 0)
                : player.position().subtract(item.position()).multiply(1, 0, 1).normalize();
        if (out.lengthSqr() < 1.0E-2) out = new Vec3(1, 0, 0);
        // Moves the item 1.5 blocks out and 0.5 up, and throws it onward at 0.35 horizontally and
        // 0.25 upward. setPortalCooldown stops the portal from taking the item right away.
        item.setPos(item.position().add(out.scale(1.5)).add(0, 0.5, 0));
        item.setDeltaMovement(out.scale(0.35).add(0, 0.25, 0));
        item.setPortalCooldown();
        item.hasImpulse = true;
        if (player != null) FinaleDirector.lockMessage(player);
        item.level().playSound(null, item.blockPosition(),
                SoundEvents.SCULK_CLICKING, SoundSource.AMBIENT, 0.35f, 0.5f);
    }

    /** Starts the scene (220 ticks, ~11s). */
    static boolean start(ServerPlayer player, BlockPos portal, ItemEntity item) {
        // Returns false with no side effects if this player already has a scene.
        if (SCENES.containsKey(player.getUUID())) return false;
        Scene scene = new Scene(player.serverLevel(), portal);
        SCENES.put(player.getUUID(), scene);

        // Holds the player until the current game time plus 220, the full scene length. For
        // example, at game time 1000 the hold runs to 1220; tick later renews it each tick.
        FinaleDirector.hold(player, player.server.overworld().getGameTime() + 120L + 100L); // ~11s + sustain

        if (item != null) item.discard();
        // Efeito de tela para os jogadores a até 64 blocos do portal.
        for (ServerPlayer near : scene.level.players()) {
            // Compares squared distances, so 64 blocks becomes 4096.
            if (near.distanceToSqr(Vec3.atCenterOf(portal)) <= 64.0 * 64.0) {
                CorridorFxPayload.send(near, 2, "60");
            }
        }
        scene.level.playSound(null, portal, SoundEvents.END_PORTAL_SPAWN, SoundSource.AMBIENT, 0.5f, 0.45f);
        scene.level.playSound(null, portal, SoundEvents.WARDEN_HEARTBEAT, SoundSource.AMBIENT, 0.4f, 0.5f);
        scene.level.playSound(null, portal, SoundEvents.SCULK_CLICKING, SoundSource.AMBIENT, 0.3f, 0.5f);
        particles(scene);
        return true;
    }

    /** Particles over every end portal block around the scene's portal. */
    static void particles(Scene scene) {
        ServerLevel level = scene.level;
        for (BlockPos pos : BlockPos.betweenClosed(
                scene.portal.offset(-3, 0, -3), scene.portal.offset(3, 0, 3))) {
            // Scans a 7x7 area on the portal's own Y level only. The hasChunkAt check keeps
            // unloaded cells from being read.
            if (!level.hasChunkAt(pos) || !level.getBlockState(pos).is(Blocks.END_PORTAL)) continue;
            level.sendParticles(RemnantParticles.DRIP.get(),
                    pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, 2, 0.3, 0.3, 0.3, 0.025);
            level.sendParticles(RemnantParticles.STAIN.get(),
                    pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, 2, 0.3, 0.3, 0.3, 0.025);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, 2, 0.3, 0.3, 0.3, 0.025);
            level.sendParticles(ParticleTypes.SQUID_INK,
                    pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, 2, 0.3, 0.3, 0.3, 0.025);
            level.sendParticles(ParticleTypes.SMOKE,
                    pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, 2, 0.3, 0.3, 0.3, 0.025);
        }
    }

    /** Apparition's position: free air near the portal, closest to the player, preferring bedrock/frame support. */
    static BlockPos standSpot(ServerLevel level, BlockPos portal, ServerPlayer player) {
        // Checks 9x9 columns from portal Y+1 to Y+8. A cell qualifies when feet and head are both
        // air and the block below is a portal frame or a full collision block. The score is the
        // squared distance to the player, plus 10,000 when the support is neither bedrock nor
        // frame. So a bedrock or frame spot loses only if it is more than 10,000 further in
        // squared distance. Returns null when no cell qualifies.
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        for (BlockPos feet : BlockPos.betweenClosed(
                portal.offset(-4, 1, -4), portal.offset(4, 8, 4))) {
            // Requires the head block to be inside the world's build height.
            if (!level.hasChunkAt(feet) || !level.isInWorldBounds(feet.above())) continue;
            BlockState below = level.getBlockState(feet.below());
            if (!level.getBlockState(feet).isAir() || !level.getBlockState(feet.above()).isAir()) continue;
            if (!below.is(Blocks.END_PORTAL_FRAME) && !below.isCollisionShapeFullBlock(level, feet.below())) continue;
            double score = feet.distToCenterSqr(player.position())
                    + (!below.is(Blocks.BEDROCK) && !below.is(Blocks.END_PORTAL_FRAME) ? 10_000 : 0);
            if (score < bestScore) {
                bestScore = score;
                best = feet.immutable();
            }
        }
        return best;
    }

    static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Scene>> it = SCENES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Scene> entry = it.next();
            Scene scene = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // A missing or dead player ends the scene at once. it.remove() keeps the iteration
            // valid while the entry is dropped.
            if (player == null || !player.isAlive()) {
                discard(scene);
                it.remove();
                continue;
            }
            // Mantém o jogador preso enquanto a cena dura.
            FinaleDirector.hold(player, server.overworld().getGameTime() + 100L + 1L);
            // age is raised before any check, so the first tick sees 1. Particles therefore fire
            // at ages 6, 12, … 54: nine bursts in total.
            int age = ++scene.age;
            if (age < 60 && age % 6 == 0) particles(scene);
            if (age == 20) { // 1s: endermen a até 96 blocos do portal são corrompidos
                Vec3 centre = Vec3.atCenterOf(scene.portal);
                // The box inflated by 96 is only a coarse filter; the predicate cuts it down to a
                // 96-block sphere around the portal's centre.
                for (EnderMan mob : scene.level.getEntitiesOfClass(EnderMan.class,
                        new AABB(scene.portal).inflate(96), e -> e.distanceToSqr(centre) <= 96.0 * 96.0)) {
                    MobCorruption.beginForced(mob, player);
                }
            }
            if (age == 40) { // 2s: a aparição surge perto do portal, encarando o jogador
                BlockPos feet = standSpot(scene.level, scene.portal, player);
                if (feet != null) {
                    Apparition figure = LastSeen.APPARITION.get().create(scene.level);
                    if (figure != null) {
                        figure.beginWatch(player.getUUID(), 600);   // Watch mode
                        // Places the figure on top of the support's collision shape. For a full
                        // block the top is 1, which puts y at feet.getY(). A shorter support
                        // lowers y accordingly.
                        double y = (feet.getY() - 1)
                                + scene.level.getBlockState(feet.below())
                                .getCollisionShape(scene.level, feet.below()).max(Direction.Axis.Y);
                        // Converts atan2 into Minecraft yaw, where 0 faces +Z. Example: a player
                        // due +Z of the block centre gives atan2 = 90°, and 90 − 90 = 0.
                        float yaw = (float) (Math.toDegrees(Math.atan2(
                                player.getZ() - feet.getZ() - 0.5,
                                player.getX() - feet.getX() - 0.5)) - 90.0);
                        figure.moveTo(feet.getX() + 0.5, y, feet.getZ() + 0.5, yaw, 0);
                        MobCorruption.face(figure, player);
                        // The figure is stored only if it was added to the world, so discard never
                        // touches an entity that was never spawned.
                        if (scene.level.addFreshEntity(figure)) scene.figure = figure;
                    }
                }
            }
            if (age == 80) {
                // The same garbled string goes to the player and to chatObserver when one is set.
                String line = CaedesName.prefix(player)
                        + Remnants.lightGarble("you shouldnt have done that",
                                scene.level.getRandom());
                player.sendSystemMessage(Component.literal(line)
                        .withStyle(ChatFormatting.GRAY));
                if (FinaleDirector.chatObserver != null) FinaleDirector.chatObserver.accept(player, line);
            }
            // The entry is not removed here. It ends at age 220, or on the first tick the player
            // is no longer found.
            if (age == 120) { // 6s: o jogador é expulso
                FinaleDirector.kick(player);
            }
            if (age >= 220) {
                discard(scene);
                it.remove();
            }
        }
    }

    /** The player takes no damage while a scene is running. */
    @SubscribeEvent
    public static void damage(LivingIncomingDamageEvent event) {
        // Cancels every damage event for the player while the entry exists, including ticks after
        // the kick until removal.
        if (event.getEntity() instanceof ServerPlayer player && SCENES.containsKey(player.getUUID())) {
            event.setCanceled(true);
        }
    }

    static void logout(ServerPlayer player) {
        // Removes the entry and drops the figure at once, instead of waiting for tick to notice
        // the missing player.
        Scene scene = SCENES.remove(player.getUUID());
        if (scene != null) discard(scene);
    }

    /** Current scene for the player (or null). */
    static Scene scene(ServerPlayer player) {
        return SCENES.get(player.getUUID());
    }

    static void discard(Scene scene) {
        if (scene.figure != null) scene.figure.discard();
    }

    static void reset() {
        // Discards every figure before clearing, so no apparition outlives its scene.
        SCENES.values().forEach(RelicPortalScene::discard);
        SCENES.clear();
    }

    /** Nearest end portal block within 16 blocks of the player, or null. */
    static BlockPos nearestPortal(ServerPlayer player) {
        BlockPos best = null;
        // Starts at 17² so any block within 16² beats it. The dist check trims the 33×33×33 cube
        // to a sphere. On ties, the first position in scan order is kept.
        double bestDist = 17.0 * 17.0;
        for (BlockPos pos : BlockPos.betweenClosed(
                player.blockPosition().offset(-16, -16, -16),
                player.blockPosition().offset(16, 16, 16))) {
            double dist = pos.distToCenterSqr(player.position());
            if (dist <= 16.0 * 16.0 && dist < bestDist
                    && player.serverLevel().hasChunkAt(pos)
                    && player.serverLevel().getBlockState(pos).is(Blocks.END_PORTAL)) {
                best = pos.immutable();
                bestDist = dist;
            }
        }
        return best;
    }
}
