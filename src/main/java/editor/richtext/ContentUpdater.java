/*
 * Rx consumer that casts each emitted value to String and stores it directly in the view's html
 * field; a non-String value fails with ClassCastException.
 */
package editor.richtext;

import io.reactivex.functions.Consumer;
import com.garrobex.librichtexteditor.RichTextView;

public final class ContentUpdater implements Consumer {

    public final RichTextView textView;

    public ContentUpdater(RichTextView richTextView) {
        textView = richTextView;
    }

    @Override
    public final void accept(Object obj) {
        textView.html = (String) obj;
    }
}
