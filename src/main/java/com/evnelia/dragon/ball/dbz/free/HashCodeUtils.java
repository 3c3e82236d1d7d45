/*
 * Builds hash codes by folding values into a running total with a 37 multiplier, flattening arrays
 * element by element.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.support.annotation.Nullable;

import java.lang.reflect.Array;

public final class HashCodeUtils {

    public static int combine(int left, int right) {
        // Standard 37-multiplier hash combination
        return 37 * left + right;
    }

    public static int appendHash(int hashCode, @Nullable Object value) {
        if(value == null) {
            return combine(hashCode, 0);
        } else if(!value.getClass().isArray()) {
            return combine(hashCode, value.hashCode());
        } else {
            // Elements are read by reflection so primitive arrays work too; from 0, the array {1,
            // 2} gives 37 * 1 + 2 = 39.
            final int N = Array.getLength(value);
            for(int i = 0; i < N; i++) {
                hashCode = appendHash(hashCode, Array.get(value, i));
            }
            return hashCode;
        }
    }

}
