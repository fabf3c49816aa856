/*
 * Drawer entry that inflates a fixed rating row and reports type 6. Its text, filter, value and
 * description are all null, and it ignores selection, binding and counts, so everything shown
 * comes from its layout.
 */
package b.a.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.garrobex.common.ui.R;

public class RateDrawerItem implements DrawerEntry {

    public RateDrawerItem() {
    }

    @NonNull
    @Override
    public View newView(final Context context, @NonNull final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.commonui_drawer_item_rate, parent, false);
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
     * A separate type keeps rows of this layout from being reused for other entries.
     */
    @Override
    public int getType(){
        return 6;
    }

    @Override
    public void bindView(View v, @NonNull Context context) {
    }

    @Override
    public void setElementsCount(int elementsCount) {
    }
}
