/*
 * Holds versioned schema elements, each active over a half-open range of versions, and turns them
 * into SQL for a database. create() issues CREATE statements for everything active at one version.
 * upgrade() walks from an old version to a new one and, for each processed step, runs removal
 * callbacks, drops elements that went inactive, alters or rebuilds surviving tables, creates newly
 * active elements, then runs added callbacks. Both run their work through runInTransaction, which
 * joins an already open transaction instead of starting its own.
 */
package app.database2;

import app.database.DatabaseOperations;
import java.util.ArrayList;
import java.util.HashMap;

public final class SchemaDef {
    public final int version;
    public final ArrayList<SchemaElement> elements = new ArrayList<>();
    public final ArrayList<TableElement> tables = new ArrayList<>();
    public final HashMap<Integer, ArrayList<ChangeListener>> migrations = new HashMap<>();
    /**
     * Insertion point for the next table in elements, equal to the number of tables added so far.
     */
    public int nextTableIndex = 0;

    public SchemaDef(int i) {
        this.version = i;
    }

    public void addElement(SchemaElement element) {
        // tables go before all other elements, in the order they were added
        if (element instanceof TableElement) {
            // Example: adding index I, then table A, then table B gives [I], then [A, I], then [A,
            // B, I]. Keeping tables in front means executeCreate builds tables before the indexes
            // and triggers that refer to them.
            elements.add(this.nextTableIndex++, element);
            this.tables.add((TableElement) element);
            return;
        }
        this.elements.add(element);
    }

    public abstract static class MigrationStep {
        public abstract boolean execute();
        public MigrationStep() {}
    }

    public void create(int version, final DatabaseOperations database) {
        // Only versions from 1 up to this schema's own version can be created.
        if (version > this.version || version < 1) {
            throw new IllegalArgumentException("Invalid version:" + version);
        }
        final int targetVersion = version;
        runInTransaction(database, new MigrationStep() {

            @Override
            public boolean execute() {
                executeCreate(elements, targetVersion, database);
                return false;
            }

        });
    }

    /**
     * Running this over elements that already exist is harmless because table, index and trigger
     * statements all use IF NOT EXISTS; upgrade relies on that when it calls this for every
     * element active at the new version.
     */
    public final void executeCreate(ArrayList<SchemaElement> elems, int targetVersion, DatabaseOperations database) {
        for (SchemaElement element : elems) {
            if (element.isActiveAt(targetVersion)) {
                database.execSql(element.createSql(targetVersion));
            }
        }
    }

    /**
     * When a transaction is already open, the step runs inside it with no begin or commit.
     * Otherwise setTransactionSuccessful is reached only if execute returns without throwing, and
     * endTransaction runs in either case.
     */
    public final boolean runInTransaction(DatabaseOperations database, MigrationStep step) {
        if (database.inTransaction()) {
            return step.execute();
        }
        try {
            database.beginTransaction();
            boolean executeResult = step.execute();
            database.setTransactionSuccessful();
            return executeResult;
        } finally {
            database.endTransaction();
        }
    }

    public void upgrade(int previousV, int newV, final DatabaseOperations database) {
        // Requires 1 <= previousV < newV <= version.
        if (newV > version || newV < 1 || previousV < 1
                || previousV > version || previousV >= newV) {
            throw new IllegalArgumentException("Invalid upgrade versions: " + previousV + ", " + newV);
        }
        final int oldVersion = previousV;
        final int newVersion = newV;
        runInTransaction(database, new MigrationStep() {

            @Override
            public boolean execute() {
                int currentV = oldVersion;
                for (int nextV = currentV + 1; nextV <= newVersion; nextV = nextV + 1) {
                    ArrayList<ChangeListener> changes = migrations.get(Integer.valueOf(nextV));
                    ArrayList<ChangeListener> nextVChanges;
                    boolean upgrading;

                    // The step to nextV is processed only if it is the final version, has
                    // callbacks of its own, or the following version has callbacks. Skipped steps
                    // leave currentV behind, so the next processed step diffs across several
                    // versions at once. Example, 1 to 4 with no callbacks: versions 2 and 3 are
                    // skipped and 4 is compared directly against 1. With callbacks only at 3, step
                    // 2 is processed so that 3's callbacks see the schema exactly as it is at
                    // version 2.
                    if (nextV < newVersion) {
                        nextVChanges = migrations.get(Integer.valueOf(nextV+1));
                    } else {
                        nextVChanges = null;
                    }
                    upgrading = (nextV == newVersion
                            || (changes!= null && changes.size() != 0)
                            || (nextVChanges != null && nextVChanges.size() != 0));
                    if (upgrading) {
                        // Removal callbacks run before anything is dropped, so they still see the
                        // schema as it is at currentV.
                        if (changes!= null) {
                            for (ChangeListener changeListener : changes) {
                                changeListener.onRemoved(nextV, database);
                            }
                        }
                        // Drops every element active at currentV but not at nextV, including whole
                        // tables.
                        for (SchemaElement element : elements) {
                            if (!element.isActiveAt(nextV) && element.isActiveAt(currentV)) {
                                database.execSql(element.dropSql());
                            }
                        }
                        for (TableElement table : tables) {
                            // Only tables that survive the step are altered; new tables are
                            // created later by executeCreate.
                            if (table.isActiveAt(nextV) && table.isActiveAt(currentV)) {
                                boolean recreateTable = false;
                                for (SchemaElement column : table.children) {
                                    // Removing any child, adding a constraint, or adding anything
                                    // to a table that is not regular forces a rebuild. A regular
                                    // table that only gains columns takes the ALTER TABLE path
                                    // instead.
                                    if (column.isActiveAt(currentV) && !column.isActiveAt(nextV)) {
                                        recreateTable = true;
                                        break;
                                    } else if (!column.isActiveAt(currentV) && column.isActiveAt(nextV) && (!(column instanceof ColumnElement) || !table.isRegularTable())) {
                                        recreateTable = true;
                                        break;
                                    }
                                }
                                int copyColumn;
                                if (recreateTable) {
                                    // rebuild the table and copy the data of the columns kept through a temporary table
                                    String tempName = new StringBuilder("temp_").append(table.name).toString();
                                    database.execSql(new StringBuilder("ALTER TABLE ").append(table.name).append(" RENAME TO ").append(tempName).toString());
                                    // The old table was renamed away, so IF NOT EXISTS does not
                                    // skip this, and the table is created with the nextV
                                    // definition.
                                    database.execSql(table.createSql(nextV));
                                    StringBuilder commonColumns = new StringBuilder();
                                    boolean isFirst = true;
                                    for (ColumnElement column : table.columns) {
                                        if (column.isActiveAt(nextV)) {
                                            if (column.isActiveAt(currentV)) {
                                                copyColumn = 1;
                                            } else {
                                                // a new column definition still takes the data of an old column with the same name
                                                copyColumn = 0;
                                                // The old definition is inactive at nextV, so each
                                                // name is appended to the copy list at most once.
                                                for (ColumnElement other : table.columns) {
                                                    if (other != column && other.isActiveAt(currentV) && other.name.equals(column.name)) {
                                                        copyColumn = 1;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (copyColumn != 0) {
                                                if (isFirst) {
                                                    isFirst = false;
                                                } else {
                                                    commonColumns.append(", ");
                                                }
                                                commonColumns.append(column.name);
                                            }
                                        }
                                    }
                                    String commaSepCommonColumns = commonColumns.toString();
                                    // Produces INSERT INTO t(a, b) SELECT a, b FROM temp_t,
                                    // copying only the columns present in both versions.
                                    StringBuilder insertStmt = new StringBuilder("INSERT INTO ");
                                    insertStmt.append(table.name).append("(").append(commaSepCommonColumns).append(") ");
                                    insertStmt.append("SELECT ").append(commaSepCommonColumns).append(" FROM ").append(tempName);
                                    database.execSql(insertStmt.toString());
                                    database.execSql("DROP TABLE " + tempName);
                                } else if (table.isRegularTable()) {
                                    for (ColumnElement column : table.columns) {
                                        if (!column.isActiveAt(currentV) && column.isActiveAt(nextV)) {
                                            // Emits ALTER TABLE t ADD COLUMN followed by the
                                            // column's name and definition.
                                            database.execSql(new StringBuilder("ALTER TABLE ").append(table.name).append(" ADD COLUMN ").append(column.createSql(nextV)).toString());
                                        }
                                    }
                                }
                            }
                        }
                        // Creates elements that became active, tables first; elements that already
                        // exist are no-ops.
                        executeCreate(elements, nextV, database);
                        if (changes != null) {
                            for (ChangeListener changeListener : changes) {
                                // Added callbacks run after creation, so they see the schema at
                                // nextV.
                                changeListener.onAdded(nextV, database);
                            }
                        }
                        // Only processed steps advance currentV; this is what lets skipped
                        // versions fold into one diff.
                        currentV = nextV;
                    }
                }
                return true;
            }
        });
    }

    public static class TableElement extends SchemaElement {
        /**
         * columns holds only column elements, for data copying and ADD COLUMN; children holds
         * columns and constraints in declaration order, for CREATE TABLE.
         */
        public final ArrayList<ColumnElement> columns = new ArrayList<>();
        public final ArrayList<SchemaElement> children = new ArrayList<>();

        public TableElement(String name, int minVersion, int maxVersion) {
            super(name, null, minVersion, maxVersion);
        }

        @Override
        public String createSql(int version) {
            return appendColumns(version, new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(this.name).toString());
        }

        @Override
        public String dropSql() {
            return new StringBuilder("DROP TABLE IF EXISTS ").append(this.name).toString();
        }

        /**
         * Joins the children active at version with commas inside parentheses. Example: id INTEGER
         * always, name TEXT from 2, rendered at version 1, gives base + " (id INTEGER)".
         */
        public String appendColumns(int version, String createSqlBase) {
            StringBuilder output = new StringBuilder(createSqlBase).append(" (");
            boolean first = true;
            for (SchemaElement column : this.children) {
                if (column.isActiveAt(version)) {
                    if (first) {
                        first = false;
                    } else {
                        output.append(", ");
                    }
                    output.append(column.createSql(version));
                }
            }
            return output.append(')').toString();
        }

        /**
         * A regular table can take new columns through ALTER TABLE; returning false forces a
         * rebuild whenever anything is added.
         */
        public boolean isRegularTable() {
            return true;
        }
    }

    public static class VirtualTableElement extends TableElement {
        public VirtualTableElement(String name, int minVersion, int maxVersion) {
            super(name, minVersion, maxVersion);
        }

        @Override
        public String createSql(int version) {
            // Creates an FTS4 virtual table using the same child list.
            return appendColumns(version, new StringBuilder("CREATE VIRTUAL TABLE IF NOT EXISTS ").append(this.name).append(" USING FTS4").toString());
        }

        @Override
        public boolean isRegularTable() {
            return false;
        }
    }

    public static class ColumnElement extends SchemaElement {
        public ColumnElement(String name, String definition, int minVersion, int maxVersion) {
            super(name, definition, minVersion, maxVersion);
        }

        @Override
        public String createSql(int version) {
            // A column renders as name plus definition, whatever the version.
            return this.name + " " + this.definition;
        }

        @Override
        public String dropSql() {
            // Columns are only removed by rebuilding their table, so they have no drop statement
            // of their own.
            return null;
        }
    }

    public static class IndexElement extends SchemaElement {
        public IndexElement(String name, String definition, int minVersion, int maxVersion) {
            super(name, definition, minVersion, maxVersion);
        }

        @Override
        public String createSql(int version) {
            return new StringBuilder("CREATE INDEX IF NOT EXISTS ").append(this.name).append(" ").append(this.definition).toString();
        }

        @Override
        public String dropSql() {
            return new StringBuilder("DROP INDEX IF EXISTS ").append(this.name).toString();
        }
    }

    public static class ConstraintElement extends SchemaElement {
        public boolean inline;
        public ConstraintElement(String name, String definition, int minVersion, int maxVersion, boolean inline) {
            super(name, definition, minVersion, maxVersion);
            this.inline = inline;
        }

        @Override
        public String createSql(int version) {
            StringBuilder sb = new StringBuilder();
            // Inline constraints emit only their definition, without the CONSTRAINT name prefix.
            if (!inline) {
                sb.append(new StringBuilder("CONSTRAINT ").append(this.name).append(" ").toString());
            }
            sb.append(this.definition);
            return sb.toString();
        }

        @Override
        public String dropSql() {
            return null;
        }
    }

    public static class TriggerElement extends SchemaElement {
        public TriggerElement(String name, String definition, int minVersion, int maxVersion) {
            super(name, definition, minVersion, maxVersion);
        }

        @Override
        public String createSql(int version) {
            return new StringBuilder("CREATE TRIGGER IF NOT EXISTS ").append(this.name).append(" ").append(this.definition).toString();
        }

        @Override
        public String dropSql() {
            return new StringBuilder("DROP TRIGGER IF EXISTS ").append(this.name).toString();
        }
    }

    public static abstract class SchemaElement {
        public abstract String createSql(int version);
        public abstract String dropSql();

        public final String name;
        public final String definition;
        public final int minVersion;
        public final int maxVersion;

        public SchemaElement(String name, String definition, int minVersion, int maxVersion) {
            this.name = name;
            this.definition = definition;
            this.minVersion = minVersion;
            this.maxVersion = maxVersion;
        }

        // maxVersion -1 means the element has no upper version bound
        public boolean isActiveAt(int targetVersion) {
            // Active over [minVersion, maxVersion). Example: min 2, max 5 is active at 2, 3 and 4
            // but not at 5.
            return (maxVersion == -1 || targetVersion < maxVersion)
                    && targetVersion >= minVersion;
        }
    }
}
