// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.entity.animal;

import java.util.Locale;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    private DyeColor color = DyeColor.WHITE;
    private boolean sheared;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    public DyeColor getColor() {
        return color;
    }

    public void setColor(DyeColor color) {
        this.color = color;
    }

    // drops 1-3 wool of the sheep's colour, looked up as the item "<colour>_wool"
    public void shear(SoundSource source) {
        // The sound source is ignored and no shearing sound is played, unlike the game.
        sheared = true;
        Item wool = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(color.name().toLowerCase(Locale.ROOT) + "_wool"));
        int count = 1 + random.nextInt(3);
        for (int i = 0; i < count; i++) {
            ItemEntity drop = spawnAtLocation(new ItemStack(wool), 1.0f);
            if (drop != null) drop.setDeltaMovement(drop.getDeltaMovement().add((random.nextFloat() - random.nextFloat()) * 0.1f,
                    random.nextFloat() * 0.05f, (random.nextFloat() - random.nextFloat()) * 0.1f));
        }
    }

    public boolean readyForShearing() {
        return isAlive() && !sheared && !isBaby();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Sheared", sheared);
        // The colour is saved as the enum name string, while the game stores a byte id under the
        // same key, so the two formats do not mix.
        tag.putString("Color", color.name());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        sheared = tag.getBoolean("Sheared");
        if (tag.contains("Color")) color = DyeColor.valueOf(tag.getString("Color"));
    }
}
