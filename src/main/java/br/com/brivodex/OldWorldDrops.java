package br.com.brivodex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * No mundo antigo, os mobs terrestres trocam o loot vanilla pelas matérias‑primas
 * clássicas: zumbi dá pena, esqueleto dá flecha e osso, creeper dá pólvora, aranha dá
 * barbante.
 *
 * <p>Usa o mesmo escopo de {@link OldWorldHostiles#isOld} (mundo antigo e o Mundo Beta).
 */
@EventBusSubscriber(modid = "last_seen")
public final class OldWorldDrops {

    /** O equipamento de cada mob que morre, lido antes de os drops rolarem: esses drops são dele e ficam. */
    private static final Map<LivingEntity, List<ItemStack>> EQUIPMENT = new WeakHashMap<>();

    private OldWorldDrops() {
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level() instanceof ServerLevel level && OldWorldHostiles.isOld(level) && dropsFor(entity) != null) {
            List<ItemStack> worn = new ArrayList<>();
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                worn.add(entity.getItemBySlot(slot));
            }
            EQUIPMENT.put(entity, worn);
        }
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        // Server only, using the same scope as OldWorldHostiles.isOld.
        if (!(entity.level() instanceof ServerLevel level) || !OldWorldHostiles.isOld(level)) {
            return;
        }
        Item[] classic = dropsFor(entity);
        // Mobs without a classic table keep their normal loot untouched.
        if (classic == null) {
            return;
        }

        // Descarta o loot normal (o equipamento que ele vestia ou pegou cai como sempre) e rola o
        // clássico: 0–2 por item, mais 0 a looting extras.
        List<ItemStack> worn = EQUIPMENT.getOrDefault(entity, List.of());
        event.getDrops().removeIf(drop -> worn.stream().noneMatch(stack -> stack == drop.getItem()));
        // Looting stays 0 when the damage source has no living entity behind it.
        int looting = 0;
        if (event.getSource().getEntity() instanceof LivingEntity killer) {
            looting = EnchantmentHelper.getEnchantmentLevel(
                    level.registryAccess().holderOrThrow(Enchantments.LOOTING), killer);
        }

        for (Item item : classic) {
            // nextInt(3) gives 0–2, and the looting bonus gives 0 to looting. With Looting III
            // that is 0–5 per item.
            int count = entity.getRandom().nextInt(3) + entity.getRandom().nextInt(looting + 1);
            // Zero rolls are skipped, so a kill can drop nothing at all.
            if (count > 0) {
                event.getDrops().add(new ItemEntity(level, entity.getX(), entity.getY(), entity.getZ(),
                        new ItemStack(item, count)));
            }
        }
    }

    /** Drops clássicos por tipo (zumbis deixam só a pena; esqueletos, flecha + osso). */
    public static Item[] dropsFor(LivingEntity mob) {
        // Zombified piglins are excluded and keep their normal loot.
        if (mob instanceof Zombie && !(mob instanceof ZombifiedPiglin)) {
            return new Item[]{OldClassicContent.FEATHER.get()};
        }
        // Wither skeletons are excluded and keep their normal loot.
        if (mob instanceof AbstractSkeleton && !(mob instanceof WitherSkeleton)) {
            return new Item[]{OldClassicContent.ARROW.get(), OldClassicContent.BONE.get()};
        }
        if (mob instanceof Creeper) {
            return new Item[]{OldClassicContent.GUNPOWDER.get()};
        }
        if (mob instanceof Spider) {
            return new Item[]{OldClassicContent.STRING.get()};
        }
        return null;
    }
}
