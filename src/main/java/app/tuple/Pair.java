package app.tuple;

import app.intrinsics.Intrinsics;

import java.io.Serializable;

/**
 * A pair of two values.
 *
 * <p>Pair exhibits value semantics, i.e. two pairs are equal if both components are equal.
 */
public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Integer first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Pair)) return false;

        Pair pair = (Pair) other;
        // Components are compared with areEqual, so two null components count as equal.
        if (!Intrinsics.areEqual(first, pair.first)) return false;
        return Intrinsics.areEqual(second, pair.second);
    }

    @Override
    public final int hashCode() {
        // A null component contributes 0, which matches equals treating two nulls as equal.
        return (first == null ? 0 : first.hashCode()) * 31 + (second != null ? second.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "(" + first + ", " + second + ')';
    }
}
