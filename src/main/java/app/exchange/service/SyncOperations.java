/*
 * Declares one item's sync state and actions: sync returns an Item using the manager and a
 * factory, toContentValues and toSummary export the item, and accessors expose its fields.
 */
package app.exchange.service;

import android.content.ContentValues;

import microsoft.exchange.webservices.data.core.service.item.Item;

public interface SyncOperations {
   Item sync(ExchangeServiceManager adapter, ItemFactory<?> factory) throws Exception;

   ContentValues toContentValues();

   ResourceTracker toSummary(Item item);

   String getServerId();

   int getFlags();

   void setRead(Item item, boolean val);

   void setCategory(String category);

   String getKey();

   String getDisplayName();

   void setSubject(String subject);

   void reset();

   String getBodyFileKey();

   void setBodyFileKey(String bodyFileKey);

   void setDisplayName(String displayName);

   int getStatus();
}
