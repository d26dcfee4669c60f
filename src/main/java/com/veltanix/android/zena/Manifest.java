/*
 * Declares the full name of the app's own C2D_MESSAGE permission as a constant.
 */
package com.veltanix.android.zena;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.veltanix.android.zena.permission.C2D_MESSAGE";
    }
}
