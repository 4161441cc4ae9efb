/*
 * Unit tests for the small helper library. They cover an int progression (IntRange) whose last
 * element is snapped onto its step grid, along with its iteration, equality, hash and text. They
 * also cover Pair value equality, the Intrinsics helpers that append values, compare with nulls
 * and throw named NullPointerExceptions, and the toString of a Lambda subclass. Each test builds
 * its values directly and checks the results, so the tests share no state and can run in any
 * order.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.function.UnaryFunction;
import app.intrinsics.Intrinsics;
import app.intrinsics.Lambda;
import app.range.IntRange;
import app.tuple.Pair;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class HelpersTest {
    /**
     * Drains any Iterable into a list so that a progression can be compared with List.of in one
     * assertion.
     */
    private static List<Object> elements(Iterable<?> progression) {
        List<Object> out = new ArrayList<>();
        for (Object value : progression) out.add(value);
        return out;
    }

    @Test
    public void progressionPutsTheLastElementOnTheStepGrid() {
        // From 1 by 3 the grid is 1, 4, 7, 10, and 10 passes the end 9, so last is 7. Down from 10
        // by -3 the grid is 10, 7, 4, 1, and 1 is below 2, so last is 4.
        assertEquals(7, new IntRange(1, 9, 3).last);
        assertEquals(4, new IntRange(10, 2, -3).last);
        assertThrows(IllegalArgumentException.class, () -> new IntRange(1, 9, 0));
        // Integer.MIN_VALUE is rejected as a step, just as zero is.
        assertThrows(IllegalArgumentException.class, () -> new IntRange(1, 9, Integer.MIN_VALUE));
    }

    @Test
    public void progressionIteratesUpDownAndEmpty() {
        assertEquals(List.of(1, 4, 7), elements(new IntRange(1, 9, 3)));
        assertEquals(List.of(10, 7, 4), elements(new IntRange(10, 2, -3)));
        Iterator<?> empty = IntRange.EMPTY.iterator();
        assertFalse(empty.hasNext());
        // An empty iterator must throw NoSuchElementException from next, as the Iterator contract
        // requires.
        assertThrows(NoSuchElementException.class, empty::next);
    }

    @Test
    public void rangeEqualityHashAndString() {
        // A start above the end with a positive step gives an empty range. Every empty range
        // equals EMPTY and hashes to -1, whatever its bounds.
        assertEquals(IntRange.EMPTY, new IntRange(9, 2, 1));
        assertEquals(-1, new IntRange(9, 2, 1).hashCode());
        assertEquals(new IntRange(1, 3, 1), new IntRange(1, 3, 1));
        assertNotEquals(new IntRange(1, 3, 1), new IntRange(1, 4, 1));
        assertNotEquals(new IntRange(1, 3, 1), IntRange.EMPTY);
        // The expected 34 equals 31 * 1 + 3, built from the first and last elements.
        assertEquals(34, new IntRange(1, 3, 1).hashCode());
        assertEquals("1..3", new IntRange(1, 3, 1).toString());
    }

    @Test
    public void pairHasValueEquality() {
        assertEquals(new Pair(1, "a"), new Pair(1, "a"));
        assertNotEquals(new Pair(1, "a"), new Pair(1, "b"));
        // Pairs with null components still compare and hash as equal.
        assertEquals(new Pair(null, null), new Pair(null, null));
        assertEquals(new Pair(null, null).hashCode(), new Pair(null, null).hashCode());
        assertEquals("(1, null)", new Pair(1, null).toString());
    }

    @Test
    public void appendValueTakesEachKindOfValue() throws Exception {
        StringBuilder out = new StringBuilder();
        Intrinsics.appendValue(out, 5, value -> "<" + value + ">");
        Intrinsics.appendValue(out, null, null);
        Intrinsics.appendValue(out, new StringBuilder("cs"), null);
        Intrinsics.appendValue(out, 'c', null);
        Intrinsics.appendValue(out, 42, null);
        // Only the first call has a transform, so 5 becomes <5>. Null appends as "null", a
        // CharSequence and a char append as their text, and 42 with no transform appends as its
        // decimal form.
        assertEquals("<5>nullcsc42", out.toString());
    }

    @Test
    public void nullChecksNameWhatIsNull() {
        assertTrue(Intrinsics.areEqual(null, null));
        assertFalse(Intrinsics.areEqual(null, "a"));
        assertTrue(Intrinsics.areEqual("a", "a"));
        Intrinsics.checkNotNull("x", "x");
        Intrinsics.checkParameterNotNull("x", "x");

        NullPointerException error = assertThrows(NullPointerException.class, () -> Intrinsics.checkNotNull(null, "value"));
        assertEquals("value must not be null", error.getMessage());
        // No frame from Intrinsics may remain in the trace, so the top frame points at the calling
        // code.
        for (StackTraceElement frame : error.getStackTrace()) {
            assertNotEquals(Intrinsics.class.getName(), frame.getClassName());
        }
        assertTrue(error.getStackTrace()[0].getClassName().startsWith(HelpersTest.class.getName()));

        error = assertThrows(NullPointerException.class, () -> checkedParameter(null));
        assertEquals("Parameter specified as non-null is null: method " + HelpersTest.class.getName()
            + ".checkedParameter, parameter text", error.getMessage());
    }

    /**
     * Gives the parameter check a named caller, whose class and method the expected message must
     * contain.
     */
    private static void checkedParameter(String text) {
        Intrinsics.checkParameterNotNull(text, "text");
    }

    /**
     * The toString of this Lambda is expected to name the interface it implements, in
     * Class.toString form.
     */
    public static final class Identity extends Lambda implements UnaryFunction {
        public Object invoke(Object p1) {
            return p1;
        }
    }

    @Test
    public void lambdaPrintsItsInterface() {
        assertEquals("interface app.function.UnaryFunction", new Identity().toString());
    }
}
