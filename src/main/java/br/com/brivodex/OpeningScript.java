package br.com.brivodex;

import net.minecraft.util.RandomSource;

/**
 * Abertura em três peças (som, avistamento, chat), cada uma com sua hora marcada em
 * segundos de jogo. Se o evento grande acontece primeiro, a série é aposentada.
 */
final class OpeningScript {
    static final int SOUND = 0;
    static final int SIGHTING = 1;
    static final int CHAT = 2;
    static final int STEPS = 3;

    /**
     * nextInt(n+1) is inclusive, so the windows are sound 120–140s, sighting 600–660s and chat
     * 900–960s.
     */
    static final int[] START_SECONDS = {120, 600, 900};
    static final int[] WINDOW_SECONDS = {20, 60, 60};
    static final int SPACING_SECONDS = 90;
    static final int RETRY_SECONDS = 20;
    static final int DREAM_WINDOW_SECONDS = 600;

    private OpeningScript() {
    }

    /** Arma a próxima peça da abertura. */
    static void schedule(HorrorSavedData.Progress progress, RandomSource random) {
        // openingDueAt 0 means nothing is armed. A pending time is never overwritten.
        if (progress.openingStep < STEPS && progress.openingDueAt == 0L) {
            progress.openingDueAt = scheduledAt(progress.openingStep, random, 0L);
        }
    }

    private static long scheduledAt(int step, RandomSource random, long earliest) {
        long at = START_SECONDS[step] + random.nextInt(WINDOW_SECONDS[step] + 1);
        // earliest pushes the drawn time later when it would fall inside the spacing gap.
        return Math.max(at, earliest);
    }

    /** Peça pronta pra cair agora, ou {@code -1}. Respeita o espaçamento com o último susto. */
    static int due(HorrorSavedData.Progress progress, boolean ended) {
        if (ended || ProgressionPhases.narrativeActive(progress)
                || progress.openingStep >= STEPS || progress.openingDueAt == 0L) {
            return -1;
        }
        if (progress.seconds < progress.openingDueAt) {
            return -1;
        }
        // Both gaps are measured from the last opening piece and from the last fake scare. A value
        // of 0 means that event never happened.
        if (progress.openingLastAt > 0L && progress.seconds - progress.openingLastAt < SPACING_SECONDS) {
            return -1;
        }
        if (progress.fakeLastSeconds > 0L && progress.seconds - progress.fakeLastSeconds < SPACING_SECONDS) {
            return -1;
        }
        return progress.openingStep;
    }

    /** Marca a peça como caída e arma a próxima (ou aposenta a série, se foi a última). */
    static void complete(HorrorSavedData.Progress progress, int step, RandomSource random) {
        progress.openingStep = step + 1;
        progress.openingLastAt = progress.seconds;
        // Example: if the sighting finishes at 950, chat is due at max(900–960, 1040) = 1040.
        // After the last step, 0 leaves nothing armed.
        progress.openingDueAt = progress.openingStep >= STEPS
                ? 0L
                : scheduledAt(progress.openingStep, random, progress.seconds + SPACING_SECONDS);
    }

    /** A peça não pôde cair agora; tenta de novo daqui a pouco, com a mesma peça. */
    static void retry(HorrorSavedData.Progress progress) {
        // The step is unchanged, so the same piece fires again at the next check.
        progress.openingDueAt = progress.seconds + RETRY_SECONDS;
    }

    /** O evento grande aconteceu primeiro: a série toda sai de cena. */
    static void bigEventHappened(HorrorSavedData.Progress progress) {
        // With step at STEPS, due always returns -1 and schedule never re-arms.
        progress.openingStep = STEPS;
        progress.openingDueAt = 0L;
    }

    /** A janela do primeiro sonho abre após {@link #DREAM_WINDOW_SECONDS} segundos, fora de
     * narrativa ativa. */
    static boolean dreamWindowOpen(HorrorSavedData.Progress progress) {
        return !ProgressionPhases.narrativeActive(progress)
                && progress.seconds >= DREAM_WINDOW_SECONDS;
    }

    /** Chance do primeiro sonho: 100% com a janela aberta, senão a chance configurada. */
    static int firstDreamChancePercent(HorrorSavedData.Progress progress, int configuredChance) {
        return dreamWindowOpen(progress) ? 100 : configuredChance;
    }
}
