// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client;

import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    /**
     * The value is whatever setFluidInCamera last stored, NONE at first; the game's Camera reads
     * the fluid at its position instead.
     */
    private FogType fluidInCamera = FogType.NONE;
    private float yRot;
    private float xRot;
    private float roll;

    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getRoll() {
        return roll;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() {
        return position;
    }

    public void setFluidInCamera(FogType fluid) {
        this.fluidInCamera = fluid;
    }

    public FogType getFluidInCamera() {
        return fluidInCamera;
    }
}
