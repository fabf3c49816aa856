/*
 * Popup menu handler that flips the clicked item's checked state and then reruns the toolbar
 * search with false.
 */
package editor.richtext;

import androidx.appcompat.widget.PopupMenu;
import android.view.MenuItem;

import com.garrobex.librichtexteditor.RichToolbar;

import java.util.Objects;

public final class ToggleMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final RichToolbar toolbar;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        RichToolbar richToolbar = this.toolbar;
        Objects.requireNonNull(richToolbar);
        menuItem.setChecked(!menuItem.isChecked());
        richToolbar.search(false);
        // Returning false tells PopupMenu that the click was not consumed.
        return false;
    }

    public ToggleMenuItemListener(RichToolbar richToolbar) {
        this.toolbar = richToolbar;
    }
}
