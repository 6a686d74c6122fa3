/*
 * Item use casts a ray from the player's view, builds an OldBoat at the hit point facing the
 * player's yaw, and keeps it only if its box is free; the server then adds it and spends one item
 * unless the player is in creative.
 */
package br.com.brivodex;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Places an OldBoat where the player looks, on a block or on water. */
public class OldBoatItem extends Item {
    public OldBoatItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Fluid.ANY lets the ray stop on a water surface instead of passing through to the block
        // below it.
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.ANY);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.pass(stack);
        Vec3 at = hit.getLocation();
        OldBoat boat = new OldBoat(level, at.x, at.y, at.z);
        boat.setYRot(player.getYRot());
        // Checked on both sides, so the client also reports failure when a block overlaps the
        // boat's box and nothing is spawned.
        if (!level.noCollision(boat, boat.getBoundingBox())) return InteractionResultHolder.fail(stack);
        if (!level.isClientSide) {
            level.addFreshEntity(boat);
            level.gameEvent(player, GameEvent.ENTITY_PLACE, hit.getBlockPos());
            // instabuild is the creative ability, so creative players keep the boat item.
            if (!player.getAbilities().instabuild) stack.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
