/*
 * Holds one note row as it is mapped to and from the database. The cursor constructor, reached
 * through CREATOR's map, reads each known column only when the cursor has it and otherwise keeps
 * its defaults. toContentValues writes the fields back on top of the values from the base
 * ExchangeEntity.
 */
package com.garrobex.note;

import android.content.ContentValues;
import android.database.Cursor;

import app.dao.RowMapper;

import com.garrobex.repository.ExchangeEntity;

public class NoteEntity extends ExchangeEntity {

  public long creationDate;
  public long lastModifiedDate;
  /**
   * Bit flags; the provider's body handling sets bit 4 when a body is dropped for exceeding its
   * size limit.
   */
  public long dirty = 0;
  public long mailboxKey;
  public String subject;
  public String messageClass;
  public String body;
  public String tags;
  public int bodyType;
  public String folderId;

  @Deprecated public String attachments;
  public boolean deleted = false;

  /**
   * These defaults give a sticky-note message class, body type 1 and an empty folder ID, the same
   * values the cursor constructor falls back to.
   */
  public NoteEntity() {
    subject = null;
    messageClass = "IPM.StickyNote";
    body = null;
    tags = null;
    bodyType = 1;
    folderId = "";
  }

  public static final NoteEntityFactory CREATOR = new NoteEntityFactory();

  @Override
  public ContentValues toContentValues() {
    ContentValues values = super.toContentValues();
    // creationDate is included only when rowId is not -1; for an entity whose rowId is -1, that
    // column is left out of the values.
    boolean other = rowId != -1;
    if (other) {
      values.put("creationDate", creationDate);
    }
    values.put("dirty", dirty);
    values.put("deleted", deleted);
    values.put("mailboxKey", mailboxKey);
    values.put("subject", subject);
    values.put("messageClass", messageClass);
    values.put("body", body);
    values.put("bodyType", bodyType);
    values.put("tags", tags);
    values.put("folderId", folderId);
    values.put("attachments", attachments);
    values.put("lastModifiedDate", lastModifiedDate);
    return values;
  }

  private NoteEntity(Cursor c) {
    super(c);
    deleted = false;
    subject = null;
    messageClass = "IPM.StickyNote";
    body = null;
    tags = null;
    bodyType = 1;
    folderId = "";
    if (c.getColumnIndex("dirty") != -1) {
      // The column is read with getInt and widened to long.
      dirty = ((long) (c.getInt(c.getColumnIndex("dirty"))));
    }
    if (c.getColumnIndex("deleted") != -1) {
      // Any nonzero stored value counts as deleted, and 0 maps to false.
      deleted = c.getInt(c.getColumnIndex("deleted")) != 0;
    }
    if (c.getColumnIndex("mailboxKey") != -1) {
      mailboxKey = c.getLong(c.getColumnIndex("mailboxKey"));
    }
    if (c.getColumnIndex("subject") != -1) {
      subject = c.getString(c.getColumnIndex("subject"));
    }
    if (c.getColumnIndex("messageClass") != -1) {
      messageClass = c.getString(c.getColumnIndex("messageClass"));
    }
    if (c.getColumnIndex("creationDate") != -1) {
      creationDate = c.getLong(c.getColumnIndex("creationDate"));
    }
    if (c.getColumnIndex("body") != -1) {
      body = c.getString(c.getColumnIndex("body"));
    }
    if (c.getColumnIndex("bodyType") != -1) {
      bodyType = c.getInt(c.getColumnIndex("bodyType"));
    }
    if (c.getColumnIndex("tags") != -1) {
      tags = c.getString(c.getColumnIndex("tags"));
    }
    if (c.getColumnIndex("folderId") != -1) {
      folderId = c.getString(c.getColumnIndex("folderId"));
    }
    if (c.getColumnIndex("lastModifiedDate") != -1) {
      lastModifiedDate = c.getLong(c.getColumnIndex("lastModifiedDate"));
    }
    if (c.getColumnIndex("attachments") != -1) {
      attachments = c.getString(c.getColumnIndex("attachments"));
    }
  }

  /**
   * Lets row-mapping code build a NoteEntity through the private cursor constructor. The argument
   * must be a Cursor, or the cast throws ClassCastException.
   */
  public static final class NoteEntityFactory
      implements RowMapper.CursorMapper {

    @Override
    public NoteEntity map(Object cursor) {
      return new NoteEntity((Cursor) cursor);
    }
  }
}
