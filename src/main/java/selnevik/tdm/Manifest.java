/*
 * Holds two permission name strings as constants in a nested class.
 */
package selnevik.tdm;

public final class Manifest {
    public static final class permission {
        public static final String BCSR="selnevik.tdm.permission.BCSR"; 
        public static final String C2D_MESSAGE="selnevik.tdm.permission.C2D_MESSAGE";
    }
}
