/*
 * Value pair of a flagged email's row id and sync server id, with equality and hashing over both
 * fields. The nested mapper turns the current cursor row into an instance. It resolves the "_id"
 * and "syncServerId" column indexes on first use and returns null for rows whose columns lack the
 * expected types.
 */
package app.task.cache.flagged;

import android.database.Cursor;

import app.dao.RowMapper;

import java.util.Objects;

public final class FlaggedEmailId {
    public final String serverId;
    public final long emailId;

    public static final class FlaggedEmailIdMapper implements RowMapper.CursorMapper {
        public int serverIdColumn = -1;
        public int idColumn = -1;

        @Override
        public Object map(Object o) {
            Cursor cursor = (Cursor) o;
            // Indexes are looked up only while both are still -1 and are then reused. A mapper
            // therefore expects every cursor it sees to share one column layout.
            if (idColumn == -1 && serverIdColumn == -1) {
                idColumn = cursor.getColumnIndex("_id");
                serverIdColumn = cursor.getColumnIndex("syncServerId");
            }

            FlaggedEmailId flaggedEmailId = null;
            // A row with a null or non-integer _id, or a non-string syncServerId, maps to null
            // instead of throwing, so results can contain nulls.
            if (cursor.getType(idColumn) == Cursor.FIELD_TYPE_INTEGER
                && cursor.getType(serverIdColumn) == Cursor.FIELD_TYPE_STRING) {
                long emailId = cursor.getLong(idColumn);
                String serverId = cursor.getString(serverIdColumn);
                flaggedEmailId = new FlaggedEmailId(emailId, serverId);
            }

            return flaggedEmailId;
        }
    }

    public FlaggedEmailId(long emailId, String serverId) {
        this.emailId = emailId;
        this.serverId = serverId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FlaggedEmailId)) {
            return false;
        }
        FlaggedEmailId that = (FlaggedEmailId) other;
        return emailId == that.emailId
            && Objects.equals(serverId, that.serverId);
    }

    @Override
    public int hashCode() {
        // Combines both fields with the usual 31 multiplier. A null serverId contributes 0, which
        // matches Objects.equals treating two nulls as equal.
        int result = Long.hashCode(emailId);
        result = 31 * result + (serverId != null ? serverId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FlaggedEmailIds(" + "id=" + emailId + ", serverId=" + serverId + ")";
    }
}
