package editor.richtext;

import f.a.k.Function;
import app.util.Intrinsics;

public final class QuotedHtmlUnwrapper<T, R> implements Function {
    public static final QuotedHtmlUnwrapper INSTANCE = new QuotedHtmlUnwrapper();

    @Override
    public Object apply(Object object) {
        String quotedHtml = (String) object;
        Intrinsics.checkNotNullParameter(quotedHtml, "quotedHtml");
        if (b.d.a.a.b.n.b_2.T1(quotedHtml, "\"", false, 2) && b.d.a.a.b.n.b_2.M(quotedHtml, "\"", false)) {
            // Drops the first and last character only when both quote checks pass, e.g. "abc" with
            // its quotes becomes abc.
            quotedHtml = quotedHtml.substring(1, quotedHtml.length() - 1);
            Intrinsics.checkNotNullExpressionValue(quotedHtml, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
        }
        return quotedHtml;
    }
}
