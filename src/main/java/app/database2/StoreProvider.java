/*
 * Supplies a SchemaUpgrader; DatabaseHelper calls get once at construction to obtain its helper.
 */
package app.database2;

import app.notes.database.SchemaUpgrader;

public interface StoreProvider<T extends SchemaUpgrader>
{
    T get();
}
