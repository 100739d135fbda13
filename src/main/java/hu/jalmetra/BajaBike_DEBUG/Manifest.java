/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package hu.jalmetra.BajaBike_DEBUG;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="hu.jalmetra.BajaBike_DEBUG.permission.C2D_MESSAGE";
    }
}
