/*
 * Text property row with an editable EditText in mode 1 and a read-only TextView in mode 0, each
 * inflated into one of the parent's mode layouts. currentText tracks the view that setMode made
 * active, and getText and getTextView read from it. setText sends very long text to the read-only
 * view and switches to mode 0; shorter text goes to the EditText, and both cases then call
 * refreshState. The optional linksClickable attribute turns on link detection and a shared link
 * movement method for the edit field.
 */
package com.garrobex.tasksnotes.ui.property;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.attachment.details.LinkHelper;
import app.attachment.details.LinkTextWatcher;

import com.garrobex.tasksnotes.ui.R;

public class TextPropertyEditView extends PropertyEditView {
    public final EditText editText;
    public final TextView readOnlyText;
    public boolean linksClickable = false;

    public TextView currentText = null;

    public String getText() {
        return currentText.getText().toString();
    }
    public void setText(CharSequence s) {
        // Text over 50000 characters is cut to its first 50000 plus the ellipsis string and shown
        // read-only. For example, 60000 characters switch to mode 0, while exactly 50000 go to the
        // EditText. The EditText keeps its previous content in the long case.
        if (s != null && s.length() > 50000) {
            setMode(0);
            readOnlyText.setText(s.subSequence(0, 50000) + getResources().getString(R.string.tasksnotesui_ellipsis));
        } else {
            editText.setText(s);
        }

        refreshState();
    }
    public TextPropertyEditView(Context context, AttributeSet attrs) {
        super(context, attrs, 1);

        // Only linksClickable is read here, because the parent constructor has already read the
        // shared attributes.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextPropertyEditView, 0, 0);
        final int n = a.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);

            if (attr == R.styleable.TextPropertyEditView_android_linksClickable) {
                linksClickable = a.getBoolean(attr, linksClickable);
            }
        }
        a.recycle();

        FrameLayout editLayout = (FrameLayout)findViewById(R.id.property_edit_layout);
        inflate(context, R.layout.tasksnotesui_text_property_edit, editLayout);

        final FrameLayout viewLayout = (FrameLayout)findViewById(R.id.property_view_layout);
        // The parent's view layout contents are replaced by the read-only text layout.
        viewLayout.removeAllViews();
        inflate(context, R.layout.tasksnotesui_text_property_view, viewLayout);

        editText = (EditText)findViewById(R.id.property_text);
        if(editText != null) {
            editText.setHint(hintResId);
            editText.setTextAppearance(context, textAppearance);

            if(linksClickable) {
                editText.setAutoLinkMask(Linkify.ALL);
                editText.setLinksClickable(true);
                // One movement method instance is created on first use and shared by every view
                // with clickable links.
                if (LinkHelper.LinkClickMovementMethod.instance == null) {
                    LinkHelper.LinkClickMovementMethod.instance = new LinkHelper.LinkClickMovementMethod();
                }
                editText.setMovementMethod(LinkHelper.LinkClickMovementMethod.instance);
                editText.addTextChangedListener(new LinkTextWatcher());
            }
        }

        readOnlyText = (TextView)findViewById(R.id.property_text_readonly);

        // currentText is set here because the parent constructor's setMode call runs before this
        // class's fields are initialized, and the field initializer then resets it to null.
        currentText = editText;

        // Align the icon to the top of the text
        RelativeLayout iconLayout = (RelativeLayout)findViewById(R.id.property_icon_layout);
        ViewGroup.LayoutParams param = iconLayout.getLayoutParams();
        // Width and height are copied from the existing params so that only the gravity changes.
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(param);
        param2.gravity = Gravity.TOP;
        iconLayout.setLayoutParams(param2);
    }

    public TextView getTextView() {
        return currentText;
    }

    @Override
    public void setMode(int mode) {
        super.setMode(mode);

        // Mode 0 shows the read-only text view
        if(mode == 0) {
            currentText = readOnlyText;
        } else {
            // Any other mode, including 1, makes the EditText current.
            currentText = editText;
        }
    }
}
