package com.garrobex.gd.notes.ui.list;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.garrobex.gd.notes.R;

/**
 * Text view that auto ellipsizes text to fit within a defined number of lines.
 */
public class NotesEllipsizingTextView extends AppCompatTextView {
    /**
     * The full, untrimmed text. The displayed text may be a shortened copy of it.
     */
    public CharSequence sourceText;
    public boolean ellipsized = false;
    public boolean layoutValid = false;
    public boolean updatingText = false;
    /**
     * A value of -1 means no line limit. The constructor replaces it with the configured resource
     * value.
     */
    public int maxBodyLines = -1;

    public NotesEllipsizingTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Disable ellipsizing so that we manually trim the text to fit within the number of
        // lines that we support.
        super.setEllipsize(null);

        // Get the configured maximum number of lines of text.
        maxBodyLines = context.getResources().getInteger(R.integer.notes_card_max_body_lines);
    }

    /**
     * Builds a static layout for the provided text using the current width of this view. The
     * layout is used to measure the number of lines the text would take up.
     * @param newText text that will be used to measure the number of lines.
     * @return a static layout for the new text.
     */
    public final Layout buildLayout(CharSequence newText) {
        // Measures at the content width, which is the view width minus the left and right padding.
        return new StaticLayout(newText, getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, false);
    }

    @Override
    public void onDraw(final Canvas canvas) {

        // The source text is measured with a static layout at the current width. If it needs
        // more lines than allowed, it is cut at the end of the last allowed line and then
        // trimmed one word at a time until it fits with '...' appended. The result is set
        // as the displayed text. The layout is only recomputed after the source text changed.

        if (!layoutValid) {

            CharSequence newText = sourceText;

            // get the static layout for the current width and text
            Layout staticLayout = buildLayout(sourceText);

            // assume all the text will display
            boolean newEllipsized = false;

            // check if we are limiting the number of lines
            if (maxBodyLines != -1) {

                // check if the text requires more lines than allowed
                int linesCount = staticLayout.getLineCount();
                if (linesCount > maxBodyLines) {
                    // getLineEnd gives the end offset of the last allowed line. For example, with
                    // 3 lines allowed, the text is kept up to the end of line index 2.
                    CharSequence layoutText = sourceText
                            .subSequence(0, staticLayout.getLineEnd(maxBodyLines - 1));

                    if (layoutText != null) {
                        // Drops trailing whitespace and newlines so the '...' follows the last
                        // visible character, for example "one two \n" becomes "one two".
                        int removeIndex = layoutText.length() - 1;
                        while (removeIndex >= 0 &&
                                Character.isWhitespace(layoutText.charAt(removeIndex))) {
                            removeIndex--;
                        }
                        layoutText = layoutText.subSequence(0, removeIndex + 1);
                    } else {
                        layoutText = "";
                    }

                    // remove words until the text with the added '...' fits
                    while (buildLayout(TextUtils.concat(layoutText, "...")).getLineCount() > maxBodyLines) {
                        int lastSpace = TextUtils.lastIndexOf(layoutText, ' ');
                        if (lastSpace == -1) {
                            // no word left to remove, make room for the '...'
                            layoutText = layoutText.subSequence(0, layoutText.length() - 3);
                            break;
                        }

                        // remove the previous word
                        layoutText = layoutText.subSequence(0, lastSpace);
                    }

                    // append the '...'
                    newText = TextUtils.concat(layoutText, "...");
                    newEllipsized = true;
                }
            }

            // update the layout text if it has changed
            if (!newText.equals(getText())) {
                // Keeps onTextChanged from storing the trimmed text as the source, which would
                // lose the full text. The finally block resets the flag even if setText throws.
                updatingText = true;
                try {
                    setText(newText);
                } finally {
                    updatingText = false;
                }
            }

            // update the layout state
            layoutValid = true;
            if (newEllipsized != ellipsized) {
                ellipsized = newEllipsized;
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start, final int lengthBefore,
                                 final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Text set from outside becomes the new source and is measured again on the next draw.
        if (!updatingText) {
            sourceText = text;
            layoutValid = false;
        }
    }
}
