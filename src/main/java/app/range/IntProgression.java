package app.range;

import java.util.Iterator;

public abstract class IntProgression implements Iterable {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int rangeStart, int rangeEnd, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // Negating Integer.MIN_VALUE overflows, and the negative branch negates step.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = rangeStart;
        this.step = step;
        // The last element is moved onto the grid of values reachable from the first one.
        if (step > 0) {
            // Equal bounds keep last as given, a one-element progression; a start above the end
            // leaves it empty.
            if (rangeStart >= rangeEnd) {
                this.last = rangeEnd;
                return;
            }
            int rem = rangeEnd % step;
            // Java's % keeps the dividend's sign; negative remainders shift into [0, step).
            int normalizedEnd = rem < 0 ? rem + step : rem;
            int rem2 = rangeStart % step;
            int normalizedStart = rem2 < 0 ? rem2 + step : rem2;
            int rem3 = (normalizedEnd - normalizedStart) % step;
            int distance = rem3 < 0 ? rem3 + step : rem3;
            // E.g. 1, 9, step 3: distance 2, last 7, giving 1, 4, 7.
            this.last = rangeEnd - distance;
            return;
        }
        if (step >= 0) {
            throw new IllegalArgumentException("Step is zero.");
        }
        if (rangeStart <= rangeEnd) {
            this.last = rangeEnd;
            return;
        }
        int rem4 = (-step);
        int rem5 = rangeStart % rem4;
        int normalizedStart2 = rem5 < 0 ? rem5 + rem4 : rem5;
        int rem6 = rangeEnd % rem4;
        int normalizedEnd2 = rem6 < 0 ? rem6 + rem4 : rem6;
        int rem7 = (normalizedStart2 - normalizedEnd2) % rem4;
        int distance2 = rem7 < 0 ? rem7 + rem4 : rem7;
        // E.g. 10, 2, step -3: distance 2, last 4, giving 10, 7, 4.
        this.last = rangeEnd + distance2;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new IntProgressionIterator(this.first, this.last, this.step);
    }
}
