/*
 * Contract for creating a database schema and upgrading it between versions.
 */
package app.notes.database;

import app.database.DatabaseOperations;

public interface SchemaUpgrader {
    void onCreate(DatabaseOperations database);

    void onUpgrade(DatabaseOperations database, int oldVersion, int newVersion);
}
