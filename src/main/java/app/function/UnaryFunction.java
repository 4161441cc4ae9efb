package app.function;

/**
 * A function taking one argument.
 */
public interface UnaryFunction {

    /**
     * Invokes the function with the specified argument and returns the result.
     */
    Object invoke(Object p1);
}
