/*
 * A consumable in two kinds: use starts the kind's animation, and when the use time runs out a
 * server player is calmed by the kind's amount through MindApi.calm, one item is spent outside
 * creative, and tea hands back a glass bottle.
 */
package br.com.brivodex.mind;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/** Calming tea and pills: used up, they calm the player through MindApi.calm. */
public final class CalmingItem extends Item {
    /**
     * Per kind: the amount passed to MindApi.calm, the use time in ticks (32 is 1.6 seconds, 16 is
     * 0.8) and the animation.
     */
    public enum Kind {
        TEA(25F, 32, UseAnim.DRINK),
        PILLS(15F, 16, UseAnim.EAT);

        final float calm;
        final int useTicks;
        final UseAnim animation;

        Kind(float calm, int useTicks, UseAnim animation) {
            this.calm = calm;
            this.useTicks = useTicks;
            this.animation = animation;
        }
    }

    private final Kind kind;

    public CalmingItem(Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public int getUseDuration(ItemStack s, LivingEntity e) {
        return kind.useTicks;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack s) {
        return kind.animation;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Use always starts, with no check on the player's state; the effect waits for
        // finishUsingItem.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack s, Level level, LivingEntity entity) {
        // Only a ServerPlayer is calmed, so the client side and non-player users get no calm.
        if (entity instanceof ServerPlayer player) MindApi.calm(player, kind.calm);
        boolean creative = entity instanceof Player player && player.getAbilities().instabuild;
        // Creative players keep the item and get no bottle.
        if (creative) return s;
        s.shrink(1);
        // The tea is drunk from a bottle, which is handed back.
        if (kind != Kind.TEA || !(entity instanceof Player player)) return s;
        // When the last tea is drunk the bottle takes its place in the hand; otherwise it goes to
        // the inventory, or is dropped when the inventory is full.
        if (s.isEmpty()) return new ItemStack(Items.GLASS_BOTTLE);
        if (!player.getInventory().add(new ItemStack(Items.GLASS_BOTTLE))) player.drop(new ItemStack(Items.GLASS_BOTTLE), false);
        return s;
    }
}
