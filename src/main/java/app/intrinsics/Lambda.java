/*
 * Base for function objects with a fixed arity of 1, whose toString prints the first generic
 * interface with the 21-character "kotlin.jvm.functions." prefix removed.
 */
package app.intrinsics;

import java.io.Serializable;

public abstract class Lambda implements Serializable {
    private final int arity;

    public Lambda() {
        this.arity = 1;
    }

    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        String str = getClass().getGenericInterfaces()[0].toString();
        if (str.startsWith("kotlin.jvm.functions.")) {
            str = str.substring(21);
        }
        Intrinsics.checkNotNull(str, "renderLambdaToString(...)");
        return str;
    }
}
