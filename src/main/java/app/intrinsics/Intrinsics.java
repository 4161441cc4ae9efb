/*
 * Provides null checks, null-tolerant equality and value appending for other code. Both check
 * methods build a NullPointerException and pass it to sanitizeStackTrace before throwing it, so
 * the trace starts at the code that called the check. checkParameterNotNull also walks the current
 * thread's stack to name the calling method in its message.
 */
package app.intrinsics;

import app.function.UnaryFunction;

import java.io.IOException;
import java.util.Arrays;

public abstract class Intrinsics {
    /**
     * A non-null formatter takes precedence, and its result must be a CharSequence or the cast
     * throws ClassCastException; otherwise null becomes the text "null", a Character is appended
     * as a char, and any other value uses toString.
     */
    public static void appendValue(StringBuilder appendee, Object value, UnaryFunction formatter) throws IOException {
        if (formatter != null) {
            appendee.append((CharSequence)formatter.invoke(value));
        }
        else if (value == null) appendee.append("null");
        else if (value instanceof CharSequence)
            appendee.append((CharSequence) value);
        else if (value instanceof Character)
            appendee.append(((Character) value).charValue());
        else appendee.append(value.toString());
    }

    public static boolean areEqual(Object first, Object second) {
        // Two nulls count as equal, and a null first argument never reaches equals.
        if (first == null) return second == null;
        return first.equals(second);
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            NullPointerException exception = new NullPointerException(message.concat(" must not be null"));
            sanitizeStackTrace(exception);
            throw exception;
        }
    }

    public static void checkParameterNotNull(Object value, String parameterName) {
        if (value == null) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String className = Intrinsics.class.getName();
            int i = 0;
            // The first loop skips the frames above this class, such as Thread.getStackTrace
            // itself, and the second skips every consecutive frame of this class, so element ends
            // up as the method that called checkParameterNotNull.
            while (!stackTrace[i].getClassName().equals(className)) {
                i++;
            }
            while (stackTrace[i].getClassName().equals(className)) {
                i++;
            }
            StackTraceElement element = stackTrace[i];
            String message = "Parameter specified as non-null is null: method " + element.getClassName() + "." + element.getMethodName() + ", parameter " + parameterName;
            NullPointerException exception = new NullPointerException(message);
            sanitizeStackTrace(exception);
            throw exception;
        }
    }

    // Drops the frames of this class and everything above them from the trace.
    public static void sanitizeStackTrace(NullPointerException e) {
        String name = Intrinsics.class.getName();
        StackTraceElement[] stackTrace = e.getStackTrace();
        int lastIntrinsic = -1;
        int length = stackTrace.length;
        for (int i = 0; i < length; i++) {
            if (name.equals(stackTrace[i].getClassName())) {
                lastIntrinsic = i;
            }
        }
        // Frames are ordered innermost first, so lastIntrinsic is the outermost frame of this
        // class: for [checkNotNull, caller, main] it is 0 and the trace becomes [caller, main];
        // with no such frame it stays -1 and the whole trace is kept.
        e.setStackTrace(Arrays.copyOfRange(stackTrace, lastIntrinsic + 1, length));
    }
}
