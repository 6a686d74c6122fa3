/*
 * Non-hostile humanoid NPC built on PathfinderMob and bound to a Kind that supplies its name tag
 * and texture. It also carries a synced skin index for crowd variants. The constructor disables
 * AI, sound, damage and far-away despawning, and enables door opening when the navigation allows
 * it. makeStatue hides the name and stops pushing, and setHurrying switches the speed attribute.
 * The overrides keep it from being saved, hurt, despawned, dropping loot, leashed or moved by
 * fluids.
 */
package br.com.brivodex;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;

/** An unkillable NPC friend (Davi/Lia/Rafa) that uses the vanilla pathfinder and can open doors. */
public final class FriendEntity extends PathfinderMob {
    /**
     * Base speed set by createAttributes; SPRINT_SPEED is about 14% faster (0.360 / 0.316 ≈ 1.14).
     */
    public static final double WALK_SPEED = 0.316d;
    public static final double SPRINT_SPEED = 0.360d;

    public enum Kind {
        DAVI("Davi", "davi"), LIA("Lia", "lia"), RAFA("Rafa_07", "rafa_07");
        public final String displayName;
        public final ResourceLocation texture;
        Kind(String displayName, String file) {
            this.displayName = displayName;
            this.texture = ResourceLocation.fromNamespaceAndPath("last_seen", "textures/entity/player/" + file + ".png");
        }
    }

    /**
     * Synced skin index with a default of 0. setSkin does not check the value against CROWD_SKINS.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN = SynchedEntityData.defineId(FriendEntity.class, EntityDataSerializers.INT);
    /** Number of skins available for the crowd extras. */
    public static final int CROWD_SKINS = 8;

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The accessor must be registered here before skin or setSkin touch entityData.
        builder.define(DATA_SKIN, 0);
    }

    /** Skin index, synced to clients. */
    public int skin() { return entityData.get(DATA_SKIN); }

    public void setSkin(int skin) { entityData.set(DATA_SKIN, skin); }

    /** A statue has no name tag and cannot be pushed. */
    private boolean statue;
    /**
     * The statue flag is a plain field that is neither synced nor saved, so it holds only on the
     * side that called this method.
     */
    public void makeStatue() {
        statue = true;
        setCustomName(null);
        setCustomNameVisible(false);
    }
    public boolean isStatue() { return statue; }

    /**
     * Statues are never pushable; other entities keep the default behaviour.
     */
    @Override
    public boolean isPushable() { return !statue && super.isPushable(); }

    private final Kind kind;

    public FriendEntity(EntityType<? extends FriendEntity> type, Level level, Kind kind) {
        super(type, level);
        this.kind = kind;
        setNoAi(true);
        setSilent(true);
        setInvulnerable(true);
        setPersistenceRequired();
        setCustomName(Component.literal(kind.displayName));
        setCustomNameVisible(true);
        setCanPickUpLoot(false);
        // Door opening is a GroundPathNavigation setting, so other navigation types are left
        // unchanged.
        if (getNavigation() instanceof GroundPathNavigation navigation) {
            navigation.setCanOpenDoors(true);
        }
    }

    public Kind kind() { return kind; }

    /** Switches the movement speed between sprint and walk pace. */
    public void setHurrying(boolean hurrying) {
        // The attribute may be null if it was never registered; createAttributes supplies it.
        var speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.setBaseValue(hurrying ? SPRINT_SPEED : WALK_SPEED);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, WALK_SPEED)
                .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    /**
     * Returning false keeps the entity out of chunk saves, so it does not survive an unload.
     */
    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    public boolean hurt(DamageSource source, float amount) { return false; }

    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    protected boolean shouldDropLoot() { return false; }

    @Override
    public boolean canBeLeashed() { return false; }

    @Override
    public boolean isPushedByFluid() { return false; }
}
