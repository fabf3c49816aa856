package app.dao.query;

import com.garrobex.repository.ExchangeEntity;

/**
 * Where clause that matches an {@link ExchangeEntity} by its sync server id or row id.
 */
public class EntityQuery extends UpdateRequest.WhereClause {
    public ExchangeEntity entity;

    public EntityQuery(String table, ExchangeEntity entity) {
        // A row matches when either its server id or its _id matches, so one query can touch two
        // different rows. rowId is bound as its decimal string.
        super(
                table,
                "syncServerId=? OR _id=?",
                new String[] {
                        entity.serverId,
                        String.valueOf(entity.rowId)
                }
        );
        this.entity = entity;
    }
}
