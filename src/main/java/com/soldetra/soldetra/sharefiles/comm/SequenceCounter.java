package com.soldetra.soldetra.sharefiles.comm;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counter for generating sequence IDs.
 *
 * <p>Generates both short (0-999) and long (0-999999) sequence numbers.</p>
 */
public class SequenceCounter {

    public static final Locale CURRENT_LOCALE = Locale.ENGLISH;

    /** Global ID counter shared across all threads */
    private static AtomicInteger idCounter = new AtomicInteger(0);

    /** Global short ID counter shared across all threads */
    private static AtomicInteger shortIdCounter = new AtomicInteger(0);

    /**
     * Get the next short sequence ID (0-999).
     *
     * @return next short ID
     */
    public static int nextShortId() {
        // getAndAdd returns the value before the increment, so the first call yields 0. Once it
        // reaches 1000 the counter is reset and 0 is returned, keeping results within 0-999.
        int i = shortIdCounter.getAndAdd(1);
        if (i >= 1000) {
            shortIdCounter.set(1);
            return 0;
        }
        return i;
    }

    /**
     * Get the next sequence ID (0-999999).
     *
     * @return next ID
     */
    public static int nextId() {
        int i = idCounter.getAndAdd(1);
        // Same wrap-around as nextShortId, with 1000000 as the limit, so results stay within
        // 0-999999.
        if (i >= 1000000) {
            idCounter.set(1);
            return 0;
        }
        return i;
    }
}
