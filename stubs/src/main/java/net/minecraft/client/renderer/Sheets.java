// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client.renderer;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.world.level.block.state.properties.WoodType;

public class Sheets {
    private static final Set<WoodType> SIGN_MATERIALS = new LinkedHashSet<>();

    public static void addWoodType(WoodType woodType) {
        SIGN_MATERIALS.add(woodType);
    }

    public static boolean hasSignMaterial(WoodType woodType) {
        return SIGN_MATERIALS.contains(woodType);
    }
}
