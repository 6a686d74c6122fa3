package br.com.brivodex;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Mines one block at a time for a figure: the vanilla cracking decal shows progress and the
 * block falls only when measured progress reaches its break time. Also chooses which block
 * to cut. All methods run on the server thread.
 */
final class CaedesMiner {
    private BlockPos target;
    private int progress;
    private int total;
    private int lastStage = -1;

    boolean busy() {
        return target != null;
    }

    BlockPos target() {
        return target;
    }

    /** Ticks to break a block of this hardness, clamped to 2..60. */
    static int breakTicks(float hardness) {
        // Example: hardness 1.5 gives ceil(11.25) = 12 ticks; hardness 0 gives 2, and 8 or more
        // gives 60.
        return Mth.clamp((int) Math.ceil(hardness * 30f / 4f), 2, 60);
    }

    static boolean minable(ServerLevel level, BlockPos pos) {
        if (!level.isInWorldBounds(pos) || !level.hasChunkAt(pos)) return false;
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !state.getFluidState().isEmpty()) return false;
        if (state.getCollisionShape(level, pos).isEmpty()) return false; // nothing to cut through
        float h = state.getDestroySpeed(level, pos);
        // Negative hardness means unbreakable; anything above 20 is also left alone.
        if (h < 0f || h > 20f) return false;
        if (state.is(BlockTags.WITHER_IMMUNE) || state.is(BlockTags.DRAGON_IMMUNE)
                || state.is(BlockTags.BEDS)) return false;
        ForgottenPortalSavedData store = ForgottenPortalSavedData.get(level.getServer());
        var dim = level.dimension().location().toString();
        // Positions the portal store records, or whose floor it protects, are never cut.
        return store.at(dim, pos) == null && !store.protectsFloor(dim, pos);
    }

    /** Whether everything in the cells can be mined away to make room to descend or pass. */
    static boolean clearable(ServerLevel level, BlockPos... cells) {
        for (BlockPos cell : cells) {
            // Non-solid cells need no cutting, so only solid, unminable ones block.
            if (CaedesPath.solid(level, cell) && !minable(level, cell)) return false;
        }
        return true;
    }

    static BlockPos firstSolid(ServerLevel level, BlockPos... cells) {
        for (BlockPos cell : cells) if (CaedesPath.solid(level, cell)) return cell;
        return null;
    }

    /**
     * The next block to cut toward the player: straight down when the player is below, a
     * stairwell cut when the player is above, otherwise a block in the horizontal fan —
     * faces toward the player first, then any face.
     */
    static BlockPos choose(ServerLevel level, BlockPos feet, Player player) {
        int dy = Mth.floor(player.getY()) - feet.getY();
        double dx = player.getX() - (feet.getX() + 0.5);
        double dz = player.getZ() - (feet.getZ() + 0.5);
        double flat = Math.sqrt(dx * dx + dz * dz);
        Direction[] faces = Direction.Plane.HORIZONTAL.stream().toArray(Direction[]::new);
        // Sorted by descending projection on the direction to the player, so the face pointing
        // most toward them comes first.
        Arrays.sort(faces, (a, b) -> Double.compare(
                dx * b.getStepX() + dz * b.getStepZ(), dx * a.getStepX() + dz * a.getStepZ()));
        // Player two or more below, or one below and within 2.5 blocks flat. If the block below is
        // unminable, this falls through to the horizontal fan.
        if (dy <= -2 || (dy == -1 && flat < 2.5)) {
            if (minable(level, feet.below())) return feet.below(); // keep digging down
        } else if (dy >= 2 || (dy == 1 && flat < 2.5)) {
            for (Direction face : faces) { // stairwell toward the player: prefer facing them
                BlockPos foot = feet.relative(face);
                if (!CaedesPath.floor(level, foot)) continue;
                // Headroom above the figure's own head for the jump, then the two cells above the
                // step; the first solid one in this order is cut first.
                BlockPos[] cells = {feet.above(2), foot.above(), foot.above(2)};
                BlockPos solid = firstSolid(level, cells);
                if (solid != null && clearable(level, cells)) return solid;
            }
        }
        boolean blocked = false;
        for (int pass = 0; pass < 2; pass++) {
            for (Direction face : faces) {
                double along = dx * face.getStepX() + dz * face.getStepZ();
                // Pass 0 keeps only faces whose projection is at least 0.38 of the flat distance,
                // roughly within 68° of the player.
                if (pass == 0 && (along <= 0 || along < flat * 0.38)) continue; // forward cone first
                BlockPos[] cells = {feet.relative(face), feet.relative(face).above()};
                BlockPos solid = firstSolid(level, cells);
                if (solid == null) continue;
                if (clearable(level, cells)) return solid;
                blocked = true;
            }
            // Pass 1 tries every face, but only if pass 0 found an unminable obstruction. An empty
            // cone returns null.
            if (!blocked) return null; // widen to every face only if something unminable was in the way
        }
        return null;
    }

    /** Begins mining, returning false (and resetting nothing) if `pos` is no longer minable. */
    boolean begin(ServerLevel level, BlockPos pos) {
        if (!minable(level, pos)) return false;
        // Stored immutable so a mutable position passed in cannot move the target later.
        this.target = pos.immutable();
        this.progress = 0;
        this.lastStage = -1;
        this.total = breakTicks(level.getBlockState(pos).getDestroySpeed(level, pos));
        return true;
    }

    void cancel(Apparition mob, ServerLevel level) {
        // Stage -1 clears the cracking decal, which is keyed by this mob's id.
        if (target != null) level.destroyBlockProgress(mob.getId(), target, -1);
        target = null;
    }

    /** Advances one tick: cracking decal, swings and sound; true on the tick it breaks. */
    boolean tick(Apparition mob, ServerLevel level) {
        if (target == null) return false;
        if (!minable(level, target)) { // the world changed under the pick
            cancel(mob, level);
            return false;
        }
        BlockState state = level.getBlockState(target);
        progress++;
        // `total` is at least 2, so there is no division by zero. Example with total 12: progress
        // 6 gives stage 5; progress 12 gives 10, capped to 9.
        int stage = Math.min(9, progress * 10 / total);
        if (stage != lastStage) {
            level.destroyBlockProgress(mob.getId(), target, stage);
            lastStage = stage;
        }
        // Swing and hit sound on progress 1, 5, 9, … — every fourth tick, starting on the first.
        if (progress % 4 == 1) {
            mob.swing(InteractionHand.MAIN_HAND);
            SoundType sound = state.getSoundType();
            level.playSound(null, target, sound.getHitSound(), SoundSource.BLOCKS,
                    (sound.getVolume() + 1f) / 8f, sound.getPitch() * 0.5f);
        }
        if (progress < total) return false;
        level.destroyBlockProgress(mob.getId(), target, -1);
        level.levelEvent(2001, target, Block.getId(state)); // break particles and sound
        BlockRestorations.mine(level, mob.getUUID(), target);
        target = null;
        return true;
    }
}
