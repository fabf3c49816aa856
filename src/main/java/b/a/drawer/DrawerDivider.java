/*
 * Drawer entry for a divider row. It only inflates its layout and reports type 7, which
 * DrawerAdapter treats as not clickable. Its text, filter, value and description are all null, and
 * it ignores selection, binding and counts.
 */
package b.a.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.garrobex.common.ui.R;

/**
 * Drawer divider
 */
public class DrawerDivider implements DrawerEntry {

    @NonNull
    @Override
    public View newView(final Context context, @NonNull final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.commonui_drawer_divider, parent, false);
    }

    @Override
    public String getText(){
        return null;
    }

    @Override
    public String getFilter(){
        return null;
    }

    @Override
    public String getValue(){
        return null;
    }

    @Override
    public String getDescription(){
        return null;
    }

    @Override
    public void setSelected(boolean selected){
    }

    /**
     * This must stay 7 to match the check in DrawerAdapter.isEnabled.
     */
    @Override
    public int getType(){
        return 7;
    }

    @Override
    public void bindView(View v, @NonNull Context context) {
    }

    @Override
    public void setElementsCount(int elementsCount) {
    }
}
