/*
 * Stores the editor view, its toolbar, the resource configuration and a tablet flag once at
 * construction, and leaves keyboard visibility to subclasses.
 */
package app.richtext.toolbar;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.garrobex.librichtexteditor.R;
import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.librichtexteditor.RichToolbar;

/**
 * Holds a rich text view, its toolbar and the device configuration.
 */

public abstract class ToolbarContext {

    public final RichTextView richTextView;
    public final RichToolbar toolbar;
    public final Configuration configuration;
    public final boolean isTablet;

    public ToolbarContext(RichTextView richTextView, RichToolbar toolbar, Resources resources) {
        this.richTextView = richTextView;
        configuration = resources.getConfiguration();
        this.toolbar = toolbar;
        // Read once from a boolean resource, so it reflects the resource qualifiers in effect when
        // the object is built.
        isTablet = resources.getBoolean(R.bool.isTabletDevice);
    }

    public abstract boolean isSoftKeyboardVisible();
}
