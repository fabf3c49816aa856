/*
 * Builds a SchemaDef through chained calls: table() adds a table and returns a ColumnBuilder,
 * whose first constraint switches to a TableBuilder that only adds constraints. Nested builders
 * share one SchemaDef and carry self, the root builder, so index(), trigger() and addCallback()
 * return the root wherever they are called. build() hands the SchemaDef over and clears this
 * builder's reference.
 */
package app.database2;

import java.util.ArrayList;

public class SchemaBuilder {
    public SchemaDef schema;
    public final SchemaBuilder self;

    /**
     * After build() the field is null, so any later element or callback added through this builder
     * dereferences null.
     */
    public SchemaDef build() {
        SchemaDef result = schema;
        schema = null;
        return result;
    }

    public SchemaBuilder(SchemaDef schemaDef, SchemaBuilder self) {
        schema = schemaDef;
        this.self = self;
    }

    /**
     * Root builder: self is itself, so chained calls come back here.
     */
    public SchemaBuilder(int version) {
        schema = new SchemaDef(version);
        self = this;
    }

    public SchemaBuilder index(int minVersion, String indexName, String columns) {
        schema.addElement(new SchemaDef.IndexElement(indexName, columns, minVersion, -1));
        return self;
    }

    /**
     * The table is registered before it has columns; columns and constraints added later through
     * the returned builder land in this same TableElement.
     */
    public ColumnBuilder table(int minVersion, int maxVersion, String tableName) {
        SchemaDef.TableElement tableEl;
        tableEl = new SchemaDef.TableElement(tableName, minVersion, maxVersion);

        schema.addElement(tableEl);
        return new ColumnBuilder(schema, tableEl, self);
    }

    public ColumnBuilder tableSince(int minV, String tableName) {
        return table(minV, -1, tableName);
    }

    public SchemaBuilder trigger(int minVersion, String name, String trigger) {
        schema.addElement(new SchemaDef.TriggerElement(name, trigger, minVersion, -1));
        return self;
    }

    public class TableBuilder extends SchemaBuilder {
        public final SchemaDef.TableElement table;

        public TableBuilder(SchemaDef schemaDef, SchemaDef.TableElement tableElement, SchemaBuilder self) {
            super(schemaDef, self);
            table = tableElement;
        }

        public TableBuilder constraint(int minVersion, int maxVersion, String name, String definition) {
            return constraintInline(minVersion, maxVersion, name, definition, false);
        }
		
        public TableBuilder constraintInline(int minVersion, int maxVersion, String name, String definition, boolean inline) {
            table.children.add(new SchemaDef.ConstraintElement(name, definition, minVersion, maxVersion, inline));
            return this;
        }
    }

    public final class ColumnBuilder extends TableBuilder {
        public ColumnBuilder(SchemaDef schemaDef, SchemaDef.TableElement tableEl, SchemaBuilder self) {
            super(schemaDef, tableEl, self);
        }

        /**
         * Each column goes into both lists: columns drives data copying and ADD COLUMN during
         * upgrades, while children keeps declaration order for CREATE TABLE.
         */
        public ColumnBuilder column(int minVersion, int maxVersion, String name, String definition) {
            SchemaDef.ColumnElement column = new SchemaDef.ColumnElement(name, definition, minVersion, maxVersion);
            table.columns.add(column);
            table.children.add(column);
            return this;
        }
		
        // after the first constraint no more columns can be added
        @Override
        public TableBuilder constraintInline(int minVersion, int maxVersion, String name, String definition, boolean inline) {
            super.constraintInline(minVersion, maxVersion, name, definition, inline);
            // The returned TableBuilder has no column() method, which is how the rule above is
            // kept; it wraps the same table and root.
            return new TableBuilder(SchemaBuilder.this.schema, table, self);
        }
    }

    public SchemaBuilder addCallback(int targetVersion, ChangeListener cb) {
        // Callbacks are grouped by the version they lead to, and upgrade runs them when it steps
        // onto that version.
        ArrayList<ChangeListener> listeners = schema.migrations.get(targetVersion);
        if (listeners == null) {
            listeners = new ArrayList<>();
            schema.migrations.put(targetVersion, listeners);
        }
        listeners.add(cb);
        return self;
    }
}
