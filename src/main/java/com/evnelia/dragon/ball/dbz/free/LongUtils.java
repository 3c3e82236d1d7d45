/*
 * Compares two long values with plain equality.
 */
package com.evnelia.dragon.ball.dbz.free;

public final class LongUtils {
    public static boolean areEqual(long l1, long l2) {
        return l1 == l2;
    }
}
