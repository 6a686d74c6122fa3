/*
 * Boat entity of the registered old boat type that drops the old classic boat item. The position
 * constructor also sets the previous coordinates, so previous and current positions match on the
 * first tick.
 */
package br.com.brivodex;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class OldBoat extends Boat {
    public OldBoat(final EntityType<? extends Boat> type, final Level level) {
        super(type, level);
    }

    public OldBoat(final Level level, final double x, final double y, final double z) {
        this(LastSeen.OLD_BOAT.get(), level);
        this.setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    @Override
    public Item getDropItem() {
        return OldClassicContent.BOAT.get();
    }
}
