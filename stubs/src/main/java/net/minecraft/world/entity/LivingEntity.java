// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private float absorptionAmount;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float attackAnim;
    public float oAttackAnim;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected boolean dead;
    protected boolean jumping;
    protected float lastHurt;
    @Nullable
    private LivingEntity lastHurtByMob;
    @Nullable
    private DamageSource lastDamageSource;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable
    private InteractionHand usedHand;
    @Nullable
    private BlockPos sleepingPos;
    private boolean fallFlying;

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.SCALE).add(Attributes.STEP_HEIGHT).add(Attributes.GRAVITY).add(Attributes.JUMP_STRENGTH);
    }

    // ---- attributes and health
    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(health, getMaxHealth()));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // No heal event is posted in this stub, unlike NeoForge, which lets listeners change or
        // cancel the amount first.
        if (getHealth() > 0.0f) setHealth(getHealth() + amount);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        // In this stub only negative amounts are raised to zero; Minecraft also caps absorption at
        // the entity's maximum absorption attribute.
        absorptionAmount = Math.max(0.0f, amount);
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0f;
    }

    // others push it while it is alive and no spectator (the stand-in has no pushing of its own)
    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0f;
    }

    public boolean isBaby() {
        return false;
    }

    public boolean removeAllEffects() {
        // This stub keeps no effects, so this is always false; Minecraft removes every active
        // effect and returns whether any were removed.
        return false;
    }

    // ---- damage: events, invulnerability window, absorption, health, death; no armour or knockback simulation
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        amount = container.getNewDamage();
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            container.setNewDamage(amount - lastHurt);
            actuallyHurt(container);
        } else {
            actuallyHurt(container);
            invulnerableTime = 20;
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        lastHurt = amount;
        lastDamageSource = source;
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        if (isDeadOrDying()) {
            SoundEvent death = getDeathSound();
            if (death != null) playSound(death, getSoundVolume(), 1.0f);
            die(source);
        } else {
            SoundEvent hurt = getHurtSound(source);
            if (hurt != null) playSound(hurt, getSoundVolume(), 1.0f);
        }
        return true;
    }

    protected void actuallyHurt(DamageContainer container) {
        container.reduce(DamageContainer.Reduction.ENCHANTMENTS, 0.0f);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        float absorbed = container.reduce(DamageContainer.Reduction.ABSORPTION, absorptionAmount);
        setAbsorptionAmount(absorptionAmount - absorbed);
        float damage = container.getNewDamage();
        if (damage > 0.0f) setHealth(getHealth() - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        // This stub does not check the mob-loot game rule before dropping, unlike Minecraft.
        if (!level().isClientSide && shouldDropLoot()) dropAllDeathLoot(source);
        setPose(Pose.DYING);
    }

    // drops spawned by dropCustomDeathLoot are caught and handed to LivingDropsEvent before they enter the level
    protected void dropAllDeathLoot(DamageSource source) {
        // Unlike Minecraft, this stub drops no experience here, and recentlyHit only asks whether
        // the last attacker was a player, not whether a player hit it lately.
        List<ItemEntity> drops = new ArrayList<>();
        Collection<ItemEntity> previous = captureDrops(drops);
        dropFromLootTable(source);
        dropCustomDeathLoot(source, lastHurtByMob instanceof net.minecraft.world.entity.player.Player);
        captureDrops(previous);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, lastHurtByMob instanceof net.minecraft.world.entity.player.Player)).isCanceled()) {
            drops.forEach(level()::addFreshEntity);
        }
    }

    protected void dropCustomDeathLoot(DamageSource source, boolean recentlyHit) {
    }

    // the type's table entities/<id> (when the data has one), rolled at the body
    protected void dropFromLootTable(DamageSource source) {
        if (!(level() instanceof net.minecraft.server.level.ServerLevel server)) return;
        var id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(getType()).withPrefix("entities/");
        var table = server.getServer().reloadableRegistries().getLootTable(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE, id));
        var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(server)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, this)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, position())
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE, source)
                .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY);
        table.getRandomItems(params).forEach(this::spawnAtLocation);
    }

    protected boolean shouldDropLoot() {
        return true;
    }

    protected void tickDeath() {
        // This stub only removes the body; Minecraft also broadcasts the death-smoke effect just
        // before removal.
        if (++deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
    }

    public boolean doHurtTarget(Entity target) {
        return target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0f;
    }

    // ---- rotation
    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    // ---- equipment
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(getSlotForHand(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(getSlotForHand(hand), stack);
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack eat(Level level, ItemStack food, net.minecraft.world.food.FoodProperties properties) {
        // This stub only shrinks the stack, and not for a creative-mode player; Minecraft also
        // plays the eating sound and applies the food's effects.
        if (!(this instanceof net.minecraft.world.entity.player.Player p && p.getAbilities().instabuild)) food.shrink(1);
        return food;
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean broadcast) {
        // This stub ignores the second argument; Minecraft sends the swing animation to nearby
        // players when called on a server level.
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    // ---- item use
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        var start = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack, stack.getItem().getUseDuration(stack, this)));
        if (start.isCanceled()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = start.getDuration();
    }

    protected void completeUsingItem() {
        ItemStack used = useItem.copy();
        ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
        result = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, used, 0, result)).getResultStack();
        InteractionHand hand = getUsedItemHand();
        stopUsingItem();
        setItemInHand(hand, result);
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand == null ? InteractionHand.MAIN_HAND : usedHand;
    }

    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        usedHand = null;
    }

    public boolean isBlocking() {
        // This stub always returns false; Minecraft returns true while a blocking item such as a
        // shield is in use.
        return false;
    }

    // ---- sleeping and flying

    public void setSleepingPos(BlockPos pos) {
        sleepingPos = pos;
    }

    public void clearSleepingPos() {
        sleepingPos = null;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public void startSleeping(BlockPos pos) {
        setSleepingPos(pos);
        setPose(Pose.SLEEPING);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
    }

    public void stopSleeping() {
        clearSleepingPos();
        setPose(Pose.STANDING);
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    protected void setFallFlying(boolean flying) {
        fallFlying = flying;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    // ---- sight: a block ray between the eyes
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    /**
     * This stub does nothing here; Minecraft updates the walking animation from the distance
     * moved.
     */
    public void calculateEntityAnimation(boolean flying) {
    }

    // ---- ticking
    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        oAttackAnim = attackAnim;
        if (hurtTime > 0) hurtTime--;
        // This stub fixes the swing at six ticks; Minecraft lengthens or shortens it with mining
        // fatigue or haste.
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        attackAnim = swinging ? swingTime / 6.0f : 0.0f;
        // This stub only counts down; Minecraft also calls the item's per-tick use hook, and
        // NeoForge posts a tick event for it.
        if (isUsingItem() && --useItemRemaining <= 0) completeUsingItem();
        if (isDeadOrDying()) tickDeath();
        else aiStep();
    }

    // motion is applied and then damped, so a push does not last for ever (no gravity or friction model)
    public void aiStep() {
        Vec3 m = getDeltaMovement();
        if (m.lengthSqr() < 1.0E-7) return;
        move(MoverType.SELF, m);
        setDeltaMovement(m.scale(0.91));
    }

    // ---- saving
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        tag.putFloat("AbsorptionAmount", absorptionAmount);
        tag.putShort("HurtTime", (short) hurtTime);
        tag.put("attributes", attributes.save());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes")) attributes.load(tag.getCompound("attributes"));
        if (tag.contains("Health")) health = tag.getFloat("Health");
        absorptionAmount = tag.getFloat("AbsorptionAmount");
        hurtTime = tag.getShort("HurtTime");
    }
}
