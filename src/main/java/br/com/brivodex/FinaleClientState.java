/*
 * Holds the client's copy of three finale flags in volatile statics, and derives music scaling and
 * whether a dimension counts as the old world from them.
 */
package br.com.brivodex;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Estado do Finale no lado cliente. */
public final class FinaleClientState {
    public static volatile boolean corruption, ended, portalsShown;

    private FinaleClientState() {}

    static float musicPitchMultiplier(boolean ended) { return ended ? 1.6666666f : 1.0f; }

    static float musicVolumeMultiplier(boolean ended) { return ended ? 2.5f : 1.0f; }

    /**
     * True for the old-world dimension itself, and also for the overworld while corruption is on
     * and the finale has not ended.
     */
    static boolean oldWorld(ResourceKey<Level> dimension) {
        return dimension.equals(DreamDimension.OLD_WORLD_LEVEL)
                || (dimension.equals(Level.OVERWORLD) && corruption && !ended);
    }

    static void set(boolean corrupt, boolean complete, boolean portalsShown) {
        corruption = corrupt; ended = complete; FinaleClientState.portalsShown = portalsShown;
    }

    static void reset() { corruption = false; ended = false; portalsShown = false; }
}
