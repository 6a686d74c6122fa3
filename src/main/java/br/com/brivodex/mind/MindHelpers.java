/*
 * Raises sanity for warm meals, eating cake, picking berries, harvesting mature crops and memory
 * moments. Every path first passes allowed() and its own cooldown or rate limit, then goes through
 * gain. Break and right-click events never credit directly: they queue a Harvest snapshot, and the
 * player post-tick handler compares the block afterwards to decide whether a harvest or bite
 * actually happened. All per-player state lives in MindSystem.Runtime and is timed in overworld
 * game ticks. nearMusic separately reports a playing jukebox within 8 blocks.
 */
package br.com.brivodex.mind;

import java.util.ArrayDeque;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Recovery bonuses and positive moments. */
public final class MindHelpers {
    /**
     * Item tag whose members count as warm meals when a player finishes eating them.
     */
    static final TagKey<Item> WARM_MEALS =
            TagKey.create(Registries.ITEM, Mind.id("mind_warm_meals"));
    /**
     * Ticks at 20 per second: meals credit at most every 2 minutes, memories every 5 minutes, and
     * garden harvests are counted over a 1-minute window.
     */
    static final long MEAL_COOLDOWN = 2400L;
    static final long MEMORY_COOLDOWN = 6000L;
    static final long GARDEN_WINDOW = 1200L;

    /**
     * food holds the player's food level at click time and is used only for cake. Exactly one of
     * cake or berries is set for right-clicks, and both are false for block breaks.
     */
    record Harvest(BlockPos pos, BlockState state, int food, boolean cake, boolean berries) {
    }

    private static boolean allowed(ServerPlayer player) {
        return MindConfig.enabled()
                && player.isAlive()
                && !player.isSpectator()
                && !MindApi.hooks().frozen(player);
    }

    /**
     * Uses overworld time so cooldowns run on one clock whichever dimension the player is in.
     */
    private static long now(ServerPlayer player) {
        return player.server.overworld().getGameTime();
    }

    /**
     * Clamps the new sanity, marks the runtime as gained and recovering, and notifies MindSystem
     * through changed.
     */
    private static void gain(ServerPlayer player, float amount, String kind) {
        MindSystem.Runtime runtime = MindSystem.runtime(player);
        MindData data = MindSystem.data(player);
        data.sanity = MindLogic.clampSanity(data.sanity + amount);
        runtime.gained = true;
        runtime.recovering = true;
        MindSystem.changed(player);

        long now = now(player);
        // Shows the action-bar message at most once per 400 ticks (20 s). Long.MIN_VALUE marks
        // "never shown" and is tested separately because now minus MIN_VALUE would overflow.
        if (runtime.lastHelperMessage == Long.MIN_VALUE || now - runtime.lastHelperMessage >= 20L * 20L) {
            player.displayClientMessage(Component.translatable(Mind.key("comfort." + kind))
                    .withStyle(ChatFormatting.GRAY), true);
            runtime.lastHelperMessage = now;
        }
    }

    /** Grants a memory moment if its own cooldown allows it. */
    public static void remember(ServerPlayer player) {
        if (!allowed(player)) {
            return;
        }
        MindSystem.Runtime runtime = MindSystem.runtime(player);
        long now = now(player);
        if (now < runtime.nextMemory) {
            return;
        }
        // For example, a memory at tick 10000 blocks the next one until tick 16000, then grants 4
        // sanity.
        runtime.nextMemory = now + MEMORY_COOLDOWN;
        gain(player, 4F, "memories");
    }

    static void meal(ServerPlayer player) {
        if (!allowed(player)) {
            return;
        }
        MindSystem.Runtime runtime = MindSystem.runtime(player);
        long now = now(player);
        if (now < runtime.nextMeal) {
            return;
        }
        // The cooldown is set before gain, so a meal at tick 3000 blocks further meal credit until
        // tick 5400.
        runtime.nextMeal = now + MEAL_COOLDOWN;
        gain(player, 3F, "meal");
    }

    private static void garden(ServerPlayer player) {
        if (!allowed(player)) {
            return;
        }
        // Sliding window of credited harvest times, oldest first.
        ArrayDeque<Long> times = MindSystem.runtime(player).harvests;
        long now = now(player);
        // Drops entries at least 1200 ticks old; at now = 5000, entries at 3800 and earlier go.
        while (!times.isEmpty() && now - times.peekFirst() >= GARDEN_WINDOW) {
            times.removeFirst();
        }
        // At most 5 credited harvests per window, each worth 1 sanity. A refused harvest is not
        // recorded, so it does not extend the window.
        if (times.size() >= 5) {
            return;
        }
        times.addLast(now);
        gain(player, 1F, "garden");
    }

    @SubscribeEvent
    public void eaten(LivingEntityUseItemEvent.Finish event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getItem().is(WARM_MEALS)) {
            meal(player);
        }
    }

    /**
     * Crops count at max age, nether wart and sweet berry bushes at age 3, and melon and pumpkin
     * blocks always.
     */
    static boolean mature(BlockState state) {
        return state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state)
                || state.is(Blocks.NETHER_WART) && state.getValue(NetherWartBlock.AGE) == 3
                || state.is(Blocks.SWEET_BERRY_BUSH) && state.getValue(SweetBerryBushBlock.AGE) == 3
                || state.is(Blocks.MELON) || state.is(Blocks.PUMPKIN);
    }

    /**
     * Lowest priority lets other handlers cancel first, and cancelled breaks are ignored.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void broken(BlockEvent.BreakEvent event) {
        if (!event.isCanceled()
                && event.getPlayer() instanceof ServerPlayer player
                && allowed(player)
                && mature(event.getState())) {
            // Stores the state as it was before the break, with immutable positions so later
            // mutation cannot alter the queued entry. The tick handler credits the harvest only if
            // the block has since changed.
            queue(player, new Harvest(event.getPos().immutable(), event.getState(), 0, false, false));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void clicked(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled()
                || event.getUseBlock() == TriState.FALSE
                || !(event.getEntity() instanceof ServerPlayer player)
                || !allowed(player)) {
            return;
        }
        BlockState state = player.level().getBlockState(event.getPos());
        // Cake counts only when the player can eat now, since a bite is detected by the food level
        // rising.
        boolean cake = state.getBlock() instanceof CakeBlock && player.canEat(false);
        boolean berries = state.is(Blocks.SWEET_BERRY_BUSH) && mature(state);
        if (cake || berries) {
            // Records the food level before the bite for the comparison in tick.
            queue(player, new Harvest(event.getPos().immutable(), state, player.getFoodData().getFoodLevel(), cake, berries));
        }
    }

    private static void queue(ServerPlayer player, Harvest harvest) {
        List<Harvest> pending = MindSystem.runtime(player).pendingHarvests;
        // Caps the queue at 64 entries and keeps one per position, so repeated clicks on one block
        // queue it once.
        if (pending.size() >= 64 || pending.stream().anyMatch(h -> h.pos.equals(harvest.pos))) {
            return;
        }
        pending.add(harvest);
    }

    @SubscribeEvent
    public void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        List<Harvest> pending = MindSystem.runtime(player).pendingHarvests;
        // Iterates a copy so entries can be removed from the live list. Every entry is removed
        // after one check, even when its chunk is not loaded.
        for (Harvest harvest : List.copyOf(pending)) {
            pending.remove(harvest);
            if (!player.level().hasChunkAt(harvest.pos)) {
                continue;
            }
            BlockState after = player.level().getBlockState(harvest.pos);
            if (harvest.cake) {
                // A cake bite counts as a meal only if food rose and the cake block changed; the
                // meal cooldown still applies.
                if (player.getFoodData().getFoodLevel() > harvest.food && !after.equals(harvest.state)) {
                    meal(player);
                }
            } else if (harvest.berries) {
                // Berries count when the bush is still there but its age dropped below 3, meaning
                // they were picked.
                if (after.is(Blocks.SWEET_BERRY_BUSH) && after.getValue(SweetBerryBushBlock.AGE) < 3) {
                    garden(player);
                }
            } else if (!after.equals(harvest.state)) {
                garden(player);
            }
        }
    }

    static boolean nearMusic(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Arithmetic shift by 4 turns block coordinates into chunk coordinates, rounding down for
        // negatives too. At x = 20, chunks 0 (from 12) through 1 (from 28) are scanned.
        int minX = (int) Math.floor(player.getX() - 8) >> 4;
        int maxX = (int) Math.floor(player.getX() + 8) >> 4;
        int minZ = (int) Math.floor(player.getZ() - 8) >> 4;
        int maxZ = (int) Math.floor(player.getZ() + 8) >> 4;

        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                // getChunkNow returns null for chunks not currently loaded, so the scan never
                // loads chunks.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    // 64.0 is 8 squared, measured from the player's position to the jukebox block
                    // centre.
                    if (blockEntity instanceof JukeboxBlockEntity jukebox
                            && jukebox.getSongPlayer().isPlaying()
                            && jukebox.getBlockPos().distToCenterSqr(player.position()) <= 64.0D) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
