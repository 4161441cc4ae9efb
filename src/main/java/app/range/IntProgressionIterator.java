/*
 * Steps from first to last, stopping on an exact match with finalElement rather than a bound
 * comparison, so it depends on last being reachable from first.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator {
    public final int step;
    public final int finalElement;
    public boolean hasNextElement;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        // The progression is empty when first lies beyond last in the step's direction; next is
        // then set to last and no element is returned.
        this.hasNextElement = step > 0 ? first <= last : first >= last;
        this.next = this.hasNextElement ? first : last;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNextElement;
    }

    @Override
    public final Object next() {
        int value = this.next;
        // The first time finalElement comes up it is still returned and hasNextElement is cleared;
        // a further call throws.
        if (value == this.finalElement) {
            if (this.hasNextElement) {
                this.hasNextElement = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + value;
        }
        return value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
