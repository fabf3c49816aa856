/*
 * Adapts a Kotlin Function0 into a Runnable; run() invokes the function and discards its return
 * value.
 */
package app.artifex;

import kotlin.jvm.functions.Function0;

public final class FunctionRunnable implements Runnable {
    public final Function0 function;

    public FunctionRunnable(Function0 function) {
        this.function = function;
    }

    @Override
    public final void run() {
        function.invoke();
    }
}
