// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package team.lodestar.lodestone.systems.easing;

import java.util.function.DoubleUnaryOperator;

public class Easing {
    public static final Easing LINEAR = new Easing("linear", t -> t);
    public static final Easing SINE_IN_OUT = new Easing("sineInOut", t -> -(Math.cos(Math.PI * t) - 1) / 2);

    private final String name;
    private final DoubleUnaryOperator curve;

    protected Easing(String name, DoubleUnaryOperator curve) {
        this.name = name;
        this.curve = curve;
    }

    public String name() {
        return name;
    }

    public float ease(float t) {
        return (float) curve.applyAsDouble(Math.max(0, Math.min(1, t)));
    }
}
