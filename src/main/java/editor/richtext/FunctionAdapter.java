package editor.richtext;

import f.a.k.Function;
import i.k.a.Function1;

public final class FunctionAdapter
implements Function {
    public FunctionAdapter(Function1 function1) {
    }

    @Override
    public final Object apply(Object object) {
        return UnescapeEcmaScript.INSTANCE.invoke((String)object);
    }
}
