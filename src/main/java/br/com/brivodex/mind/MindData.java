/*
 * Holds one player's sanity, fatigue, count of exhausted seconds and note flag, along with a Codec
 * for saving and loading them. Decoding calls the four-argument constructor, and so does copy, so
 * both clamp sanity and fatigue through MindLogic and floor exhaustedSeconds at zero. The
 * no-argument constructor and direct field writes skip that clamping.
 */
package br.com.brivodex.mind;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Persistent per-player mind state. */
public final class MindData {
    /**
     * A missing key decodes to its default, so empty data yields sanity 100, fatigue 0, 0
     * exhausted seconds and noteGiven false. The key "exhausted" maps to exhaustedSeconds.
     */
    public static final Codec<MindData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.optionalFieldOf("sanity", 100F).forGetter(d -> d.sanity),
            Codec.FLOAT.optionalFieldOf("fatigue", 0F).forGetter(d -> d.fatigue),
            Codec.INT.optionalFieldOf("exhausted", 0).forGetter(d -> d.exhaustedSeconds),
            Codec.BOOL.optionalFieldOf("noteGiven", false).forGetter(d -> d.noteGiven)
    ).apply(i, MindData::new));

    /** Current sanity. */
    public float sanity = 100F;

    /** Current fatigue. */
    public float fatigue;

    /** Consecutive exhausted seconds, never negative. */
    public int exhaustedSeconds;

    /** Whether the note was already given. */
    public boolean noteGiven;

    public MindData() {
    }

    public MindData(float sanity, float fatigue, int exhaustedSeconds) {
        this(sanity, fatigue, exhaustedSeconds, false);
    }

    public MindData(float sanity, float fatigue, int exhaustedSeconds, boolean noteGiven) {
        this.noteGiven = noteGiven;
        this.sanity = MindLogic.clampSanity(sanity);
        this.fatigue = MindLogic.clampFatigue(fatigue);
        // For example, -5 becomes 0.
        this.exhaustedSeconds = Math.max(0, exhaustedSeconds);
    }

    public MindData copy() {
        // Goes through the clamping constructor, so any field written out of range is clamped in
        // the copy.
        return new MindData(this.sanity, this.fatigue, this.exhaustedSeconds, this.noteGiven);
    }
}
