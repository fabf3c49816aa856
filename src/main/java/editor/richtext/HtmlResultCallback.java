/*
 * Receives the page's result as a JSON string, decodes it into HTML, stores it in the view and
 * notifies html-change listeners; a null result is ignored.
 */
package editor.richtext;

import org.apache.commons.lang3.StringEscapeUtils;
import android.webkit.ValueCallback;

import com.garrobex.librichtexteditor.RichTextView;

public final class HtmlResultCallback implements ValueCallback {
    public final RichTextView textView;

    public HtmlResultCallback(RichTextView richTextView) {
        textView = richTextView;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        RichTextView richTextView = textView;
        String str = (String) obj;
        richTextView.getClass();
        if (str != null) {
            // The outer quotes are cut before unescaping; e.g. "\"<p>a\\nb</p>\"" becomes <p>a,
            // newline, b</p>.
            str = str.substring(1, str.length() - 1);
            richTextView.setHtmlInternal(StringEscapeUtils.unescapeJson(str));
            richTextView.notifyHtmlChanged();
        }
    }
}
