/*
 * Turns a bed into a linked pair of fluid-filled portals between the overworld and
 * DreamDirector.OLD_WORLD_LEVEL, and undoes it later. Right-clicking a bed with the activator item
 * checks a clear area around it and finds a matching area near the other level's spawn. It then
 * snapshots both areas into ForgottenPortalSavedData, removes the bed and builds a frame with
 * fluid on each side. Each player tick sends players touching the fluid across and records where
 * they entered. Breaking a frame with the right tool, or a bucket removal queued for the server
 * tick, restores both snapshots and returns travelers. The other handlers cancel block placement,
 * pistons and explosions that would touch a registered cell.
 */
package br.com.brivodex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ForgottenPortalSystem {
    /**
     * Footprint sizes: the 4-block side runs along the bed's axis and the 3-block side across it.
     */
    private static final int PORTAL_WIDTH = 3;
    private static final int PORTAL_LENGTH = 4;
    /**
     * Ticks left before each player may travel again, keyed by UUID. The map is static, so every
     * instance shares it. A missing entry means no cooldown, because entries are removed when they
     * run out and on logout.
     */
    private static final Map<UUID, Integer> TRAVEL_COOLDOWNS = new HashMap<>();

    /**
     * Skips ticks off a cooldown. A result at or below zero removes the entry, so 50 minus 30
     * leaves 20 but 50 minus 60 clears it.
     */
    void advanceTravelCooldownForTest(ServerPlayer player, int ticks) {
        int remaining = TRAVEL_COOLDOWNS.getOrDefault(player.getUUID(), 0) - ticks;
        if (remaining <= 0) {
            TRAVEL_COOLDOWNS.remove(player.getUUID());
        } else {
            TRAVEL_COOLDOWNS.put(player.getUUID(), remaining);
        }
    }

    @SubscribeEvent
    public void useBed(PlayerInteractEvent.RightClickBlock event) {
        // Only the server side builds portals and saved data.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        ItemStackLike held = ItemStackLike.of(event.getItemStack());
        BlockState clickedState = event.getLevel().getBlockState(event.getPos());
        // Clicks on portal fluid are left alone, so the fluid cells never start a new portal.
        if (isPortalFluid(event.getLevel().getFluidState(event.getPos()).getType())) {
            return;
        }
        if (!clickedState.is(BlockTags.BEDS) || !held.isActivator()) {
            return;
        }

        ServerLevel source = player.serverLevel();
        // The click is consumed here so the bed's normal use does not also run.
        if (DaviMine.insideMine(source, event.getPos())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
            player.displayClientMessage(Component.literal("The bed will not take here. Something below is already full."), true);
            return;
        }
        // The foot is the clicked block, or one step against FACING when the head was clicked.
        // FACING points from foot to head, so the head is found again from the foot.
        BlockPos foot = clickedState.getValue(BedBlock.PART) == BedPart.FOOT
                ? event.getPos()
                : event.getPos().relative(clickedState.getValue(BedBlock.FACING).getOpposite());
        BlockPos head = foot.relative(source.getBlockState(foot).getValue(BedBlock.FACING));
        BedState bed = new BedState(foot, head);
        Area sourceArea = areaForBed(source, bed);
        // The old world leads to the overworld, and every other dimension leads to the old world.
        ResourceKey<Level> destinationKey = source.dimension().equals(DreamDirector.OLD_WORLD_LEVEL)
                ? Level.OVERWORLD
                : DreamDirector.OLD_WORLD_LEVEL;
        ServerLevel destination = source.getServer().getLevel(destinationKey);
        // Every refusal cancels with CONSUME, so a failed attempt never falls through to the bed's
        // default behaviour.
        if (destination == null || sourceArea == null || !validArea(source, sourceArea, bed)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
            player.displayClientMessage(Component.literal("The bed needs a clear space around it before the passage can open."), true);
            return;
        }

        // The source axis is passed on, so both portals are oriented the same way.
        Area destinationArea = findDestinationArea(destination, sourceArea.axis);
        if (destinationArea == null) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
            player.displayClientMessage(Component.literal("The passage could not find a safe place on the other side."), true);
            return;
        }

        // Snapshots are taken before any block changes, so a restore puts back the original
        // blocks, including the bed.
        List<ForgottenPortalSavedData.SavedBlock> sourceSnapshot = snapshot(source, sourceArea);
        List<ForgottenPortalSavedData.SavedBlock> destinationSnapshot = snapshot(destination, destinationArea);
        ForgottenPortalSavedData data = ForgottenPortalSavedData.get(source.getServer());
        data.create(source.dimension().location().toString(), sourceArea.anchor, destination.dimension().location().toString(),
                destinationArea.anchor, sourceArea.axis, sourceSnapshot, destinationSnapshot);

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The activator is used up except in creative mode.
        if (!player.getAbilities().instabuild) {
            event.getItemStack().shrink(1);
        }
        source.setBlock(foot, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        source.setBlock(head, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        // placePortal writes fluid into the two interior cells, which are the cells the bed halves
        // just left.
        placePortal(source, sourceArea);
        placePortal(destination, destinationArea);
        source.playSound(null, foot, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.6F, 0.65F);
        player.displayClientMessage(Component.literal("The bed sinks without a sound. Dark water fills the space it left behind."), true);
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The cooldown counts down before the check, so a value of 50 is removed on the 50th
        // following tick, and the player may travel on that same tick.
        Integer cooldown = TRAVEL_COOLDOWNS.get(player.getUUID());
        if (cooldown != null) {
            if (cooldown <= 1) {
                TRAVEL_COOLDOWNS.remove(player.getUUID());
            } else {
                TRAVEL_COOLDOWNS.put(player.getUUID(), cooldown - 1);
            }
        }
        if (player.level().isClientSide() || TRAVEL_COOLDOWNS.containsKey(player.getUUID())) {
            return;
        }

        BlockPos fluidPos = touchingPortal(player);
        if (fluidPos == null) {
            return;
        }

        ForgottenPortalSavedData data = ForgottenPortalSavedData.get(player.server);
        String dimension = player.serverLevel().dimension().location().toString();
        // The pair is found by the fluid cell's dimension and position, so stray portal fluid
        // outside a registered pair does nothing.
        ForgottenPortalSavedData.Pair pair = data.at(dimension, fluidPos);
        if (pair == null) {
            return;
        }

        ResourceKey<Level> targetKey = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(pair.otherDimension(dimension)));
        ServerLevel target = player.server.getLevel(targetKey);
        if (target == null) {
            return;
        }
        Vec3 arrival = safeArrival(target, pair.otherCenter(dimension));
        if (arrival == null) {
            return;
        }
        // The stored origin is read before teleporting, because it decides below whether this trip
        // starts or ends a journey.
        ForgottenPortalSavedData.TravelOrigin origin = data.traveler(pair, player.getUUID());
        ForgottenPortalSavedData.TravelOrigin enteredFrom = new ForgottenPortalSavedData.TravelOrigin(
                dimension, player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        // A failed teleport returns before any record or cooldown is written.
        if (!player.teleportTo(target, arrival.x, arrival.y, arrival.z, Set.of(), player.getYRot(), player.getXRot())) {
            return;
        }
        // The first crossing records where the player entered. A later crossing from the other
        // dimension means the player is going home, so the record is dropped. While a record
        // exists, restorePair knows to send that player back.
        if (origin == null) {
            data.setTraveler(pair, player.getUUID(), enteredFrom);
        } else if (!origin.dimension().equals(dimension)) {
            data.clearTraveler(pair, player.getUUID());
        }
        // 50 ticks stop the player bouncing straight back through the fluid on the other side.
        TRAVEL_COOLDOWNS.put(player.getUUID(), 50);
        target.playSound(null, BlockPos.containing(arrival), SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.55F, 0.72F);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the entry here keeps the static map from growing, and a player logs back in
        // without a cooldown.
        TRAVEL_COOLDOWNS.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void recoverOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ForgottenPortalSavedData data = ForgottenPortalSavedData.get(player.server);
        // A recovery is a saved return position for this player. When this login cannot find a
        // safe spot, it is kept and tried again at the next login.
        ForgottenPortalSavedData.TravelOrigin recovery = data.recovery(player.getUUID());
        if (recovery == null) {
            return;
        }
        ServerLevel target = player.server.getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(recovery.dimension())));
        if (target == null) {
            return;
        }
        BlockPos near = BlockPos.containing(recovery.x(), recovery.y(), recovery.z());
        // Loading the chunk first means the safety check reads real blocks.
        target.getChunkAt(near);
        Vec3 safe = safeArrivalNear(target, near);
        if (safe != null && player.teleportTo(target, safe.x, safe.y, safe.z, Set.of(), recovery.yaw(), recovery.pitch())) {
            data.clearRecovery(player.getUUID());
        }
    }

    @SubscribeEvent
    public void detectCollectedPortalFluid(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        ForgottenPortalSavedData data = ForgottenPortalSavedData.get(server);
        for (ForgottenPortalSavedData.Pair pair : data.pendingRemovals()) {
            restorePair(server, data, pair);
        }
    }

    @SubscribeEvent
    public void noBuildingInPortal(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ForgottenPortalSavedData data = ForgottenPortalSavedData.get(level.getServer());
        if (data.at(level.dimension().location().toString(), event.getPos()) != null) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onPiston(PistonEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        PistonStructureResolver resolver = event.getStructureHelper();
        if (resolver == null) {
            return;
        }
        // resolve() fills the push and destroy lists that the checks below read.
        resolver.resolve();
        // The push is cancelled if it would touch a protected cell in any of these ways: the
        // piston itself, its face, a pushed block, the cell that block moves into, or a block it
        // destroys.
        if (protectedCell(level, event.getPos())
                || protectedCell(level, event.getFaceOffsetPos())
                || resolver.getToPush().stream().anyMatch(pos -> protectedCell(level, pos)
                || protectedCell(level, pos.relative(resolver.getPushDirection())))
                || resolver.getToDestroy().stream().anyMatch(pos -> protectedCell(level, pos))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Only protected positions are taken out of the blast list, so the rest of the
            // explosion still happens.
            event.getAffectedBlocks().removeIf(pos -> protectedCell(level, pos));
        }
    }

    /**
     * Returns true for protected floor cells, registered portal cells and every snapshot position
     * of every pair in this dimension. Together these cover the whole saved volume of each portal.
     * The scan over all pairs is linear.
     */
    static boolean protectedCell(ServerLevel level, BlockPos pos) {
        ForgottenPortalSavedData data = ForgottenPortalSavedData.get(level.getServer());
        String dimension = level.dimension().location().toString();
        if (data.protectsFloor(dimension, pos) || data.at(dimension, pos) != null) {
            return true;
        }
        for (ForgottenPortalSavedData.Pair pair : data.all()) {
            // && binds tighter than ||, so each snapshot is matched only against its own side's
            // dimension.
            if (pair.sourceDimension.equals(dimension)
                    && pair.sourceSnapshot.stream().anyMatch(block -> block.pos().equals(pos))
                    || pair.destinationDimension.equals(dimension)
                    && pair.destinationSnapshot.stream().anyMatch(block -> block.pos().equals(pos))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The restore runs later, from detectCollectedPortalFluid, on the server tick.
     */
    static void queueBucketRemoval(ServerLevel level, BlockPos pos) {
        ForgottenPortalSavedData data = ForgottenPortalSavedData.get(level.getServer());
        ForgottenPortalSavedData.Pair pair = data.at(level.dimension().location().toString(), pos);
        if (pair != null) {
            data.queueRemoval(pair);
        }
    }

    /**
     * Writes the overworld side's centre into the bucket's custom data as SiteDim and a packed
     * Site long. A pair with no overworld side leaves the bucket unchanged.
     */
    static void stampBucket(ServerLevel level, BlockPos pos, ItemStack bucket) {
        ForgottenPortalSavedData.Pair pair = ForgottenPortalSavedData.get(level.getServer())
                .at(level.dimension().location().toString(), pos);
        if (pair == null) {
            return;
        }
        String dimension;
        BlockPos site;
        if (pair.sourceDimension.equals(Level.OVERWORLD.location().toString())) {
            dimension = pair.sourceDimension;
            site = pair.sourceCenter;
        } else if (pair.destinationDimension.equals(Level.OVERWORLD.location().toString())) {
            dimension = pair.destinationDimension;
            site = pair.destinationCenter;
        } else {
            return;
        }
        CustomData.update(
                DataComponents.CUSTOM_DATA,
                bucket,
                tag -> {
                    tag.putString("SiteDim", dimension);
                    tag.putLong("Site", site.asLong());
                }
        );
    }

    /**
     * Sends the player across through a fallback chain. It tries the given site first, then an
     * overworld respawn point, then the surface at world spawn. If nothing passes the safety
     * check, it uses the bare surface block. It returns false only when the teleport itself fails.
     */
    static boolean sendToOverworld(ServerPlayer player, String siteDimension, BlockPos site) {
        MinecraftServer server = player.server;
        ServerLevel target = server.overworld();
        Vec3 arrival = null;
        if (siteDimension != null && site != null) {
            ServerLevel siteLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(siteDimension)));
            if (siteLevel != null) {
                arrival = safeArrival(siteLevel, site);
                if (arrival != null) {
                    // When the site check succeeds, target becomes the site's level rather than
                    // the overworld.
                    target = siteLevel;
                }
            }
        }
        if (arrival == null) {
            target = server.overworld();
            BlockPos respawn = player.getRespawnPosition();
            if (respawn != null && Level.OVERWORLD.equals(player.getRespawnDimension())) {
                arrival = safeArrivalNear(target, respawn);
            }
        }
        if (arrival == null) {
            BlockPos spawn = target.getSharedSpawnPos();
            target.getChunkAt(spawn);
            BlockPos surface = target.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn);
            arrival = safeArrivalNear(target, surface);
            if (arrival == null) {
                // This last fallback skips the safety check, so a destination is always chosen.
                arrival = Vec3.atBottomCenterOf(surface);
            }
        }
        if (!player.teleportTo(target, arrival.x, arrival.y, arrival.z, Set.of(), player.getYRot(), player.getXRot())) {
            return false;
        }
        TRAVEL_COOLDOWNS.put(player.getUUID(), 50);
        target.playSound(null, BlockPos.containing(arrival), SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.55F, 0.72F);
        return true;
    }

    /**
     * The offset cancels safeArrival's own (-2, 1, 1) shift, so the search centres on the given
     * position. For example, (10,64,10) becomes anchor (12,63,9), whose reference is back at
     * (10,64,10).
     */
    static Vec3 safeArrivalNear(ServerLevel level, BlockPos target) {
        return safeArrival(level, target.offset(2, -1, -1));
    }

    @SubscribeEvent
    public void preventHalfBrokenPortal(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        String dimension = level.dimension().location().toString();
        ForgottenPortalSavedData data = ForgottenPortalSavedData.get(level.getServer());
        ForgottenPortalSavedData.Pair pair = data.at(dimension, event.getPos());
        if (pair == null) {
            // Breaks of protected floor cells outside the portal cells are refused as well.
            if (data.protectsFloor(dimension, event.getPos())) {
                event.setCanceled(true);
            }
            return;
        }
        boolean portalFrame = isPortalFrame(event.getState());
        // Every break in a portal cell is cancelled, so a portal is never left half broken. Only a
        // frame block broken in creative mode or with the correct tool goes on to take down the
        // whole pair.
        event.setCanceled(true);
        if (!portalFrame) {
            return;
        }
        Player player = event.getPlayer();
        if (!player.getAbilities().instabuild && !player.getMainHandItem().isCorrectToolForDrops(event.getState())) {
            return;
        }
        restorePair(level.getServer(), data, pair);
        // Survival players get a fragment in place of the frame block's normal drop.
        if (!player.getAbilities().instabuild) {
            ItemEntity fragment = new ItemEntity(level, event.getPos().getX() + 0.5, event.getPos().getY() + 0.5,
                    event.getPos().getZ() + 0.5, new ItemStack(ForgotItems.FRAGMENT.get()));
            fragment.setDefaultPickUpDelay();
            level.addFreshEntity(fragment);
        }
    }

    /**
     * Puts back both snapshots, then queues recoveries for the pair's travelers. It then teleports
     * each online traveler back to where they entered. Travelers who arrive have their queued
     * recovery taken, so only those still away keep one for recoverOnLogin. The pair is removed
     * last, because the traveler records belong to it.
     */
    static void restorePair(MinecraftServer server, ForgottenPortalSavedData data, ForgottenPortalSavedData.Pair pair) {
        restore(server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(pair.sourceDimension))), pair.sourceSnapshot);
        restore(server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(pair.destinationDimension))), pair.destinationSnapshot);
        data.queueRecoveries(pair);
        Map<UUID, ForgottenPortalSavedData.TravelOrigin> travelers = new HashMap<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ForgottenPortalSavedData.TravelOrigin origin = data.traveler(pair, player.getUUID());
            if (origin == null) {
                continue;
            }
            ServerLevel target = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(origin.dimension())));
            if (target == null) {
                continue;
            }
            BlockPos near = BlockPos.containing(origin.x(), origin.y(), origin.z());
            target.getChunkAt(near);
            Vec3 safe = safeArrivalNear(target, near);
            if (safe != null && player.teleportTo(target, safe.x, safe.y, safe.z, Set.of(), origin.yaw(), origin.pitch())) {
                travelers.put(player.getUUID(), origin);
            }
        }
        travelers.keySet().forEach(data::takeRecovery);
        data.remove(pair);
    }

    /**
     * Block states are placed in a first pass and block entities loaded in a second. Each entity
     * therefore lands on its already-restored state. A level that no longer exists is skipped.
     */
    private static void restore(ServerLevel level, List<ForgottenPortalSavedData.SavedBlock> snapshot) {
        if (level == null) {
            return;
        }
        for (ForgottenPortalSavedData.SavedBlock saved : snapshot) {
            level.getChunkAt(saved.pos());
            level.setBlock(saved.pos(), saved.state(), Block.UPDATE_CLIENTS);
        }
        for (ForgottenPortalSavedData.SavedBlock saved : snapshot) {
            if (saved.blockEntity() != null) {
                BlockEntity entity = BlockEntity.loadStatic(
                        saved.pos(),
                        saved.state(),
                        saved.blockEntity(),
                        level.registryAccess()
                );
                if (entity != null) {
                    level.setBlockEntity(entity);
                }
            }
        }
    }

    /**
     * The anchor is the footprint's minimum corner, one block below the bed. Example: foot
     * (5,64,10) with head (6,64,10) gives axis X and anchor (4,63,9). The footprint is then x 4..7
     * and z 9..11, and the bed halves sit in the two interior cells.
     */
    private static Area areaForBed(ServerLevel level, BedState bed) {
        Direction.Axis axis = level.getBlockState(bed.foot).getValue(BedBlock.FACING).getAxis();
        int minX = Math.min(bed.foot.getX(), bed.head.getX()) - 1;
        int minZ = Math.min(bed.foot.getZ(), bed.head.getZ()) - 1;
        return new Area(new BlockPos(minX, bed.foot.getY() - 1, minZ), axis);
    }

    /**
     * Checks four layers of the footprint. Every cell must be in bounds with no fluid and no block
     * entity, except the bed's own. The floor layer must be full collision blocks. The three
     * layers above must be air or replaceable, with the bed cells allowed. A null bed means a
     * destination check with no exceptions.
     */
    private static boolean validArea(ServerLevel level, Area area, BedState bed) {
        int width = area.axis == Direction.Axis.X ? PORTAL_LENGTH : PORTAL_WIDTH;
        int length = area.axis == Direction.Axis.Z ? PORTAL_LENGTH : PORTAL_WIDTH;
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < length; z++) {
                for (int dy = 0; dy <= 3; dy++) {
                    BlockPos pos = area.anchor.offset(x, dy, z);
                    if (!level.isInWorldBounds(pos) || !level.getFluidState(pos).isEmpty()) {
                        return false;
                    }
                    level.getChunkAt(pos);
                    BlockEntity entity = level.getBlockEntity(pos);
                    if (entity != null && (bed == null || (!pos.equals(bed.foot) && !pos.equals(bed.head)))) {
                        return false;
                    }
                    BlockState state = level.getBlockState(pos);
                    if (dy == 0) {
                        if (!state.isCollisionShapeFullBlock(level, pos)) {
                            return false;
                        }
                    } else if (bed != null && (pos.equals(bed.foot) || pos.equals(bed.head))) {
                        continue;
                    } else if (!state.isAir() && !state.canBeReplaced()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Searches square rings around the shared spawn, out to radius 32, which is a 65 by 65 area.
     * The first valid candidate wins, so nearer columns are preferred.
     */
    private static Area findDestinationArea(ServerLevel level, Direction.Axis axis) {
        BlockPos spawn = level.getSharedSpawnPos();
        for (int radius = 0; radius <= 32; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Only the ring's edge is visited, so each column is tried once.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    BlockPos column = new BlockPos(spawn.getX() + dx, level.getMinBuildHeight(), spawn.getZ() + dz);
                    level.getChunkAt(column);
                    BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
                    // The heightmap gives the first free block above the surface. One below makes
                    // the surface block the floor layer, and the x-1, z-1 shift puts the surface
                    // column at an interior cell.
                    Area candidate = new Area(new BlockPos(surface.getX() - 1, surface.getY() - 1, surface.getZ() - 1), axis);
                    if (validArea(level, candidate, null)) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Covers the same cells in the same order as validArea. It saves each block state and, where
     * present, the block entity's full tag.
     */
    private static List<ForgottenPortalSavedData.SavedBlock> snapshot(ServerLevel level, Area area) {
        List<ForgottenPortalSavedData.SavedBlock> result = new ArrayList<>();
        int width = area.axis == Direction.Axis.X ? PORTAL_LENGTH : PORTAL_WIDTH;
        int length = area.axis == Direction.Axis.Z ? PORTAL_LENGTH : PORTAL_WIDTH;
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < length; z++) {
                for (int dy = 0; dy <= 3; dy++) {
                    BlockPos pos = area.anchor.offset(x, dy, z);
                    BlockEntity be = level.getBlockEntity(pos);
                    CompoundTag tag = be == null ? null : be.saveWithFullMetadata(level.registryAccess());
                    result.add(new ForgottenPortalSavedData.SavedBlock(pos, level.getBlockState(pos), tag));
                }
            }
        }
        return result;
    }

    /**
     * The floor is left as it is. On the layer above, the border cells become frame and the
     * interior cells become fluid. The two layers above that are cleared to air.
     */
    private static void placePortal(ServerLevel level, Area area) {
        int width = area.axis == Direction.Axis.X ? PORTAL_LENGTH : PORTAL_WIDTH;
        int length = area.axis == Direction.Axis.Z ? PORTAL_LENGTH : PORTAL_WIDTH;
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < length; z++) {
                boolean border = x == 0 || x == width - 1 || z == 0 || z == length - 1;
                BlockPos portalBlock = area.anchor.offset(x, 1, z);
                level.setBlock(portalBlock, border
                        ? OldBlocks.OLD_PORTAL_FRAME.get().defaultBlockState()
                        : ForgottenPortalFluids.BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
                for (int dy = 2; dy <= 3; dy++) {
                    BlockPos above = area.anchor.offset(x, dy, z);
                    if (!level.getBlockState(above).isAir()) {
                        level.setBlock(above, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /**
     * Checks the feet block and the blocks below and above it, returning the lowest one holding
     * portal fluid.
     */
    private static BlockPos touchingPortal(ServerPlayer player) {
        BlockPos feet = player.blockPosition();
        for (int dy = -1; dy <= 1; dy++) {
            BlockPos base = feet.offset(0, dy, 0);
            if (isPortalFluid(player.serverLevel().getFluidState(base).getType())) {
                return base;
            }
        }
        return null;
    }

    /**
     * Looks for a standing spot on one Y level, starting at the anchor offset by (-2, 1, 1). It
     * walks square rings out to radius 3, a 7 by 7 area, and returns the bottom centre of the
     * first safe block, or null.
     */
    static Vec3 safeArrival(ServerLevel level, BlockPos anchor) {
        level.getChunkAt(anchor);
        BlockPos reference = anchor.offset(-2, 1, 1);
        for (int radius = 0; radius <= 3; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    BlockPos feet = reference.offset(dx, 0, dz);
                    if (DreamDirector.safeStanding(level, feet)) {
                        return Vec3.atBottomCenterOf(feet);
                    }
                }
            }
        }
        return null;
    }

    /**
     * True for any cell of the footprint on the layer above the anchor, frame or fluid.
     */
    static boolean isPortalStructureCell(BlockPos anchor, BlockPos pos, Direction.Axis axis) {
        if (pos.getY() != anchor.getY() + 1) {
            return false;
        }
        int width = axis == Direction.Axis.X ? PORTAL_LENGTH : PORTAL_WIDTH;
        int length = axis == Direction.Axis.Z ? PORTAL_LENGTH : PORTAL_WIDTH;
        return pos.getX() >= anchor.getX() && pos.getX() < anchor.getX() + width
                && pos.getZ() >= anchor.getZ() && pos.getZ() < anchor.getZ() + length;
    }

    /**
     * True only for the two fluid cells. With axis X and anchor (4,63,9), these are (5,64,10) and
     * (6,64,10).
     */
    static boolean isPortalCell(BlockPos anchor, BlockPos pos, Direction.Axis axis) {
        if (pos.getY() != anchor.getY() + 1) {
            return false;
        }
        return axis == Direction.Axis.X
                ? pos.getX() >= anchor.getX() + 1 && pos.getX() <= anchor.getX() + 2 && pos.getZ() == anchor.getZ() + 1
                : pos.getZ() >= anchor.getZ() + 1 && pos.getZ() <= anchor.getZ() + 2 && pos.getX() == anchor.getX() + 1;
    }

    private static boolean isPortalFluid(Fluid fluid) {
        return fluid == ForgottenPortalFluids.SOURCE.get() || fluid == ForgottenPortalFluids.FLOWING.get();
    }

    private static boolean isPortalFrame(BlockState state) {
        // Crying obsidian counts as a frame block too when a player breaks a portal cell.
        return state.is(OldBlocks.OLD_PORTAL_FRAME.get()) || state.is(Blocks.CRYING_OBSIDIAN);
    }

    /**
     * The anchor is the minimum corner at floor level. The axis decides which side gets the length
     * of 4.
     */
    private record Area(BlockPos anchor, Direction.Axis axis) {}

    private record BedState(BlockPos foot, BlockPos head) {}

    private record ItemStackLike(ItemStack stack) {
        static ItemStackLike of(ItemStack stack) {
            return new ItemStackLike(stack);
        }

        boolean isActivator() {
            return stack.is(ForgotItems.ACTIVATOR.get());
        }
    }
}
