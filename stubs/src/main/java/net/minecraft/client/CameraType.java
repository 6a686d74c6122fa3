// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON,
    THIRD_PERSON_BACK,
    THIRD_PERSON_FRONT
}
