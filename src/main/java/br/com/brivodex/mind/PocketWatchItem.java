package br.com.brivodex.mind;

import net.minecraft.world.item.Item;

/**
 * The pocket watch. The client draws its hand from fatigue and its face from sanity through the
 * model properties that MindClient registers on it.
 */
public final class PocketWatchItem extends Item {
    public PocketWatchItem(Properties properties) {
        super(properties);
    }
}
