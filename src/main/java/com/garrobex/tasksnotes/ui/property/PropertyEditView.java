/*
 * Abstract base for a property row: an icon, a main text view, an optional clear button and two
 * layouts swapped by an integer mode. The three-argument constructor reads styled attributes,
 * inflates the row layout, applies icon, text appearance and clear icon, then maps mode 0 to the
 * view layout and mode 1 to the edit layout. refreshState notifies OnChangeListeners and sets the
 * clear button from isEmpty, which subclasses may override. Saved state wraps the mode and the
 * FrameLayout state in a Bundle keyed by class name, so subclasses can nest their own Bundles
 * around it.
 */
package com.garrobex.tasksnotes.ui.property;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import app.notes.list.AppHelpers;

import com.garrobex.tasksnotes.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class PropertyEditView extends FrameLayout implements View.OnClickListener {

    /**
     * Called by refreshState on every state change, in registration order.
     */
    public static interface OnChangeListener {
        void onChanged();
    }

    /**
     * Class.toString gives "class " plus the full name, e.g. "class
     * com.garrobex.tasksnotes.ui.property.PropertyEditView". Subclasses use their own class to
     * avoid key clashes.
     */
    public static final String superStateKey = PropertyEditView.class.toString();

    public PropertyEditView(Context context, AttributeSet attrs) {
        // Views built through this constructor start in mode 0.
        this(context, attrs, 0);
    }

    public boolean clearable = true;
    /**
     * -1 marks this and the next two icon resources as unset, and the constructor applies each one
     * only when an attribute has changed it.
     */
    public int iconResId = -1;
    public int iconTintResId = -1;
    public int clearIconResId = -1;
    /**
     * 0 means no hint, and getHintString then returns null.
     */
    public int hintResId = 0;
    //
    public ImageView clearButton = null;
    public ImageView iconView = null;
    public TextView mainTextView = null;
    //
    public int iconMargin = 0;
    public int textAppearance = android.R.style.TextAppearance_DeviceDefault;

    // For value
    public List<OnChangeListener> listeners = new ArrayList<OnChangeListener>();

    public int mode;
    /**
     * Shows only the view mapped to mode and hides the others with GONE. For example, setMode(1)
     * shows the edit layout and hides the view layout. A mode with no entry hides every mapped
     * view but is still stored.
     */
    public void setMode(int mode) {
        this.mode = mode;

        for(Integer currMode : modeViews.keySet()) {
            modeViews.get(currMode).setVisibility((currMode == mode) ? View.VISIBLE : View.GONE);
        }
    }
    public HashMap<Integer, View> modeViews = new HashMap<Integer, View>();

    public boolean isEmpty() {
        // A missing view, null text and zero-length text all count as empty.
        return mainTextView == null || mainTextView.getText() == null || mainTextView.getText().length() == 0;
    }

    // Notifies listeners and updates the clear button
    public void refreshState() {
        for(OnChangeListener listener : listeners) {
            listener.onChanged();
        }

        if(clearable) {
            // While clearable, the button is visible only when the row is non-empty.
            clearButton.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public void clear() {
        // Only non-empty text is cleared and reported, so clearing an empty row notifies no
        // listeners. The mode goes back to 0 in both cases.
        if(mainTextView != null && mainTextView.getText().length() > 0) {
            setMainText(null);

            refreshState();
        }

        setMode(0);
    }

    @Override
    public void onClick(View v) {
        // The constructor registers this view as the clear button's listener; clicks from any
        // other view are ignored.
        if(v == clearButton) {
            clear();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // A Bundle from onSaveInstanceState holds the mode and the FrameLayout state under
        // superStateKey. Any other state is passed through unchanged.
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            if (bundle.containsKey("tasksnotesui_property_edit_view.mode"))
                setMode(bundle.getInt("tasksnotesui_property_edit_view.mode"));
            if (bundle.containsKey(superStateKey))
            {
                super.onRestoreInstanceState(bundle.getParcelable(superStateKey));
                // Returning here keeps the wrapping Bundle itself from reaching FrameLayout.
                return;
            }
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();

        bundle.putInt("tasksnotesui_property_edit_view.mode", mode);

        // Nesting the parent state lets FrameLayout later receive exactly the parcel it produced.
        bundle.putParcelable(superStateKey, superState);

        return bundle;
    }

    private String getHintString() {
        String hint = null;

        if (this.hintResId != 0) {
            hint = getResources().getString(this.hintResId);
        }

        return hint;
    }

    /**
     * When mainText is empty, the text is cleared and the hint is shown.
     */
    public void setMainText(String mainText) {
        // Does nothing when the layout has no main text view.
        if (mainTextView != null) {
            if (StringUtils.isEmpty(mainText)) {
                mainTextView.setText(null);
            } else {
                mainTextView.setText(mainText);
            }

            String hint = getHintString();

            // Text equal to the hint string is treated like empty text. For example, with hint
            // "Title", text "Title" keeps the hint and the description "Title", while text "Notes"
            // drops the hint and uses "Notes" as the description.
            if (StringUtils.isEmpty(mainText) || (hint != null && StringUtils.equals(mainText, hint))) {
                if (this.mainTextView != null) {
                    int resId = hintResId;
                    if (resId != 0) {
                        mainTextView.setHint(resId);
                    }
                }

                mainTextView.setContentDescription(hint);
            } else {
                mainTextView.setHint((CharSequence) null);
                mainTextView.setContentDescription(mainText);
            }
        }
    }

    // Clicks go to the main text view rather than to this container
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // When there is no main text view, the listener is not attached anywhere.
        if(mainTextView != null) mainTextView.setOnClickListener(l);
    }

    public PropertyEditView(Context context, AttributeSet attrs, int initialMode) {
        super(context, attrs);

        // Read in view attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PropertyEditView, 0, 0);
        // Only attributes present in the XML are visited, so every other field keeps its default.
        final int n = a.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.PropertyEditView_android_hint) {
                hintResId = a.getResourceId(attr, hintResId);
            }
            else if(attr == R.styleable.PropertyEditView_iconMargin) {
                iconMargin = a.getDimensionPixelSize(attr, iconMargin);
            }
            else if(attr == R.styleable.PropertyEditView_android_textAppearance) {
                textAppearance = a.getResourceId(attr, textAppearance);
            }
            else if(attr == R.styleable.PropertyEditView_clearable) {
                clearable = a.getBoolean(attr, clearable);
            }
            else if(attr == R.styleable.PropertyEditView_iconSrc) {
                iconResId = a.getResourceId(attr, iconResId);
            }
            else if(attr == R.styleable.PropertyEditView_iconTint) {
                iconTintResId = a.getResourceId(attr, iconTintResId);
            }
            else if(attr == R.styleable.PropertyEditView_clearIconSrc) {
                clearIconResId = a.getResourceId(attr, clearIconResId);
            }
        }
        a.recycle();

        // Inflate main layout and find important subviews
        inflate(getContext(), R.layout.tasksnotesui_property_edit_view, this);

        RelativeLayout iconLayout = (RelativeLayout)findViewById(R.id.property_icon_layout);
        if(iconLayout != null) {
            // iconMargin sets the icon column's width in pixels, and it stays 0 without the
            // attribute.
            iconLayout.getLayoutParams().width = iconMargin;
        }

        iconView = (ImageView)findViewById(R.id.property_edit_icon);
        if(iconView != null && iconResId != -1) {
            // With a tint, the drawable is loaded and tinted with the resolved color; without one,
            // the plain resource is set.
            if(iconTintResId != -1) {
                AppHelpers.requireActivity(context);
                int color = context.getColor(iconTintResId);

                Drawable defaultIcon = AppCompatResources.getDrawable(context, iconResId);
                iconView.setImageDrawable(AppHelpers.tintDrawable(defaultIcon, color));
            } else {
                iconView.setImageResource(iconResId);
            }
        }

        mainTextView = (TextView)findViewById(R.id.property_edit_default_text);
        if(mainTextView != null) {
            mainTextView.setTextAppearance(context, textAppearance);

            // The layout's initial text is passed through setMainText, so the hint and content
            // description follow the same rules as later updates.
            String text = (mainTextView.getText() != null) ? mainTextView.getText().toString() : null;
            setMainText(text);
        }

        clearButton = (ImageView)findViewById(R.id.property_edit_clear);
        if(clearButton != null) {
            clearButton.setOnClickListener(this);
            // The button starts hidden, and refreshState shows it once there is text.
            clearButton.setVisibility(View.GONE);

            if (clearIconResId != -1) {
                clearButton.setImageResource(clearIconResId);
            }
        }

        // Modes
        // * Map each mode to the view shown for it
        // * Show only the initial mode's view
        modeViews.put(0, findViewById(R.id.property_view_layout));
        modeViews.put(1, findViewById(R.id.property_edit_layout));
        // setMode needs the map filled first. Subclasses that override setMode get this call
        // before their own fields are initialized.
        setMode(initialMode);
    }

}
