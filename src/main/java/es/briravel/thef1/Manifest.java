/*
 * Holds the permission name string for the app's C2D_MESSAGE permission.
 */
package es.briravel.thef1;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="es.briravel.thef1.permission.C2D_MESSAGE";
    }
}
