// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private ClientInformation clientInformation;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    @Nullable
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private final List<Component> receivedMessages = new ArrayList<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(level, level.getSharedSpawnPos(), 0.0f, profile);
        this.server = server;
        this.clientInformation = info;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), new Vec2(getXRot(), getYRot()), serverLevel(), server.getProfilePermissions(getGameProfile()),
                getName().getString(), getDisplayName(), server, this);
    }

    public PlayerAdvancements getAdvancements() {
        return server.getPlayerList().getPlayerAdvancements(this);
    }

    @Nullable
    public Component getTabListDisplayName() {
        return null;
    }

    // ---- game mode
    public boolean setGameMode(GameType mode) {
        if (!gameMode.changeGameModeForPlayer(mode)) return false;
        if (mode == GameType.SPECTATOR) stopRiding();
        onUpdateAbilities();
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    // the client moves a player; the server only keeps the motion it was given
    @Override
    public void aiStep() {
    }

    // ---- what the player is told: kept and printed one line each
    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean actionBar) {
        receivedMessages.add(message);
        // Minecraft sends the message to the client as a system chat packet; here it only reaches
        // this list and standard output.
        System.out.println("[" + getScoreboardName() + (actionBar ? " actionbar] " : " chat] ") + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    public List<Component> receivedMessages() {
        return receivedMessages;
    }

    // ---- menus and beds
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        // Unlike Minecraft and NeoForge, no open-screen packet goes to a client and
        // PlayerContainerEvent.Open is not posted.
        System.out.println("[" + getScoreboardName() + " screen] " + provider.getDisplayName().getString());
        return OptionalInt.of(containerCounter);
    }

    // night-time check only (no monster or distance checks); listeners of CanPlayerSleepEvent decide last
    @Override
    public Optional<BedSleepingProblem> startSleepInBed(BlockPos pos) {
        BedSleepingProblem problem = level().isDay() ? BedSleepingProblem.NOT_POSSIBLE_NOW : null;
        problem = NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(this, pos, problem)).getProblem();
        if (problem != null) {
            if (problem.getMessage() != null) displayClientMessage(problem.getMessage(), true);
            return Optional.of(problem);
        }
        // Unlike Minecraft, sleeping does not make the bed the respawn point here.
        startSleeping(pos);
        return Optional.empty();
    }

    // ---- respawn point
    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    @Nullable
    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        // sendMessage is ignored and no PlayerSetSpawnEvent is posted, whereas NeoForge posts that
        // event and Minecraft tells the player the spawn was set.
        if (pos == null) {
            respawnDimension = Level.OVERWORLD;
            respawnPosition = null;
            respawnAngle = 0.0f;
            respawnForced = false;
        } else {
            respawnDimension = dimension;
            respawnPosition = pos;
            respawnAngle = angle;
            respawnForced = forced;
        }
    }

    // the respawn point as a transition (no bed or anchor check); the level spawn when none is set
    public DimensionTransition findRespawnPositionAndUseSpawnBlock(boolean keepInventory, DimensionTransition.PostDimensionTransition post) {
        ServerLevel target = server.getLevel(respawnDimension);
        if (target != null && respawnPosition != null) {
            return new DimensionTransition(target, Vec3.atBottomCenterOf(respawnPosition), Vec3.ZERO, respawnAngle, 0.0f, post);
        }
        ServerLevel overworld = server.overworld();
        return respawnPosition != null ? DimensionTransition.missingRespawnBlock(overworld, this, post) : new DimensionTransition(overworld, this, post);
    }

    // ---- teleport: between levels raises the travel event (cancellable) and the changed-dimension event
    public void teleportTo(ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        teleportTo(target, x, y, z, Set.of(), yaw, pitch);
    }

    @Override
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yaw, float pitch) {
        ServerLevel from = serverLevel();
        if (isSleeping()) stopSleepInBed(true, true);
        if (!super.teleportTo(target, x, y, z, relative, yaw, pitch)) return false;
        setYHeadRot(yaw);
        if (from != target) {
            gameMode.setLevel(target);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), target.dimension()));
        }
        return true;
    }

    // ---- respawn copy: persistent data and copy-on-death attachments always, everything else when kept
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        CompoundTag oldData = old.getPersistentData();
        for (String key : oldData.getAllKeys()) getPersistentData().put(key, oldData.get(key).copy());
        copyAttachmentsFrom(old, !keepEverything);
        gameMode.setGameModeForPlayer(old.gameMode.getGameModeForPlayer(), old.gameMode.getPreviousGameModeForPlayer());
        if (keepEverything) {
            getInventory().replaceWith(old.getInventory());
            setHealth(old.getHealth());
            foodData = old.getFoodData();
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        }
        setRespawnPosition(old.respawnDimension, old.respawnPosition, old.respawnAngle, old.respawnForced, false);
        getTags().addAll(old.getTags());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The game mode is saved by enum name, where Minecraft saves its numeric id, and the
        // previous game mode is not saved at all.
        tag.putString("playerGameType", gameMode.getGameModeForPlayer().name());
        tag.putString("Dimension", level().dimension().location().toString());
        if (respawnPosition != null) {
            tag.putInt("SpawnX", respawnPosition.getX());
            tag.putInt("SpawnY", respawnPosition.getY());
            tag.putInt("SpawnZ", respawnPosition.getZ());
            tag.putBoolean("SpawnForced", respawnForced);
            tag.putFloat("SpawnAngle", respawnAngle);
            tag.putString("SpawnDimension", respawnDimension.location().toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType")) gameMode.setGameModeForPlayer(GameType.valueOf(tag.getString("playerGameType")), null);
        if (tag.contains("SpawnX")) {
            respawnPosition = new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ"));
            respawnForced = tag.getBoolean("SpawnForced");
            respawnAngle = tag.getFloat("SpawnAngle");
            respawnDimension = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, ResourceLocation.parse(tag.getString("SpawnDimension")));
        }
    }
}
