/*
 * Treats the keyboard as visible when the editor or its toolbar has focus and the device is in
 * portrait, is a tablet, is in multi-window mode, or reports a hardware keyboard.
 */
package app.richtext.toolbar;

import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.librichtexteditor.RichToolbar;

/**
 * Decides from focus and the device configuration whether the keyboard is treated as visible.
 */

public class SoftKeyboardChecker extends ToolbarContext {
    public AppCompatActivity activity;

    public SoftKeyboardChecker(RichTextView richTextView, RichToolbar toolbar, AppCompatActivity activity) {
        super(richTextView, toolbar, activity.getResources());
        this.activity = activity;
    }

    @Override
    public boolean isSoftKeyboardVisible() {
        return richTextView != null && toolbar != null
                && (richTextView.hasFocus() || toolbar.hasFocus())
                && (configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                || isTablet
                || activity.isInMultiWindowMode()
                || configuration.keyboard != Configuration.KEYBOARD_NOKEYS);
    }
}
