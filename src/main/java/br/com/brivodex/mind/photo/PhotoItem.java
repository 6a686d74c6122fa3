/*
 * One item class serves the camera, printed photos and the album, switched by its Kind. Holding
 * use on a camera starts a long use, and releasing it on the server calls PhotoServer.begin. Using
 * a photo or album on the server sends the player a network message to view the photo or open the
 * album. Photo tooltips come from the PhotoRef stored on the stack.
 */
package br.com.brivodex.mind.photo;

import br.com.brivodex.mind.Mind;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class PhotoItem extends Item {
    private final Kind kind;

    public enum Kind {CAMERA, PHOTO, ALBUM}

    public PhotoItem(Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public int getUseDuration(ItemStack s, LivingEntity e) {
        // 72000 ticks keeps the camera in use until the player lets go; other kinds return 0 and
        // are never held.
        return kind == Kind.CAMERA ? 72000 : 0;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack s) {
        return UseAnim.NONE;
    }

    @Override
    public void releaseUsing(ItemStack s, Level level, LivingEntity entity, int left) {
        // This runs on both sides, and only a server-side player triggers the call.
        if (kind == Kind.CAMERA && entity instanceof ServerPlayer player) PhotoServer.begin(player);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack s = player.getItemInHand(hand);
        if (kind == Kind.CAMERA) {
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(s);
        }
        // Only the server sends messages; the client side just reports success through
        // sidedSuccess.
        if (player instanceof ServerPlayer serverPlayer) {
            if (kind == Kind.ALBUM) PhotoNetwork.send(serverPlayer, PhotoNetwork.Message.openAlbum(hand, s));
            else {
                // A print with no valid PhotoRef is used without sending anything.
                PhotoRef ref = PhotoRegistry.ref(s);
                if (ref != null) PhotoNetwork.send(serverPlayer, PhotoNetwork.Message.view(ref));
            }
        }
        return InteractionResultHolder.sidedSuccess(s, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext ctx, List<Component> out, TooltipFlag flag) {
        PhotoRef ref = PhotoRegistry.ref(s);
        if (ref == null) return;
        // Old photos show their own translated title instead of author and date.
        if (ref.isOld()) out.add(ref.title());
        else {
            out.add(Component.translatable("photo." + Mind.namespace() + ".author", ref.author()));
            // The date is in ticks and is shown as a 1-based day: with 24000 ticks per day, 50000
            // gives 50000 / 24000 + 1 = day 3.
            out.add(Component.translatable("photo." + Mind.namespace() + ".date", ref.date() / 24000 + 1));
        }
    }
}
