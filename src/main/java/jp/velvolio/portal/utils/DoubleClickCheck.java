package jp.velvolio.portal.utils;

public class DoubleClickCheck {

    private static int sPressedHashCode;

    private static long sPressedTimeMillis;

    private static final long PRESSED_DELAY = 500/* ms */;

    /**
     * Runs action and returns true unless the same hash code was accepted within 500 ms. A null
     * pressed object always runs it. State is static and shared by all callers.
     */
    public static boolean press(Object pressed, Runnable action) {
        if (pressed == null) {
            action.run();
            return true;
        }
        long now = System.currentTimeMillis();
        int pressedHashCode = pressed.hashCode();
        // Example: presses at 0 and 400 ms run once, presses at 0 and 600 ms run twice. Dropped
        // presses don't move the window.
        if (!(sPressedHashCode == pressedHashCode && ((now - sPressedTimeMillis) <= PRESSED_DELAY))) {
            sPressedTimeMillis = now;
            sPressedHashCode = pressed.hashCode();
            action.run();
            return true;
        } else {
            return false;
        }
    }
}
