/*
 * Hanging entity that shows one photo stack, kept in synced entity data so clients can render it.
 * Players with build rights put a photo in by using the frame while holding one, take it out by
 * sneak-using or hitting the frame, and otherwise have the server send them a view of it. Only an
 * empty frame takes normal damage. Facing is saved as a 2D value but sent in the spawn packet as a
 * 3D value, so each reader uses the matching decoder.
 */
package br.com.brivodex.mind.photo;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Wall-hung frame entity, two blocks wide and one high, holding at most one photo item.
 */
public final class PhotoFrame extends HangingEntity {
    /**
     * Holds either an empty stack or a single photo item; insert and the save reader both cut the
     * count to one.
     */
    private static final EntityDataAccessor<ItemStack> PHOTO = SynchedEntityData.defineId(
            PhotoFrame.class, EntityDataSerializers.ITEM_STACK);
    private static final double DEPTH = 1D / 16D;
    /**
     * Set by the first dropItem call so later calls cannot drop the contents or the frame item
     * again.
     */
    private boolean dropped;

    public PhotoFrame(EntityType<? extends PhotoFrame> type, Level level) {
        super(type, level);
        pos = BlockPos.ZERO;
    }

    public PhotoFrame(Level level, BlockPos pos, Direction direction) {
        this(PhotoRegistry.FRAME_ENTITY.get(), level);
        this.pos = pos;
        setDirection(direction);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PHOTO, ItemStack.EMPTY);
    }

    public ItemStack photo() {
        return entityData.get(PHOTO);
    }

    @Override
    protected AABB calculateBoundingBox(BlockPos pos, Direction face) {
        // Thin box against the wall, shifted half a block to the counter-clockwise side so it spans two blocks.
        Vec3 center = Vec3.atCenterOf(pos)
                .relative(face, -0.5D + DEPTH * .5D)
                .relative(face.getCounterClockWise(), .5D);
        // The box is DEPTH thick along the facing axis, 2 wide along the other horizontal axis and
        // 1 high.
        return AABB.ofSize(center, face.getAxis() == Direction.Axis.X ? DEPTH : 2D, 1D,
                face.getAxis() == Direction.Axis.Z ? DEPTH : 2D);
    }

    /**
     * Takes one item from {@code stack} into the frame if the frame is empty and
     * {@code stack} is registered as a photo.
     */
    public boolean insert(Player player, ItemStack stack) {
        if (photo().isEmpty() && PhotoRegistry.ref(stack) != null) {
            entityData.set(PHOTO, stack.copyWithCount(1));
            stack.shrink(1);
            return true;
        }
        return false;
    }

    /**
     * Clears the frame and gives its photo to the player, dropping it if the inventory is full.
     */
    public boolean removePhoto(Player player) {
        if (photo().isEmpty()) {
            return false;
        }
        // The copy is taken before the synced stack is cleared, and that copy is what reaches the
        // player.
        ItemStack result = photo().copy();
        entityData.set(PHOTO, ItemStack.EMPTY);
        PhotoAlbums.give(player, result);
        return true;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Permission is checked on both sides; the change or view message happens only on the
        // server, and both sides report success.
        if (player.mayBuild() && level().mayInteract(player, pos)) {
            if (!level().isClientSide) {
                if (player.isShiftKeyDown()) {
                    removePhoto(player);
                } else if (photo().isEmpty()) {
                    insert(player, player.getItemInHand(hand));
                } else if (player instanceof ServerPlayer serverPlayer) {
                    PhotoRef ref = PhotoRegistry.ref(photo());
                    if (ref != null) {
                        PhotoNetwork.send(serverPlayer, PhotoNetwork.Message.view(ref));
                    }
                }
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return InteractionResult.FAIL;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        // A player hitting a filled frame takes the photo out instead of damaging the frame, and a
        // player without rights gets false. Other sources, or an empty frame, go through normal
        // hanging-entity damage.
        if (!photo().isEmpty() && source.getEntity() instanceof Player player) {
            if (player.mayBuild() && level().mayInteract(player, pos)) {
                if (!level().isClientSide) {
                    removePhoto(player);
                }
                return true;
            }
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void dropItem(Entity breaker) {
        if (dropped) {
            return;
        }
        dropped = true;
        ItemStack contents = photo().copy();
        // The photo is cleared before the game-rule check, so with entity drops off it is
        // discarded rather than dropped.
        entityData.set(PHOTO, ItemStack.EMPTY);
        if (!level().getGameRules().getBoolean(GameRules.RULE_DOENTITYDROPS)) {
            return;
        }
        if (!contents.isEmpty()) {
            spawnAtLocation(contents);
        }
        // The frame item drops unless the breaker is a player in instant-build mode.
        if (!(breaker instanceof Player player) || !player.getAbilities().instabuild) {
            spawnAtLocation(new ItemStack(PhotoRegistry.FRAME.get()));
        }
    }

    @Override
    public void playPlacementSound() {
        playSound(SoundEvents.ITEM_FRAME_PLACE, 0.3F, 1.0F);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putByte("facing", (byte) direction.get2DDataValue());
        if (!photo().isEmpty()) {
            compound.put("photo", photo().save(registryAccess()));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        setDirection(Direction.from2DDataValue(compound.getByte("facing")));
        // A missing photo tag reads as an empty compound, which parses to an empty stack. Any
        // stack that is not a registered photo is discarded.
        ItemStack stack = ItemStack.parseOptional(registryAccess(), compound.getCompound("photo"));
        entityData.set(PHOTO, PhotoRegistry.ref(stack) == null ? ItemStack.EMPTY : stack.copyWithCount(1));
    }

    @Override
    public Vec3 trackingPosition() {
        return Vec3.atLowerCornerOf(pos);
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity entity) {
        return new ClientboundAddEntityPacket(this, direction.get3DDataValue(), pos);
    }

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        setDirection(Direction.from3DDataValue(packet.getData()));
    }

    @Override
    public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) {
        // Jumps straight to the given position instead of interpolating toward it.
        setPos(x, y, z);
    }

    @Override
    public ItemStack getPickResult() {
        return new ItemStack(PhotoRegistry.FRAME.get());
    }
}
