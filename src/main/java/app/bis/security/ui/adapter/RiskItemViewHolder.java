/*
 * Binds one risk item row: a background tint, an icon and a message text, all chosen by the item's
 * level, with the message looked up in RiskMessages by message key.
 */
package app.bis.security.ui.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.launcher.R;

import app.bis.security.model.RiskLevel;
import app.bis.security.ui.RiskMessages;

public class RiskItemViewHolder extends RiskListAdapter.ListViewHolder {

    public final View container;
    public final ImageView iconView;
    public final TextView messageView;

    public RiskItemViewHolder(View parent) {
        super(parent);
        container = parent.findViewById(R.id.itemContainer);
        iconView = (ImageView) parent.findViewById(R.id.iconIV);
        messageView = (TextView) parent.findViewById(R.id.messageTV);
    }

    @Override
    public void bind(ListEntry entry) {

        RiskItemEntry item = (RiskItemEntry) entry;
        // LOW is the default, so NONE and UNKNOWN also get the low background.
        int bgColor = R.color.launcher_bis_security_status_item_background_low;
        switch (item.level) {
            case CRITICAL:
                bgColor = R.color.launcher_bis_security_status_item_background_critical;
                break;
            case HIGH:
                bgColor = R.color.launcher_bis_security_status_item_background_high;
                break;
            case MEDIUM:
                bgColor = R.color.launcher_bis_security_status_item_background_medium;
                break;
        }

        container.setBackgroundTintList(
                ColorStateList.valueOf(itemView.getContext().getColor(bgColor)));

        // LOW uses an item-specific icon; other levels use the shared level icon.
        iconView.setBackgroundResource(item.level == RiskLevel.LOW ? R.drawable.ic_bis_item_low : RiskMessages.getIconRes(item.level));
        // The key must be one of the four in messageKeys, and the level one of CRITICAL, HIGH,
        // MEDIUM or LOW; otherwise a lookup returns null and this call throws.
        messageView.setText(RiskMessages.messageKeys.get(item.messageKey).get(item.level));
        messageView.setTextColor(itemView.getContext().getColor(RiskMessages.getColorRes(item.level)));
    }
}
