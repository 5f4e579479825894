/*
 * Exposes this package's custom permission name as a string constant.
 */
package tv3.jadval;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "tv3.jadval.permission.C2D_MESSAGE";
    }
}
