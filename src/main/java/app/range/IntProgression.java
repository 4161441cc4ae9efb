/*
 * Holds an arithmetic int progression whose last value is moved so it is reached exactly from
 * first by whole steps, and iteration hands first, last and step to IntProgressionIterator.
 */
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
        // The negative-step branch negates step, which would overflow for Integer.MIN_VALUE.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = rangeStart;
        this.step = step;
        // The last element is moved onto the grid of values reachable from the first one.
        if (step > 0) {
            // When start is at or past the end there is nothing to align, and keeping rangeEnd
            // leaves first > last or a single element.
            if (rangeStart >= rangeEnd) {
                this.last = rangeEnd;
                return;
            }
            int endRemainder = rangeEnd % step;
            // Java's % keeps the dividend's sign, so a remainder such as -1 % 3 = -1 is shifted to
            // 2 to land in 0..step-1.
            int normalizedEnd = endRemainder < 0 ? endRemainder + step : endRemainder;
            int startRemainder = rangeStart % step;
            int normalizedStart = startRemainder < 0 ? startRemainder + step : startRemainder;
            int distanceRemainder = (normalizedEnd - normalizedStart) % step;
            int distance = distanceRemainder < 0 ? distanceRemainder + step : distanceRemainder;
            // Example: start 0, end 10, step 3 gives remainders 1 and 0, distance 1, so last is 9
            // (0, 3, 6, 9); with start 1 the distance is 0 and last stays 10.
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
        int stepSize = -step;
        int startRemainder = rangeStart % stepSize;
        int normalizedStart = startRemainder < 0 ? startRemainder + stepSize : startRemainder;
        int endRemainder = rangeEnd % stepSize;
        int normalizedEnd = endRemainder < 0 ? endRemainder + stepSize : endRemainder;
        int distanceRemainder = (normalizedStart - normalizedEnd) % stepSize;
        int distance = distanceRemainder < 0 ? distanceRemainder + stepSize : distanceRemainder;
        // Mirrors the positive case: start 10, end 0, step -3 gives remainders 1 and 0, distance
        // 1, so last is 1 (10, 7, 4, 1).
        this.last = rangeEnd + distance;
    }

    @Override
    public final Iterator iterator() {
        return new IntProgressionIterator(this.first, this.last, this.step);
    }
}
