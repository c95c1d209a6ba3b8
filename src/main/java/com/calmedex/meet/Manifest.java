/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.calmedex.meet;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calmedex.meet.permission.C2D_MESSAGE";
    }
}
