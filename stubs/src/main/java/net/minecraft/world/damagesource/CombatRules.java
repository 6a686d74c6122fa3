// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.world.damagesource;

public final class CombatRules {
    private CombatRules() {
    }

    public static float getDamageAfterMagicAbsorb(float damage, float protection) {
        float clamped = Math.max(0.0f, Math.min(protection, 20.0f));
        return damage * (1.0f - clamped / 25.0f);
    }
}
