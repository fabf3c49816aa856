/*
 * RxJava mapping function that casts each item to a String and passes it through
 * UnescapeEcmaScript.
 */
package editor.richtext;

import io.reactivex.functions.Function;
import kotlin.jvm.functions.Function1;

public final class FunctionAdapter
implements Function {
    public FunctionAdapter(Function1 function1) {
    }

    @Override
    public final Object apply(Object object) {
        return UnescapeEcmaScript.INSTANCE.invoke((String)object);
    }
}
