/*
 * Drops every schema element by running each one's drop statement in list order, which puts tables
 * first. It reports success regardless of the statements' outcome.
 */
package app.database2;

import app.database.DatabaseOperations;

public class DropStep extends SchemaDef.MigrationStep {
    public final DatabaseOperations db;
    public final SchemaDef schema;

    public DropStep(SchemaDef schemaDef, DatabaseOperations databaseOperations) {
        super();
        this.schema = schemaDef;
        this.db = databaseOperations;
    }

    @Override
    public boolean execute() {
        for (SchemaDef.SchemaElement el : this.schema.elements) {
            this.db.execSql(el.dropSql());
        }
        return true;
    }
}
