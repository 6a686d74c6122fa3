/*
 * Subscribes to player attack events and, when the target is an Apparition, hands the attacking
 * player to its noteAttack; attacks on anything else are ignored.
 */
package br.com.brivodex;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/** Lets a figure react when a player attacks it. */
@EventBusSubscriber(modid = "last_seen")
public final class CaedesGuard {
    private CaedesGuard() {}

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getTarget() instanceof Apparition figure) {
            figure.noteAttack(event.getEntity());
        }
    }

}
