/*
 * Reads an int progression as the closed range first..last, treating every empty range as one
 * value.
 */
package app.range;

/**
 * A range of values of type `Int`.
 */
public final class IntRange extends IntProgression {
    /**
     * Empty because 1 > 0.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof IntRange)) return false;
        // Any two empty ranges are equal whatever their bounds, and step is never compared.
        if (!isEmpty() || !((IntRange)other).isEmpty()) {
            IntRange range = (IntRange)other;
            if (this.first != range.first || this.last != range.last) return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // All empty ranges hash to -1, which keeps hashCode consistent with equals.
        return isEmpty() ? -1 : (31 * this.first + this.last);
    }

    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }
}
