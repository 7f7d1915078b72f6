package jp.velvolio.portal.utils;

public class DoublieClickCheck {

    private static int sPressedHashCode;

    private static long sPressedTimeMillis;

    private static final long PRESSED_DELAY = 500/* ms */;

    /**
     * Runs r and returns true unless the same hash code was accepted within 500 ms. A null obj
     * always runs. State is static and shared by all callers.
     */
    public static boolean press(Object obj, Runnable r) {
        if (obj == null) {
            r.run();
            return true;
        }
        long now = System.currentTimeMillis();
        int objHashCode = obj.hashCode();
        // Example: presses at 0 and 400 ms run once, presses at 0 and 600 ms run twice. Dropped
        // presses don't move the window.
        if (!(sPressedHashCode == objHashCode && ((now - sPressedTimeMillis) <= PRESSED_DELAY))) {
            sPressedTimeMillis = now;
            sPressedHashCode = obj.hashCode();
            r.run();
            return true;
        } else {
            return false;
        }
    }
}
