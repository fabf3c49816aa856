/*
 * Script action that calls GCSRT.restoreDOMSelection in the page with a start offset, an end
 * offset and the start and end integer lists.
 */
package editor.richtext;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public final class RestoreSelectionCommand extends BaseScriptAction {
    public final String script;

    public RestoreSelectionCommand(int startOffset, int endOffset, List<Integer> start, List<Integer> end) {
        Intrinsics.checkNotNullParameter(start, "start");
        Intrinsics.checkNotNullParameter(end, "end");
        // The lists are written as JSON arrays, so offsets 2 and 5 with start [0,1] and end [0,3]
        // give restoreDOMSelection(2,5,[0,1],[0,3]); Locale.US keeps the digits ASCII.
        Object[] objectArray = new Object[]{startOffset, endOffset, new JSONArray(start), new JSONArray(end)};
        String string = String.format(Locale.US, "javascript:GCSRT.restoreDOMSelection(%d,%d,%s,%s);", Arrays.copyOf(objectArray, objectArray.length));
        Intrinsics.checkNotNullExpressionValue(string, "java.lang.String.format(locale, format, *args)");
        this.script = string;
    }

    @Override
    public String getScript() {
        return this.script;
    }
}
