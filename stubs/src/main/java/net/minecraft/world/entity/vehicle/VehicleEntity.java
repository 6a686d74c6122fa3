// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// a hit breaks the vehicle and drops its item
public abstract class VehicleEntity extends Entity {
    protected VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved()) return true;
        if (isInvulnerableTo(source)) return false;
        destroy(source);
        return true;
    }

    public void destroy(DamageSource source) {
        kill();
        if (!(source.getEntity() instanceof net.minecraft.world.entity.player.Player p && p.getAbilities().instabuild)) {
            spawnAtLocation(new ItemStack(getDropItem()));
        }
    }

    protected abstract Item getDropItem();

}
