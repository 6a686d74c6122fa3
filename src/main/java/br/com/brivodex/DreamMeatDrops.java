/*
 * Rewrites mob death drops in the two dream dimensions into classic items from OldItems and
 * OldClassicContent. The handler deletes sheep mutton first, then passes each remaining drop
 * through classicDrop, which matches on entity type and vanilla item. Any match is swapped in
 * place while keeping the count and component changes. Client-side levels and every other
 * dimension are left alone.
 */
package br.com.brivodex;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

public final class DreamMeatDrops {
   @SubscribeEvent
   public void onLivingDrops(LivingDropsEvent event) {
      if (!(event.getEntity().level() instanceof ServerLevel level)) {
         return;
      } else if (!level.dimension().equals(DreamDimension.OLD_WORLD_LEVEL) && !level.dimension().equals(DreamDimension.LEVEL)) {
         return;
      } else {
         // Computed once per event and handed to classicDrop for every drop.
         boolean cow = event.getEntity() instanceof Cow;
         boolean pig = event.getEntity() instanceof Pig;
         if (event.getEntity() instanceof Sheep) {
            // Raw and cooked mutton are removed rather than converted, before the loop, so
            // classicDrop never sees them.
            event.getDrops().removeIf(drop -> drop.getItem().is(Items.MUTTON) || drop.getItem().is(Items.COOKED_MUTTON));
         }

         for(ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            Item replacement = classicDrop(event.getEntity(), stack.getItem(), cow, pig);
            // Null means no classic counterpart, and the same-item check skips needless rewrites.
            if (replacement != null && replacement != stack.getItem()) {
               // A fresh stack of the replacement keeps the original count, and applying the
               // component patch carries over data changed on the old stack, such as a custom
               // name.
               ItemStack converted = new ItemStack(replacement, stack.getCount());
               converted.applyComponents(stack.getComponentsPatch());
               drop.setItem(converted);
            }
         }
      }
   }

   /**
    * Checks run in order and the first match wins. Cow, pig and chicken meats and leather depend
    * on the entity, while music discs 13 and cat and raw or cooked cod convert whatever entity
    * dropped them. Anything else returns null.
    */
   private static Item classicDrop(LivingEntity entity, Item item, boolean cow, boolean pig) {
      if (cow) {
         if (item == Items.BEEF) {
            return OldItems.RAW_BEEF.get();
         }

         if (item == Items.COOKED_BEEF) {
            return OldItems.COOKED_BEEF.get();
         }

         if (item == Items.LEATHER) {
            return OldClassicContent.LEATHER.get();
         }
      }

      if (pig) {
         if (item == Items.PORKCHOP) {
            return OldItems.RAW_PORK.get();
         }

         if (item == Items.COOKED_PORKCHOP) {
            return OldItems.COOKED_PORK.get();
         }
      }

      if (entity instanceof Chicken) {
         if (item == Items.CHICKEN) {
            return OldItems.RAW_CHICKEN.get();
         }

         if (item == Items.COOKED_CHICKEN) {
            return OldItems.COOKED_CHICKEN.get();
         }
      }

      // Eggs convert only when a chicken drops them.
      if (entity instanceof Chicken && item == Items.EGG) {
         return OldClassicContent.EGG.get();
      } else if ((entity instanceof Chicken || entity instanceof Zombie)
         && (item == Items.FEATHER || item == Items.ROTTEN_FLESH)) {
         // Chickens and zombies both drop the classic feather
         return OldClassicContent.FEATHER.get();
      } else if (entity instanceof Spider && item == Items.STRING) {
         return OldClassicContent.STRING.get();
      } else if (entity instanceof Creeper && item == Items.GUNPOWDER) {
         return OldClassicContent.GUNPOWDER.get();
      } else if (entity instanceof Skeleton && item == Items.BONE) {
         return OldClassicContent.BONE.get();
      } else if (entity instanceof Skeleton && item == Items.ARROW) {
         return OldClassicContent.ARROW.get();
      } else if (entity instanceof Slime && item == Items.SLIME_BALL) {
         return OldClassicContent.SLIMEBALL.get();
      } else if (item == Items.MUSIC_DISC_13) {
         return OldClassicContent.MUSIC_DISC_13.get();
      } else if (item == Items.MUSIC_DISC_CAT) {
         return OldClassicContent.MUSIC_DISC_CAT.get();
      } else if (item == Items.COD) {
         return OldClassicContent.RAW_FISH.get();
      } else {
         return item == Items.COOKED_COD ? OldClassicContent.COOKED_FISH.get() : null;
      }
   }
}
