// Stand-in for the container SDK: secure SQLite hands on to android.database.sqlite.
package com.solmetro.gd.database.sqlite;

public class SQLiteStatement {
    public final android.database.sqlite.SQLiteStatement statement;

    public SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindAllArgsAsStrings(String[] args) {
        statement.bindAllArgsAsStrings(args);
    }

    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    public String simpleQueryForString() {
        return statement.simpleQueryForString();
    }

    public void close() {
        statement.close();
    }
}
