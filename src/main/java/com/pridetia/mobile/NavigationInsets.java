/*
 * Maps the API level and inset sizes to a navigation mode. Below 29 the mode is unknown. A
 * tappable bottom inset means buttons, any gesture inset means gestures, and otherwise the mode is
 * none.
 */
package com.pridetia.mobile;

/** Chooses the safe-area mode without coupling it to Android View APIs. */
public final class NavigationInsets {
    private NavigationInsets() {}

    public static String mode(int sdkInt, int tappableBottom, int gestureBottom, int gestureStart) {
        if (sdkInt < 29) return "unknown";
        if (tappableBottom > 0) return "buttons";
        return gestureBottom > 0 || gestureStart > 0 ? "gestures" : "none";
    }
}
