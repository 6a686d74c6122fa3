package br.com.brivodex.mind;

import br.com.brivodex.mind.photo.PhotoRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The integration surface for supporting mods. The sanity and fatigue
 * mutators do nothing while {@link MindConfig#enabled} is false.
 */
public final class MindApi
{
    /**
     * Used whenever null is passed to setHooks, so hooks() never returns null.
     */
    private static final MindHooks DEFAULT_HOOKS = new MindHooks() {};
    /**
     * Volatile, so hooks set on one thread are seen by readers on other threads.
     */
    private static volatile MindHooks hooks = DEFAULT_HOOKS;

    private MindApi() {}

    /** The old photo with the given id; empty when there is none. */
    public static net.minecraft.world.item.ItemStack oldPhoto(String id)
    {
        return br.com.brivodex.mind.photo.PhotoRegistry.oldPhoto(id);
    }

    public static void setHooks(MindHooks newHooks)
    {
        hooks = newHooks == null ? DEFAULT_HOOKS : newHooks;
    }

    public static MindHooks hooks()
    {
        return hooks;
    }

    public static float sanity(Player player)
    {
        return MindSystem.data(player).sanity;
    }

    public static float fatigue(Player player)
    {
        return MindSystem.data(player).fatigue;
    }

    public static int fatigueStage(Player player)
    {
        return MindLogic.fatigueStage(fatigue(player));
    }

    public static int sanityTier(Player player)
    {
        return MindLogic.sanityTier(sanity(player));
    }

    /** Multiplier for ambient encounter rates by sanity tier; 1 when disabled. */
    public static float eventRateMultiplier(Player player)
    {
        // While disabled, the rate is neutral regardless of stored sanity.
        if (!MindConfig.enabled()) return 1f;
        return MindLogic.eventRate(sanityTier(player));
    }

    /** True near a lit campfire. */
    public static boolean nearLitCampfire(Player player)
    {
        return MindSystem.nearLitCampfire(player.level(), player.getX(), player.getY(), player.getZ());
    }

    /** A shock, limited by the player's shock budget. */
    public static void shock(ServerPlayer player, float amount)
    {
        // Writing !(amount > 0) also rejects NaN, which amount <= 0 would let through.
        if (!MindConfig.enabled() || !(amount > 0)) return;
        // The budget may grant less than was asked. Only the granted part is taken from sanity.
        float allowed = MindSystem.takeShockBudget(player, amount);
        if (allowed <= 0) return;
        MindData data = MindSystem.data(player);
        data.sanity = MindLogic.clampSanity(data.sanity - allowed);
        MindSystem.changed(player);
    }

    /** A calming source; the result is clamped. */
    public static void calm(ServerPlayer player, float amount)
    {
        if (!MindConfig.enabled() || !(amount > 0)) return;
        MindData data = MindSystem.data(player);
        float before = data.sanity;
        data.sanity = MindLogic.clampSanity(data.sanity + amount);
        // The recovery flags are set only when sanity actually rose. A calm at the cap still marks
        // the state changed.
        if (data.sanity > before)
        {
            MindSystem.Runtime rt = MindSystem.runtime(player);
            rt.gained = true;
            rt.recovering = true;
        }
        MindSystem.changed(player);
    }

    /** Adds fatigue; the result is clamped. */
    public static void tire(ServerPlayer player, float amount)
    {
        if (!MindConfig.enabled() || !(amount > 0)) return;
        MindData data = MindSystem.data(player);
        data.fatigue = MindLogic.clampFatigue(data.fatigue + amount);
        MindSystem.changed(player);
    }

    /** The consequence of sleep: fatigue set to what is left, sanity shifted by the delta. */
    public static void slept(ServerPlayer player, float fatigueLeft, float sanityDelta)
    {
        // Unlike the other mutators, this accepts any delta, including negative ones, and sets
        // fatigue outright instead of adding.
        if (!MindConfig.enabled()) return;
        // A NaN delta counts as no change, so NaN never enters the sanity sum.
        if (Float.isNaN(sanityDelta)) sanityDelta = 0f;
        MindData data = MindSystem.data(player);
        data.fatigue = MindLogic.clampFatigue(fatigueLeft);
        float before = data.sanity;
        data.sanity = MindLogic.clampSanity(data.sanity + sanityDelta);
        if (data.sanity > before)
        {
            MindSystem.Runtime rt = MindSystem.runtime(player);
            rt.gained = true;
            rt.recovering = true;
        }
        // Sleeping resets the exhaustion counter, so its count starts over after any sleep.
        data.exhaustedSeconds = 0;
        MindSystem.changed(player);
    }

    /** Marks the player's state as changed. */
    public static void refresh(ServerPlayer player)
    {
        MindSystem.changed(player);
    }

    /** Starts a displacement; true if it started. */
    public static boolean wakeElsewhere(ServerPlayer player)
    {
        return MindSystem.beginDisplacement(player) == MindSystem.Result.STARTED;
    }

    /** Runs the pending parts of the displacement now. */
    public static void runPendingNow(ServerPlayer player)
    {
        MindSystem.flushPending(player);
    }

    /** Advances one second of sanity and fatigue, outside the tick cadence. */
    public static void tickSecond(ServerPlayer player)
    {
        MindSystem.tickSecond(player);
    }
}
