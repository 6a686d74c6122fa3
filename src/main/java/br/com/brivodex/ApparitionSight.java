/*
 * Decides when seeing an apparition should shock the player. It fires once, after 10 consecutive
 * visible ticks within 8 degrees of gaze, or on a single 30% roll at the first visible peripheral
 * sighting within 70 degrees.
 */
package br.com.brivodex;

import net.minecraft.util.RandomSource;

final class ApparitionSight {
    int directTicks;
    private boolean peripheralRolled;
    private boolean shocked;

    boolean tick(double dot, boolean visible, RandomSource random) {
        boolean direct = visible && dot >= Math.cos(Math.toRadians(8.0));
        directTicks = direct ? directTicks + 1 : 0;
        if (shocked || !visible) return false;
        if (directTicks >= 10) {
            shocked = true;
            return true;
        }
        if (!direct && dot >= Math.cos(Math.toRadians(70.0)) && !peripheralRolled) {
            peripheralRolled = true;
            if (random.nextFloat() < 0.3F) {
                shocked = true;
                return true;
            }
        }
        return false;
    }
}
