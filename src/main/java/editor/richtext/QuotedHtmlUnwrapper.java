/*
 * RxJava mapping function that strips one pair of surrounding double quotes from an HTML string;
 * for example, "<p>a</p>" with its quotes becomes <p>a</p>.
 */
package editor.richtext;

import kotlin.text.StringsKt;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class QuotedHtmlUnwrapper<T, R> implements Function {
    public static final QuotedHtmlUnwrapper INSTANCE = new QuotedHtmlUnwrapper();

    @Override
    public Object apply(Object object) {
        String quotedHtml = (String) object;
        Intrinsics.checkNotNullParameter(quotedHtml, "quotedHtml");
        // Both ends must be quotes; a string quoted on only one side, or not at all, is returned
        // unchanged.
        if (StringsKt.startsWith(quotedHtml, "\"", false) && StringsKt.endsWith(quotedHtml, "\"", false)) {
            quotedHtml = quotedHtml.substring(1, quotedHtml.length() - 1);
            Intrinsics.checkNotNullExpressionValue(quotedHtml, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        }
        return quotedHtml;
    }
}
