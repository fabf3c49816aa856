package app.attachment.db.select;

import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import app.dao.DbEntity;
import app.dao.query.SelectQuery;

import com.garrobex.repository.ExchangeEntity;

/**
 * Query used to match the provided {@link DbEntity} item by its local id in the given table.
 */
public class AttachmentByItemSelection extends SelectQuery {

    /**
     * Constructor
     *
     * @param item  the item that is a part of the table being searched.
     * @param table the table being searched
     */
    public AttachmentByItemSelection(@NonNull DbEntity item, @NonNull String table) {
        // The item must be an ExchangeEntity, or this cast throws ClassCastException. Only its
        // rowId is used, matched against _ID.
        super(new Clause(table,
                BaseColumns._ID + "=?",
                new String[]{String.valueOf(((ExchangeEntity) item).rowId)}));
    }
}
