/*
 * Defines the mod's NeoForge config spec in a static initializer and exposes one handle per
 * setting. Other code reads the current value through these handles. The settings cover the master
 * switch, the first-event grace time and event spacing, dream entry, and the remnant and
 * corruption features.
 */
package br.com.brivodex;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class HorrorConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.IntValue GRACE;
    public static final ModConfigSpec.IntValue MIN_INTERVAL;
    public static final ModConfigSpec.IntValue MAX_INTERVAL;
    public static final ModConfigSpec.IntValue EARLY_MIN_INTERVAL;
    public static final ModConfigSpec.IntValue EARLY_MAX_INTERVAL;
    public static final ModConfigSpec.BooleanValue DREAM_ENABLED;
    public static final ModConfigSpec.BooleanValue REMNANTS_ENABLED;
    public static final ModConfigSpec.BooleanValue CORRUPTION_ENABLED;
    public static final ModConfigSpec.IntValue DREAM_CHANCE;
    public static final ModConfigSpec.IntValue DREAM_COOLDOWN_NIGHTS;
    public static final ModConfigSpec.IntValue DREAM_TIMEOUT_SECONDS;

    static {
        // Each define is recorded on the builder in order, and build() below freezes them into
        // SPEC.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        ENABLED = b.comment("Ativa os eventos naturais. Comandos de teste continuam disponíveis.")
                .define("enabled", true);
        // The range is 1 to 1440 minutes. A value in the file outside the range is corrected by
        // the spec to the default.
        GRACE = b.comment("Minutos de jogo antes do primeiro evento.")
                .defineInRange("initialGraceMinutes", 10, 1, 1440);
        // The main intervals are in minutes, while the early-phase intervals below are in seconds.
        MIN_INTERVAL = b.comment("Intervalo mínimo entre eventos, em minutos.")
                .defineInRange("minimumIntervalMinutes", 8, 1, 1440);
        MAX_INTERVAL = b.comment("Intervalo máximo entre eventos, em minutos.")
                .defineInRange("maximumIntervalMinutes", 16, 1, 1440);
        // A dotted key is split into a nested path, so this becomes minimumIntervalSeconds inside
        // an "early" section of the file. The dreams, remnants and corruption keys work the same
        // way.
        EARLY_MIN_INTERVAL = b.comment("Phase 0-1 event interval in seconds (minimum).")
                .defineInRange("early.minimumIntervalSeconds", 180, 90, 1440);
        EARLY_MAX_INTERVAL = b.comment("Phase 0-1 event interval in seconds (maximum).")
                .defineInRange("early.maximumIntervalSeconds", 360, 90, 1440);
        DREAM_ENABLED = b.comment("Permite sonhos naturais quando o jogador adormece no Overworld.")
                .define("dreams.enabled", true);
        // A whole percentage from 0 to 100.
        DREAM_CHANCE = b.comment("Chance percentual de entrar no sonho ao dormir à noite, depois do cooldown.")
                .defineInRange("dreams.chancePercent", 10, 0, 100);
        DREAM_COOLDOWN_NIGHTS = b.comment("Noites ativas mínimas entre sonhos naturais.")
                .defineInRange("dreams.cooldownNights", 3, 0, 100);
        // In seconds, from 10 up to 1800 (30 minutes).
        DREAM_TIMEOUT_SECONDS = b.comment("Tempo máximo de uma visita ao sonho antes do retorno automático.")
                .defineInRange("dreams.timeoutSeconds", 600, 10, 1800);
        REMNANTS_ENABLED = b.comment("Permite os resquicios (jogadores corrompidos) com a sanidade muito baixa.")
                .define("remnants.enabled", true);
        CORRUPTION_ENABLED = b.comment("Permite que mobs proximos se corrompam (tremem, vazam liquido escuro e mudam) com a sanidade baixa. Sempre temporario.")
                .define("corruption.enabled", true);
        // Must come after every define; a handle's get() returns the loaded file value only once
        // this spec has been registered and loaded.
        SPEC = b.build();
    }

    /**
     * Only holds static handles and is never instantiated.
     */
    private HorrorConfig() {
    }
}
