package editor.richtext;

import com.garrobex.librichtexteditor.RichTextView;

public final class ContentUpdater implements f.a.k.b_2 {

    public final RichTextView textView;

    public ContentUpdater(RichTextView richTextView) {
        textView = richTextView;
    }

    @Override
    public final void accept(Object obj) {
        // Each emitted value replaces the stored html; it must be a String or the cast throws.
        textView.html = (String) obj;
    }
}
