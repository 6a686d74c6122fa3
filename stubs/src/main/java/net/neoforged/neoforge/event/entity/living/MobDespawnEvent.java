// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class MobDespawnEvent extends EntityEvent {
    public enum Result { ALLOW, DEFAULT, DENY }

    private Result result = Result.DEFAULT;

    public MobDespawnEvent(Mob mob) { super(mob); }

    @Override
    public Mob getEntity() { return (Mob) super.getEntity(); }

    public Result getResult() { return result; }

    public void setResult(Result result) { this.result = result; }
}
