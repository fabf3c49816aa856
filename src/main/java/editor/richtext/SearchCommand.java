package editor.richtext;

import org.apache.commons.lang3.StringEscapeUtils;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Locale;

public final class SearchCommand extends BaseScriptAction {
    public final String script;

    public SearchCommand(String query, boolean caseSensitive, boolean backwards, boolean wholeWord) {
        Intrinsics.checkNotNullParameter(query, "query");
        // The query passes through escapeEcmaScript before it is placed between single quotes in the
        // script.
        String escapedQuery = StringEscapeUtils.escapeEcmaScript(query);
        Object[] objectArray = new Object[]{escapedQuery, caseSensitive, backwards, wholeWord};
        // Flag order is case sensitivity, backwards, whole word, e.g. search('x', false, true,
        // true); Locale.US keeps the formatting fixed.
        String string = String.format(Locale.US, "javascript:GCSRT.search('%s', %b, %b, %b);", Arrays.copyOf(objectArray, objectArray.length));
        Intrinsics.checkNotNullExpressionValue(string, "java.lang.String.format(locale, format, *args)");
        this.script = string;
    }

    @Override
    public String getScript() {
        return this.script;
    }
}
