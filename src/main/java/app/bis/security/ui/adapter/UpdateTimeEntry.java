/*
 * Row carrying the time of the last update, which UpdateTimeViewHolder shows as a relative time.
 */
package app.bis.security.ui.adapter;

import java.util.Date;

public class UpdateTimeEntry implements ListEntry {

    public final Date date;

    public UpdateTimeEntry(Date date) {
        this.date = date;
    }

    @Override
    public int getType() {
        return TYPE_UPDATE;
    }
}
