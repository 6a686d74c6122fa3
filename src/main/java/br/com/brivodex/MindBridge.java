package br.com.brivodex;

import br.com.brivodex.mind.MindHooks;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Implements {@link MindHooks} for this mod: which places are scripted, where displacement is
 * allowed, how fast sanity drains and when a forced dream may start.
 */
final class MindBridge implements MindHooks {
    /** Radius around the player searched for living apparitions before displacement is allowed. */
    private static final double CAEDES_DISTANCE = 64.0;

    private final DreamDirector dreams;

    MindBridge(DreamDirector dreams) {
        this.dreams = dreams;
    }

    @Override
    public boolean frozen(ServerPlayer player) {
        return inScriptedPlace(player);
    }

    /** Whether the player is currently inside one of the scripted sequences. */
    static boolean inScriptedPlace(ServerPlayer player) {
        // Any one active sequence counts. frozen reports this same result.
        return ShowcaseData.active(player.server)
                || DreamItemGuard.inDream(player)
                || DreamDirector.isDreaming(player.server, player.getUUID())
                || EscapeCorridor.isRunning(player)
                || EscapeCorridor.insideBox(player)
                || EscapeCorridor.isDying(player)
                || LibrarySystem.isEventActive(player)
                || FinaleDirector.insideFriendsPortal(player);
    }

    @Override
    public boolean allowsDisplacement(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Displacement only happens in the overworld and never during a scripted sequence.
        if (!level.dimension().equals(Level.OVERWORLD) || inScriptedPlace(player)
                || LibrarySystem.isEventActive(player)) {
            return false;
        }
        // inflate widens the player's box by 64 on every side, so this searches a cube, not a
        // sphere. Any living Apparition inside it blocks displacement.
        return level.getEntitiesOfClass(Apparition.class,
                player.getBoundingBox().inflate(CAEDES_DISTANCE), LivingEntity::isAlive).isEmpty();
    }

    @Override
    public float sanityDrainMultiplier(ServerPlayer player) {
        // Sanity drains twice as fast in the old world dimension.
        return player.serverLevel().dimension().equals(DreamDimension.OLD_WORLD_LEVEL) ? 2.0F : 1.0F;
    }

    /** Whether a forced dream may start for this player right now. */
    @Override
    public boolean allowsForcedDream(ServerPlayer player) {
        MinecraftServer server = player.server;
        // False when the dream level is not loaded or the player is already dreaming, so
        // startDream is never asked to open a second dream.
        return !ShowcaseData.active(server)
                && HorrorConfig.DREAM_ENABLED.get()
                && HorrorConfig.ENABLED.get()
                && !FinaleSavedData.ended(server)
                && server.getLevel(DreamDirector.DREAM_LEVEL) != null
                && !DreamDirector.isDreaming(server, player.getUUID());
    }

    @Override
    public boolean tryForcedDream(ServerPlayer player) {
        // Checked again here so a direct call cannot skip the conditions.
        if (!allowsForcedDream(player)) {
            return false;
        }
        return dreams.startDream(player, false);
    }
}
