package br.com.brivodex.mind;

/**
 * Reads how sanity moved over the last few samples and names the change, one sample per push.
 *
 * <p>Windows and gaps below are counted in pushes.
 */
public final class SanityTrend {

    public enum Event { NONE, DROP, DECLINE, RISE }

    public static final float DROP_LOSS = 4f;
    public static final float RISE_GAIN = 4f;
    public static final int DROP_WINDOW = 5;
    public static final int RISE_WINDOW = 10;
    public static final int DECLINE_WINDOW = 30;
    public static final float DECLINE_LOSS = 0.7f;
    /** Minimum loss over the most recent half of the decline window. */
    public static final float DECLINE_RECENT_LOSS = 0.2f;
    /** Largest change allowed between two consecutive samples for a decline to count as steady. */
    public static final float STEADY_STEP = 0.5f;
    public static final int DROP_GAP = 8;
    public static final int RISE_GAP = 8;
    /** Minimum pushes between two decline events. */
    public static final int DECLINE_GAP = 120;

    /**
     * history[0] is the newest sample and history[i] is the sample from i pushes ago. Its 31
     * entries cover DECLINE_WINDOW steps.
     */
    private final float[] history = new float[DECLINE_WINDOW + 1];
    private int count;
    private long second;
    /**
     * Half of MIN_VALUE keeps second - last from overflowing, and it lets every gap check pass
     * from the start.
     */
    private long lastDrop = Long.MIN_VALUE / 2;
    private long lastRise = Long.MIN_VALUE / 2;
    private long lastDecline = Long.MIN_VALUE / 2;

    /** Forgets the history and all event timers. */
    public void reset(float sanity) {
        count = 0;
        second = 0;
        lastDecline = lastRise = lastDrop = Long.MIN_VALUE / 2;
        fill(sanity);
    }

    private void fill(float sanity) {
        // A flat history reads as no change.
        for (int i = 0; i < history.length; i++) history[i] = sanity;
        // count is 0 only before the first fill.
        count = history.length;
    }

    public Event push(float sanity) {
        if (count == 0) {
            fill(sanity);
            second++;
            return Event.NONE;
        }
        // Shifts every sample one place older and drops the oldest.
        System.arraycopy(history, 0, history, 1, history.length - 1);
        history[0] = sanity;
        second++;

        float dropWindowHigh = sanity;
        float riseWindowLow = sanity;
        // Highest of the previous DROP_WINDOW samples. For example, 60 falling to 55 within five
        // pushes is a loss of 5, which counts as a drop.
        for (int i = 1; i <= DROP_WINDOW; i++) dropWindowHigh = Math.max(dropWindowHigh, history[i]);
        for (int i = 1; i <= RISE_WINDOW; i++) riseWindowLow = Math.min(riseWindowLow, history[i]);

        if (dropWindowHigh - sanity >= DROP_LOSS) {
            // While a gap is running, a large drop suppresses the rise and decline checks for this
            // push.
            if (second - lastDrop < DROP_GAP) return Event.NONE;
            lastDrop = second;
            // Flattening the history stops the same change from firing again and keeps it out of
            // later decline checks.
            fill(sanity);
            return Event.DROP;
        }
        if (sanity - riseWindowLow >= RISE_GAIN) {
            if (second - lastRise < RISE_GAP) return Event.NONE;
            lastRise = second;
            fill(sanity);
            return Event.RISE;
        }
        // A decline is only reported once a full window has passed since the last drop.
        if (second - lastDecline >= DECLINE_GAP && second - lastDrop >= DECLINE_WINDOW
                && decliningSteadily(sanity)) {
            lastDecline = second;
            return Event.DECLINE;
        }
        return Event.NONE;
    }

    private boolean decliningSteadily(float sanity) {
        // Three tests: at least 0.7 lost since DECLINE_WINDOW pushes ago, at least 0.2 lost since
        // half that, and no single step bigger than 0.5. A loss of 0.03 per push gives 0.9 over 30
        // pushes and qualifies.
        if (history[DECLINE_WINDOW] - sanity < DECLINE_LOSS) return false;
        if (history[DECLINE_WINDOW / 2] - sanity < DECLINE_RECENT_LOSS) return false;
        for (int i = 0; i < DECLINE_WINDOW; i++) {
            float step = history[i + 1] - history[i];
            if (step > STEADY_STEP || step < -STEADY_STEP) return false;
        }
        return true;
    }
}
