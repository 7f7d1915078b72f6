// Stand-in for the ad SDK's com.socdm.d.adgeneration.ADGSettings (app-wide ad settings).
package com.socdm.d.adgeneration;

/**
 * Child-directed treatment; this app never sets it, so it stays UNSET.
 */
public class ADGSettings {

    public enum ChildDirectedState {
        CHILD_DIRECTED,
        NOT_CHILD_DIRECTED,
        UNSET,
    }

    private static ChildDirectedState childDirectedState = ChildDirectedState.UNSET;

    public static boolean isSetChildDirected() {
        return childDirectedState != ChildDirectedState.UNSET;
    }

    public static ChildDirectedState getChildDirectedState() {
        return childDirectedState;
    }

    public static boolean isChildDirectedEnabled() {
        return childDirectedState == ChildDirectedState.CHILD_DIRECTED;
    }
}
