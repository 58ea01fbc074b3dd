package net.pubnative.lite.sdk.vpaid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class VpaidLists {

    /**
     * Returns an unmodifiable copy of the given values; null elements are rejected.
     */
    public static <T> List<T> listOf(T[] values) {
        // A null array throws NullPointerException here. An empty array yields an empty list.
        List<T> result = new ArrayList<>(values.length);
        for (T value : values) {
            // The first null element throws, and no partial list is returned.
            result.add(Objects.requireNonNull(value));
        }
        // Elements were copied out, so later writes to the array never show through.
        return Collections.unmodifiableList(result);
    }
}
