/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package com.ralvanix.cardgame;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.ralvanix.cardgame.permission.C2D_MESSAGE";
    }
}
