// Stand-in for the host server's utilities: set arithmetic.
package jeus.util.collections;

import java.util.HashSet;
import java.util.Set;

public final class MathUtil {
    private MathUtil() {
    }

    /** The elements of a that are not in b. */
    public static <T> Set<T> setDifference(Set<T> a, Set<T> b) {
        Set<T> d = new HashSet<>(a);
        d.removeAll(b);
        return d;
    }
}
